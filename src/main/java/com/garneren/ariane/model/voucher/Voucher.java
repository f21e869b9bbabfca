package com.garneren.ariane.model.voucher;

/**
 * A voucher as received with a VOUCHER push: its reference and its type code (NUIT, TAXI, ...).
 */
public class Voucher {
    private Long reference;
    private String type;

    public Voucher() {
    }

    public Voucher(Long reference, String type) {
        this.reference = reference;
        this.type = type;
    }

    public Long getReference() {
        return reference;
    }

    public void setReference(Long reference) {
        this.reference = reference;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
