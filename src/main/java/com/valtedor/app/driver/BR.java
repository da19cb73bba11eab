/*
 * Fixed integer ids, one per bindable name, numbered 0 to 11 in alphabetical order of the names,
 * with _all taking 0.
 */
package com.valtedor.app.driver;

public class BR {
  /**
   * Sorts first alphabetically, so it takes id 0.
   */
  public static final int _all = 0;

  public static final int converter = 1;

  public static final int distanceDriver = 2;

  public static final int driver = 3;

  public static final int item = 4;

  public static final int loadingMode = 5;

  public static final int locationState = 6;

  public static final int media = 7;

  public static final int request = 8;

  public static final int service = 9;

  public static final int user = 10;

  public static final int waitingForPayment = 11;
}
