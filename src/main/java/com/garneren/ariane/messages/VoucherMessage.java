/*
 * Carries one voucher as a reference number, a type string and a map of named text lines.
 */
package com.garneren.ariane.messages;

import java.util.HashMap;

public class VoucherMessage {
    private Long reference = 0L;
    private String type = "";
    /**
     * Starts null, unlike reference and type, so readers of getLines must handle null when the
     * no-arg constructor was used.
     */
    private HashMap<String, String> lines = null;

    public VoucherMessage() {
    }

    public VoucherMessage(final Long reference, final String type, final HashMap<String, String> lines) {
        this.reference = reference;
        this.type = type;
        // Keeps the caller's map itself, not a copy.
        this.lines = lines;
    }

    public Long getReference() {
        return reference;
    }

    public String getType() {
        return type;
    }

    public HashMap<String, String> getLines() {
        return lines;
    }

    public void setReference(Long reference) {
        this.reference = reference;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLines(HashMap<String, String> lines) {
        this.lines = lines;
    }
}
