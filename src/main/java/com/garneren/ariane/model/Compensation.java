/*
 * Plain data holder describing one compensation: codes and labels for its type, reason and option,
 * a monetary amount with its currency, a status, a date and the affected Flight. It has no logic
 * of its own, and every property is read and written through a matching getter and setter pair.
 * Unset object fields stay null, the amount starts at 0.0 and channelAllowed starts at false.
 */
package com.garneren.ariane.model;

public class Compensation {
  private Long idCompensation;

  private String groupNumber;

  private String comment;

  private String disruptionReason;

  /**
   * Stored as a float, so an amount such as 0.1 is kept as the nearest binary value rather than
   * exactly, and sums of many amounts can drift by small fractions.
   */
  private float monetaryValue;

  /**
   * Free text with no check here; nothing ties it to monetaryValue.
   */
  private String monetaryCurrency;

  private String compensationCodeType;

  private String compensationCodeReason;

  private String compensationCodeOption;

  private String compensationLabelType;

  private String compensationLabelReason;

  private String status;

  /**
   * Kept as a String, unlike the Date fields of Flight, so no parsing or format check happens
   * here.
   */
  private String date;

  /**
   * Held by reference: changes made elsewhere to a Flight after setFlight are seen through
   * getFlight.
   */
  private Flight flight;

  /**
   * Defaults to false, so a compensation counts as not allowed for the channel until
   * setChannelAllowed(true) is called.
   */
  private boolean channelAllowed;

  public Long getIdCompensation() {
    return idCompensation;
  }

  public void setIdCompensation(Long idCompensation) {
    this.idCompensation = idCompensation;
  }

  public String getGroupNumber() {
    return groupNumber;
  }

  public void setGroupNumber(String groupNumber) {
    this.groupNumber = groupNumber;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getDisruptionReason() {
    return disruptionReason;
  }

  public void setDisruptionReason(String disruptionReason) {
    this.disruptionReason = disruptionReason;
  }

  public float getMonetaryValue() {
    return monetaryValue;
  }

  public void setMonetaryValue(float monetaryValue) {
    this.monetaryValue = monetaryValue;
  }

  public String getMonetaryCurrency() {
    return monetaryCurrency;
  }

  public void setMonetaryCurrency(String monetaryCurrency) {
    this.monetaryCurrency = monetaryCurrency;
  }

  public String getCompensationCodeReason() {
    return compensationCodeReason;
  }

  public void setCompensationCodeReason(String compensationCodeReason) {
    this.compensationCodeReason = compensationCodeReason;
  }

  public String getCompensationCodeType() {
    return compensationCodeType;
  }

  public void setCompensationCodeType(String compensationCodeType) {
    this.compensationCodeType = compensationCodeType;
  }

  public String getCompensationLabelReason() {
    return compensationLabelReason;
  }

  public void setCompensationLabelReason(String compensationLabelReason) {
    this.compensationLabelReason = compensationLabelReason;
  }

  public String getCompensationLabelType() {
    return compensationLabelType;
  }

  public void setCompensationLabelType(String compensationLabelType) {
    this.compensationLabelType = compensationLabelType;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public Flight getFlight() {
    return flight;
  }

  public void setFlight(Flight flight) {
    this.flight = flight;
  }

  /**
   * Is the compensation allowed for the channel
   */
  public boolean isChannelAllowed() {
    return channelAllowed;
  }

  public void setChannelAllowed(boolean channelAllowed) {
    this.channelAllowed = channelAllowed;
  }

  public String getCompensationCodeOption() {
    return compensationCodeOption;
  }

  public void setCompensationCodeOption(String compensationCodeOption) {
    this.compensationCodeOption = compensationCodeOption;
  }
}
