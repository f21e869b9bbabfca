package com.garneren.ariane.messages;

/**
 * A message the passenger wrote to the agents.
 */
public class PassengerMessage extends DeviceMessage {
    private String message;

    public PassengerMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
