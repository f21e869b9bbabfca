/*
 * Voucher subtype adding four text fields, hotel, rdv, repas and duree, each starting as an empty
 * string rather than null.
 */
package com.garneren.ariane.model.voucher;

public class HotelVoucher extends Voucher {

    private String hotel="";
    private String rdv="";
    private String repas="";
    private String duree="";

    public HotelVoucher() {
    }

    /**
     * Passes reference and type to the parent constructor and leaves the four added fields empty.
     */
    public HotelVoucher(Long reference, String type) {
        super(reference, type);
    }

    /**
     * Takes type last, while the parent constructor receives it second; all but reference are
     * Strings, so swapped arguments still compile.
     */
    public HotelVoucher(final Long reference, final String hotel, final String rdv, final String repas, final String duree, final String type) {
        super(reference, type);
        this.hotel = hotel;
        this.rdv = rdv;
        this.repas = repas;
        this.duree = duree;
    }

    public String getHotel() {
        return hotel;
    }

    public void setHotel(String hotel) {
        this.hotel = hotel;
    }

    public String getRdv() {
        return rdv;
    }

    public void setRdv(String rdv) {
        this.rdv = rdv;
    }

    public String getRepas() {
        return repas;
    }

    public void setRepas(String repas) {
        this.repas = repas;
    }

    public String getDuree() {
        return duree;
    }

    public void setDuree(String duree) {
        this.duree = duree;
    }
}
