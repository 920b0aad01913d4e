/*
 * Precomputed sine and cosine tables of 512 entries covering one full turn, with scales that
 * convert radians or degrees to table indices.
 */
package app.core;

/**
 * Lookup tables of sine and cosine values.
 */
public class TrigLookup {

  public static final int SINCOS_LENGTH = 512;

  /**
   * Works as a wraparound mask because 512 is a power of two, e.g. 513 & 511 = 1.
   */
  public final static int mask = SINCOS_LENGTH - 1;

  public static final float radiansScale;

  public static final float degreesScale;

  public static final float[] sinTable;

  public static final float[] cosTable;

  static {
    radiansScale = (float) SINCOS_LENGTH / 6.2831855F;
    degreesScale = (float) SINCOS_LENGTH / 360f;
    sinTable = new float[SINCOS_LENGTH];
    cosTable = new float[SINCOS_LENGTH];
    for (int i = 0; i < SINCOS_LENGTH; i++) {
      // Each entry samples the middle of its slot, at (i + 0.5) / 512 of a turn.
      double td = (i + 0.5f) / SINCOS_LENGTH * 6.2831855F;
      sinTable[i] = (float) Math.sin(td);
      cosTable[i] = (float) Math.cos(td);
    }
    // Exact values at the multiples of 90 degrees.
    for (int j = 0; j < 360; j += 90) {
      // For j = 90, 90 * 512 / 360 = 128, so index 128 is overwritten with sin = 1 and cos = 0.
      int index = (int) ((float) j * degreesScale) & mask;
      double td = (float) j * 0.017453292F;
      sinTable[index] = (float) Math.sin(td);
      cosTable[index] = (float) Math.cos(td);
    }
  }
}
