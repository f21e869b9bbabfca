/*
 * Lists three transport kinds: taxi, bus and train.
 */
package com.garneren.ariane.model;

public enum TransportType {
  TAXI,
  BUS,
  TRAIN
}
