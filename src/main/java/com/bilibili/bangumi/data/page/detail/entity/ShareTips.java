/*
 * Remembers whether share hint tips were shown, in one private SharedPreferences file that each
 * TipsPrefs subclass opens when constructed. Each is...Shown check pairs with a mark...Shown call
 * that stores true under the same key. Without an Application, checks report true, which
 * suppresses the tips, and marks do nothing.
 */
package com.bilibili.bangumi.data.page.detail.entity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.base.BiliContext;

public class ShareTips {

  /**
   * Looks up the Application once per instance; a null result leaves prefs null, and every
   * subclass method tests for that before use.
   */
  public static abstract class TipsPrefs {
    protected SharedPreferences prefs;

    public TipsPrefs() {
      Application app = BiliContext.getApplication();
      if (app != null) {
        prefs = app.getSharedPreferences("bangumi_share_name_features_env", Context.MODE_PRIVATE);
      }
    }
  }

  public static class SeriesTips extends TipsPrefs {
    public static boolean seriesTipsShown;

    public boolean isSeriesTipsShown() {
      return prefs == null ? true : prefs.getBoolean("share_key_tips_series_shown", false);
    }

    public void markSeriesTipsShown() {
      if (prefs != null) {
        // apply updates the in-memory value at once, so later reads see true, but writes to disk
        // in the background.
        prefs.edit().putBoolean("share_key_tips_series_shown", true).apply();
      }
    }
  }

  public static class ReviewScrollTips extends TipsPrefs {
    public boolean isShortTipsShown() {
      return prefs == null ? true : prefs.getBoolean("share_key_review_scroll_short_tips_545", false);
    }

    public void markShortTipsShown() {
      if (prefs != null) {
        prefs.edit().putBoolean("share_key_review_scroll_short_tips_545", true).apply();
      }
    }

    public boolean isLongTipsShown() {
      return prefs == null ? true : prefs.getBoolean("share_key_review_scroll_long_tips_545", false);
    }

    public void markLongTipsShown() {
      if (prefs != null) {
        prefs.edit().putBoolean("share_key_review_scroll_long_tips_545", true).apply();
      }
    }
  }
}
