/*
 * Adds a title and a TransportType to the reference and type code held by Voucher; all of them are
 * filled through setters.
 */
package com.garneren.ariane.model.voucher;

import com.garneren.ariane.model.TransportType;

public class TransportVoucher extends Voucher {
    private String title;
    private TransportType transportType;

    public void setTitle(String title) {
        this.title = title;
    }

    public TransportType getTransportType() {
        return transportType;
    }

    public void setTransportType(TransportType transportType) {
        this.transportType = transportType;
    }
}
