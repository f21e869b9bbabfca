/*
 * Message carrying a list of VoucherMessage entries and one flag, stamped with the VOUCHER action
 * code at construction.
 */
package com.garneren.ariane.messages;

import java.util.ArrayList;
import java.util.List;

public class ListVoucherMessage extends DeviceMessage {
    private List<VoucherMessage> voucherList = new ArrayList<VoucherMessage>();
    private boolean isOriginalOptionUnavailable = false;

    public ListVoucherMessage() {
        // Sets the inherited actionCode to "VOUCHER", so every instance built through this
        // constructor reports that code.
        this.actionCode = ActionCodes.VOUCHER.toString();
    }

    public List<VoucherMessage> getVoucherList() {
        return voucherList;
    }

    /**
     * Replaces the list reference rather than copying its entries.
     */
    public void setVoucherList(List<VoucherMessage> voucherList) {
        this.voucherList = voucherList;
    }

    public boolean isOriginalOptionUnavailable() {
        return isOriginalOptionUnavailable;
    }

    public void setOriginalOptionUnavailable(boolean isOriginalOptionUnavailable) {
        this.isOriginalOptionUnavailable = isOriginalOptionUnavailable;
    }
}
