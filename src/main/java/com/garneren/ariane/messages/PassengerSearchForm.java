/*
 * Plain holder for the two enrolment fields, both null until set. The enrolment test expects them
 * sent upper-cased under these same names.
 */
package com.garneren.ariane.messages;

/**
 * The enrolment form: the passenger's last name and booking reference (PNR).
 */
public class PassengerSearchForm {
    private String passengerLastName;
    private String passengerPNR;

    public String getPassengerLastName() {
        return passengerLastName;
    }

    public void setPassengerLastName(String passengerLastName) {
        this.passengerLastName = passengerLastName;
    }

    public String getPassengerPNR() {
        return passengerPNR;
    }

    public void setPassengerPNR(String passengerPNR) {
        this.passengerPNR = passengerPNR;
    }
}
