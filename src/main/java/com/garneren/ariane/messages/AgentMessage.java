package com.garneren.ariane.messages;

/**
 * A message written by an agent, received with an AGENT_MESSAGE push.
 */
public class AgentMessage extends DeviceMessage {
    private Long idMessage;
    private String message;

    public void setIdMessage(Long idMessage) {
        this.idMessage = idMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
