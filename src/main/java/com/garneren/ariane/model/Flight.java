/*
 * Plain data holder for one flight: number, departure and arrival airports, terminal, boarding
 * gate, scheduled and updated departure date and time, delay and cancel flags, an irgReason and
 * bag info texts in two languages. It implements Serializable, and every field is a Long, String,
 * Date or boolean, all of which serialize. Each field has a plain getter and setter, and toString
 * prints them all on one line.
 */
package com.garneren.ariane.model;

import java.io.Serializable;
import java.util.Date;

public class Flight implements Serializable {

  private Long techId;

  private String flightNumber;

  private String airportDep;

  private String airportArr;

  private String terminal;

  /**
   * The updated departure is split in two: this Date field and the String updatedDepFlightTime,
   * and nothing here keeps them in step, so callers must read both.
   */
  private Date updatedDepFlightDate;

  private String updatedDepFlightTime;

  private String irgReason;

  /**
   * isDelayed and isCanceled are independent flags; nothing here stops both from being true at
   * once.
   */
  private boolean isDelayed;

  private boolean isCanceled;

  private Date scheduledDepFlightDate;

  private String scheduledDepFlightTime;

  private String boardingGate;

  private String bagInfoMessageEN;

  private String bagInfoMessageFR;

  public String getFlightNumber() {
    return flightNumber;
  }

  public String getAirportDep() {
    return airportDep;
  }

  public String getAirportArr() {
    return airportArr;
  }

  public String getTerminal() {
    return terminal;
  }

  /**
   * Returns the stored Date object itself, so a caller that changes it changes this flight too;
   * the Date setters likewise keep the caller's object.
   */
  public Date getUpdatedDepFlightDate() {
    return updatedDepFlightDate;
  }

  public String getUpdatedDepFlightTime() {
    return updatedDepFlightTime;
  }

  public Date getScheduledDepFlightDate() {
    return scheduledDepFlightDate;
  }

  public void setScheduledDepFlightDate(Date scheduledDepFlightDate) {
    this.scheduledDepFlightDate = scheduledDepFlightDate;
  }

  public String getScheduledDepFlightTime() {
    return scheduledDepFlightTime;
  }

  public void setScheduledDepFlightTime(String scheduledDepFlightTime) {
    this.scheduledDepFlightTime = scheduledDepFlightTime;
  }

  @Override
  public String toString() {
    return "Flight{" +
      "techId=" + techId +
      ", flightNumber='" + flightNumber + '\'' +
      ", airportDep='" + airportDep + '\'' +
      ", airportArr='" + airportArr + '\'' +
      ", terminal='" + terminal + '\'' +
      ", updatedDepFlightDate=" + updatedDepFlightDate +
      ", updatedDepFlightTime='" + updatedDepFlightTime + '\'' +
      ", irgReason='" + irgReason + '\'' +
      ", isDelayed=" + isDelayed +
      ", isCanceled=" + isCanceled +
      ", boardingGate='" + boardingGate + '\'' +
      ", scheduledDepFlightDate=" + scheduledDepFlightDate +
      ", scheduledDepFlightTime='" + scheduledDepFlightTime + '\'' +
      ", bagInfoMessageEN='" + bagInfoMessageEN + '\'' +
      ", bagInfoMessageFR='" + bagInfoMessageFR + '\'' +
      '}';
  }

  public String getIrgReason() {
    return irgReason;
  }

  public boolean isDelayed() {
    return isDelayed;
  }

  public boolean isCanceled() {
    return isCanceled;
  }

  public String getBoardingGate() {
    return boardingGate;
  }

  public void setFlightNumber(String flightNumber) {
    this.flightNumber = flightNumber;
  }

  public void setAirportDep(String airportDep) {
    this.airportDep = airportDep;
  }

  public void setAirportArr(String airportArr) {
    this.airportArr = airportArr;
  }

  public void setTerminal(String terminal) {
    this.terminal = terminal;
  }

  public void setUpdatedDepFlightDate(Date updatedDepFlightDate) {
    this.updatedDepFlightDate = updatedDepFlightDate;
  }

  public void setUpdatedDepFlightTime(String updatedDepFlightTime) {
    this.updatedDepFlightTime = updatedDepFlightTime;
  }

  public void setIrgReason(String irgReason) {
    this.irgReason = irgReason;
  }

  public void setDelayed(boolean delayed) {
    isDelayed = delayed;
  }

  public void setCanceled(boolean canceled) {
    isCanceled = canceled;
  }

  public void setBoardingGate(String boardingGate) {
    this.boardingGate = boardingGate;
  }

  public Long getTechId() {
    return techId;
  }

  public void setTechId(Long techId) {
    this.techId = techId;
  }

  public String getBagInfoMessageEN() {
    return bagInfoMessageEN;
  }

  public void setBagInfoMessageEN(String bagInfoMessageEN) {
    this.bagInfoMessageEN = bagInfoMessageEN;
  }

  public String getBagInfoMessageFR() {
    return bagInfoMessageFR;
  }

  public void setBagInfoMessageFR(String bagInfoMessageFR) {
    this.bagInfoMessageFR = bagInfoMessageFR;
  }
}
