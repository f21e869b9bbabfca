/*
 * Holds two eligibility flags and a list of hotel option strings, which start as false, false and
 * an empty list until the setters fill them.
 */
package com.garneren.ariane.messages;

import java.util.ArrayList;
import java.util.List;

public class EligibilityMessage {
    private boolean isEligibleToHotel = false;
    private boolean isTaxiDigital = false;
    private List<String> hotelOptions = new ArrayList<String>();

    public boolean isTaxiDigital() {
        return isTaxiDigital;
    }
    public void setTaxiDigital(boolean taxiDigital) {
        isTaxiDigital = taxiDigital;
    }
    public boolean isEligibleToHotel() {
        return isEligibleToHotel;
    }
    public void setEligibleToHotel(boolean isEligibleToHotel) {
        this.isEligibleToHotel = isEligibleToHotel;
    }
    /**
     * Returns the live list, so a caller's changes show up in this message; after
     * setHotelOptions(null) it returns null.
     */
    public List<String> getHotelOptions() {
        return hotelOptions;
    }
    public void setHotelOptions(List<String> hotelOptions) {
        this.hotelOptions = hotelOptions;
    }
}
