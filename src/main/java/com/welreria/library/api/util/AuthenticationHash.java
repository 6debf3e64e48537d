/*
 * Produces a short keyed hash of a query string: generate runs HMAC-SHA256 over the query's UTF-8
 * bytes and hex-encodes the last 8 bytes of the digest. getMac builds the Mac lazily from a
 * 64-byte key derived from C.API_HASH_KEY and caches it in a static field. Key setup and encoding
 * errors are caught and logged, and generate returns an empty string when no Mac is available.
 */
package com.welreria.library.api.util;

import android.util.Log;

import com.welreria.library.C;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AuthenticationHash {
  /**
   * Shared by every generate call once built; doFinal resets it, so each call starts a fresh
   * digest.
   */
  private static Mac mac;
  private static String TAG = AuthenticationHash.class.getSimpleName();

  public static String generate(String query) {
    Mac mac;
    byte queryBytes[];

    String result = "";

    mac = getMac();
    if (mac == null) {
      return "";
    }

    try {
      queryBytes = query.getBytes("UTF-8");
      byte[] rawHmac = mac.doFinal(queryBytes);
      // HMAC-SHA256 yields 32 bytes, so this holds and the copy takes indexes 24 to 32.
      if (rawHmac.length >= 8) {
        rawHmac = copyOfRange(rawHmac, rawHmac.length - 8, rawHmac.length);

        result = Base16.encode(rawHmac);
      }
    } catch (UnsupportedEncodingException e) {
      com.welreria.library.utils.Log.e(TAG, Log.getStackTraceString(e));
    }

    return result;
  }

  private static Mac getMac() {
    if (mac == null) {
        int i, t, alen = 64;

        try {
          byte[] bval = C.API_HASH_KEY.getBytes("UTF-8");
          byte[] keyarr = new byte[alen];

          // Normalize the key to 64 bytes from a running sum of its bytes (or indices past its end)
          t = 0;
          for (i = 0; i < alen; i++) {
            if (i < bval.length) {
              t = t + bval[i];
            } else {
              t = t + i;
            }

            // Integer.MAX_VALUE is 2^31-1 and 2^31 is a multiple of 256, so the overflowing
            // product leaves each byte as the low byte of -t; for t = 1 the product is 2147483647,
            // the remainder 255, stored as byte -1.
            keyarr[i] = (byte) (t * Integer.MAX_VALUE % 256);
          }

          SecretKey key = new SecretKeySpec(keyarr, "HmacSHA256");
          mac = Mac.getInstance("HmacSHA256");
          mac.init(key);
        } catch (UnsupportedEncodingException e) {
          com.welreria.library.utils.Log.e(TAG, Log.getStackTraceString(e));
        } catch (InvalidKeyException e) {
          com.welreria.library.utils.Log.e(TAG, Log.getStackTraceString(e));
        } catch (NoSuchAlgorithmException e) {
          com.welreria.library.utils.Log.e(TAG, Log.getStackTraceString(e));
      }
    }

    return mac;
  }
  
  /**
   * Returns original[from..to) as a new array of length to - from; if to runs past the end, the
   * uncopied tail stays zero.
   */
  public static byte[] copyOfRange(byte[] original, int from, int to) {
    int newLength = to - from;
    if (newLength < 0)
      throw new IllegalArgumentException(from + " > " + to);
    byte[] copy = new byte[newLength];
    System.arraycopy(original, from, copy, 0,
                     Math.min(original.length - from, newLength));
    return copy;
}
}
