package com.bilibili.nativelibrary;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A query string plus an optional signature; toString joins them as "query&sign=sign".
 */
public final class SignedQuery {
  public final String query;
  public final String sign;
  public SignedQuery(String query, String sign) {
    this.query = query;
    this.sign = sign;
  }

  @Override
  public String toString() {
    // A null query gives "" even when a sign exists; a null sign drops the suffix.
    return query == null ? "" : (sign == null ? query : query + "&sign=" + sign);
  }

  /**
   * Keys come out in map order: a non-sorted map is copied to a TreeMap, while a SortedMap keeps
   * its own comparator. Empty keys are skipped and null values give "key=". Returns null when
   * nothing was written. Example: {b="x y", a="1"} gives "a=1&b=x%20y".
   */
  static String buildQuery(Map<String, String> params) {
    final Map<String, String> map;
    if (!(params instanceof SortedMap<?, ?>)) {
      map = new TreeMap<>(params);
    } else {
      map = params;
    }
    final StringBuilder builder = new StringBuilder(256);
    for (Map.Entry<String, String> parameter : map.entrySet()) {
      final String key = parameter.getKey();
      if (TextUtils.isEmpty(key)) continue;
      builder.append(encodeValue(key)).append("=");
      final String value = parameter.getValue();
      builder.append(value == null ? "" : encodeValue(value)).append("&");
    }
    final int length = builder.length();
    if (length > 0) builder.deleteCharAt(length - 1);
    return length == 0 ? null : builder.toString();
  }
  static String encodeValue(String value) {
    return encode(value, null);
  }
  /**
   * Percent-encodes every character outside A-Z, a-z, 0-9, "-_.~" and allow, and returns s itself
   * when nothing needs encoding.
   */
  static String encode(String s, String allow) {
    if (s == null) return null;
    // Lazily-initialized buffers.
    StringBuilder encoded = null;
    int current = 0;
    final int length = s.length();
    // This loop alternates between copying over allowed characters and
    // encoding in chunks.
    while (current < length) {
      // Start in "copying" mode where we copy over allowed chars.
      // Find the next character which needs to be encoded.
      int nextToEncode = current;
      while (nextToEncode < length && isUnreserved(s.charAt(nextToEncode), allow)) {
        nextToEncode++;
      }
      // If at the end of the string, we're done.
      if (nextToEncode == length) {
        if (current == 0) {
          return s;
        } else {
          return encoded.append(s, current, nextToEncode).toString();
        }
      }
      // If we haven't reached the end of the string, another character needs to be
      // encoded. Defer allocating the buffer.
      if (encoded == null) {
        encoded = new StringBuilder();
      }
      if (nextToEncode > current) {
        // Append allowed characters in one chunk.
        encoded.append(s, current, nextToEncode);
      }
      // Switch to "encoding" mode.
      // Find the next allowed character.
      current = nextToEncode;
      int nextAllowed = current + 1;
      // A whole run of characters is encoded together so a surrogate pair becomes one UTF-8
      // sequence, e.g. "é" gives "%C3%A9".
      while (nextAllowed < length && !isUnreserved(s.charAt(nextAllowed), allow)) {
        nextAllowed++;
      }
      // Convert the substring to bytes and encode the bytes as UTF-8.
      String toEncode = s.substring(current, nextAllowed);
      try {
        byte[] bytes = toEncode.getBytes("UTF-8");
        for (byte c : bytes) {
          // The masks keep both nibbles of the signed byte in 0..15.
          encoded.append('%').append(HEX_DIGITS[(c & 0xf0) >> 4]).append(HEX_DIGITS[c & 0xf]);
        }
      } catch (UnsupportedEncodingException e) {
        // Every Java platform must support UTF-8, so this is not expected to be reached.
        throw new AssertionError(e);
      }
      // Continue copying allowed characters starting from the next allowed character.
      current = nextAllowed;
    }
    // Encoded could still be null at this point if s is empty.
    return encoded == null ? s : encoded.toString();
  }
  private static boolean isUnreserved(char c, String allow) {
    return (c >= 'A' && c <= 'Z')
        || (c >= 'a' && c <= 'z')
        || (c >= '0' && c <= '9')
        || "-_.~".indexOf(c) != -1
        || (allow != null && allow.indexOf(c) != -1);
  }
  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
}
