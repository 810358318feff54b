/*
 * Base for sources that open on a single clip loaded by id. fetchPageWithCount fetches the detail,
 * keeps it in currentItem and returns it as a one-item list with selected index 0.
 * ClipTimelineSource reads currentItem when building later requests, so for that source this first
 * load has to succeed before fetchItems runs.
 */
package app.player;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * @Description: 单个的source
 */
public abstract class ClipSingleVideoBase extends ClipDataSource {
  protected long videoId;
  protected ClipVideoItem currentItem;

  public ClipSingleVideoBase(long videoId) {
    this.videoId = videoId;
  }

  @Override
  protected Pair<List<ClipVideoItem>, Integer> fetchPageWithCount() throws Exception {
    ClipVideoItem object = ClipVideoPlayerApiClient.getInstance().fetchClipVideoDetail(videoId, true, true);
    currentItem = object;
    List<ClipVideoItem> items = new ArrayList<>();
    items.add(currentItem);
    return new Pair<>(items, 0);
  }

  /**
   * Accepts any extra type by parsing its string form: a long 42, an int 42 or the string "42" all
   * give 42. An absent extra gives 0, and unparsable text such as "abc" also gives 0 after a log
   * line.
   */
  protected static Long readVideoId(Intent intent) {
    Bundle extras = intent.getExtras();
    Object o = extras == null ? null : extras.get("clip_biz_video_id");
    long videoId = 0;
    if (o != null) {
      try {
        videoId = Long.valueOf(o.toString());
      } catch (Exception e) {
        BLog.i(e + "intent of value is not long or int");
      }
    }
    return videoId;
  }
}
