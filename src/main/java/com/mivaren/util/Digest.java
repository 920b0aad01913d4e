package com.mivaren.util;

import com.mivaren.context.Diag;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Digest {
  private static final String TAG = "Digest";

  /**
   * Generate a SHA 256 digest of the string input encoded in the platform default charset
   *
   * @param s - String to digest to bytes
   * @return Hex encoded digest
   */
  public static String Sha256(final String s) {
    MessageDigest messageDigest = null;
    try {
      messageDigest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      Diag.e(TAG, "No SHA 256 wtf");
    }
    messageDigest.reset();
    byte[] digest;
    // Bytes come from the platform default charset, so non-ASCII input can digest differently
    // across platforms. Sign 1 reads the bytes as unsigned, and the width pads to 64 hex digits.
    digest = messageDigest.digest(s.getBytes());

    // Returns a hex string representation of the input string digested
    return String.format("%0" + (digest.length * 2) + "X", new BigInteger(1, digest)).toUpperCase(
        Locale.US);
  }

  /**
   * Checks to see that the sha256 digest is propper format
   *
   * @param value hex string
   * @return check status
   */
  public static boolean ValidSha256(final String value) {
    // Either letter case passes, so the uppercase output of Sha256 is accepted.
    return value.length() == 64 && value.matches("[0-9a-fA-F]+");
  }
}
