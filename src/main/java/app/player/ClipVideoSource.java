/*
 * Single-video source for biz type 3; it adds only the argument writer and otherwise behaves like
 * the default source, with paging off.
 */
package app.player;

import android.content.Intent;

public class ClipVideoSource extends ClipDefaultSource {
  public static void putVideoArgs(Intent intent, long videoId) {
    intent.putExtra("clip_biz_type", 3);
    intent.putExtra("clip_biz_video_id", videoId);
  }

  public ClipVideoSource(Intent intent) {
    super(intent);
  }
}
