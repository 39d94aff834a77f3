/*
 * Record list reply: both lists start empty, and totalPages stays 0 unless the reply gives one.
 */
package com.telrenor.hiprecision.api.model;

import java.util.ArrayList;

public class CumulativeData {

  public ArrayList<Cumulative> data;
  public ArrayList<Error> errors;
  public int totalPages;

  public CumulativeData() {
    data = new ArrayList<>();
    errors = new ArrayList<>();
  }
}
