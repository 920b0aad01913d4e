/*
 * Two-valued distance unit with an integer encoding: IMPERIAL is 0 and METRIC is 1, and any other
 * integer decodes to IMPERIAL.
 */
package app.core;

public enum DistanceUnit {
  IMPERIAL,
  METRIC;

  public static DistanceUnit fromInteger(int value) {
    switch(value) {
      case 0:
        return IMPERIAL;
      case 1:
        return METRIC;
    }
    return IMPERIAL;
  }

  public int toInteger() {
    switch(this) {
      case IMPERIAL:
        return 0;
      case METRIC:
        return 1;
    }
    return 0;
  }
}
