/*
 * Appends a query parameter to a Uri, returning it unchanged when the Uri is null, the key is
 * empty or building fails.
 */
package com.bilibili.search;

import android.net.Uri;
import android.text.TextUtils;

public final class SpmUri {

  public static Uri appendParam(Uri uri, String key, String value) {
    if (uri != null && !TextUtils.isEmpty(key)) {
      try {
        uri = uri.buildUpon().appendQueryParameter(key, value).build();
      } catch (Exception e) {
        // ignore
      }
    }
    return uri;
  }

  public static Uri appendSpmid(Uri uri, String spmid) {
    return appendParam(uri, "from_spmid", spmid);
  }
}
