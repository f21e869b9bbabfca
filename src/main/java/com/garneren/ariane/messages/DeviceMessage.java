package com.garneren.ariane.messages;

/**
 * Base of the messages the device receives or sends. actionCode holds the ActionCodes text of the
 * push the message came with.
 */
public class DeviceMessage {
    protected String actionCode;

    public String getActionCode() {
        return actionCode;
    }

    public void setActionCode(String actionCode) {
        this.actionCode = actionCode;
    }
}
