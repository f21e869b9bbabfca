/*
 * Enumerates the action codes that messages put in their actionCode field; each constant carries a
 * text identical to its own name.
 */
package com.garneren.ariane.messages;

public enum ActionCodes {
    INIT("INIT"),
    AFI("AFI"),
    COMPENSATION("COMPENSATION"),
    VOUCHER("VOUCHER"),
    QUESTION_MESSAGE("QUESTION_MESSAGE"),
    AGENT_MESSAGE("AGENT_MESSAGE"),
    RESET("RESET"),
    BAG_INFO("BAG_INFO"),
    NPS("NPS"),
    CLOSE("CLOSE");

    private final String text;

    ActionCodes(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
