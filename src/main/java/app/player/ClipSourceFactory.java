/*
 * Maps an intent's biz type to the data source that serves it, and reports whether that type
 * pages.
 */
package app.player;

import android.content.Intent;

public class ClipSourceFactory {
  public static ClipDataSource create(Intent source) {
    // clip_biz_type takes priority, and a zero or negative value falls back to jump_from; for
    // example, clip_biz_type 0 with jump_from 6 builds a ClipTimelineSource.
    int type = source.getIntExtra("clip_biz_type", 0);
    if (type <= 0) {
      type = source.getIntExtra("jump_from", 0);
    }

    switch (type) {
      case 1:
        return new ClipAttentionSource(source);
      case 2:
        return new ClipTopsSource(source);
      case 3:
        return new ClipVideoSource(source);
      case 4:
        return new ClipMainSource(source);
      case 5:
        return new ClipAdjacentSource(source);
      case 6:
        return new ClipTimelineSource(source);
      case 7:
        return new ClipPersonalSource(source);
      case 9:
        return new ClipTagSource(source);

      // These types, and any unlisted value including 0, get the single-video default source.
      case 8:
      case 10:
      case 11:
      case 12:
      case 13:
        return new ClipDefaultSource(source);
    }
    return new ClipDefaultSource(source);
  }

  /**
   * Uses the same type resolution as create; returns true for types 1, 2, 4, 5, 6, 7 and 9, and
   * false for 3, 8, 10 to 13 and any unlisted value.
   */
  public static boolean isPagedBiz(Intent source) {
    int type = source.getIntExtra("clip_biz_type", 0);
    if (type <= 0) {
      type = source.getIntExtra("jump_from", 0);
    }

    switch (type) {
      case 9:
      case 5:
      case 2:
      case 4:
      case 1:
      case 6:
      case 7:
        return true;

      case 3:
      case 8:
      case 10:
      case 11:
      case 12:
      case 13:
        return false;
    }
    return false;
  }
}
