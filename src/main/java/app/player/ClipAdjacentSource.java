/*
 * Pages outward in both directions from one starting video in a recommend pool: fetchList loads
 * earlier items and fetchItems loads later ones. Each direction keeps its own offset cursor,
 * starting from the intent extras that putAdjacentArgs writes. After each successful fetch, that
 * cursor is replaced together with hasPrev or hasMore.
 */
package app.player;

import android.content.Intent;

import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoIndex;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;

import java.util.List;

public class ClipAdjacentSource extends ClipSingleVideoBase {

  private String prevOffset;
  private String nextOffset;

  /**
   * Biz type 5 makes ClipSourceFactory build this source from the intent.
   */
  public static void putAdjacentArgs(Intent intent, long currentVideoId, String prevOffset, String nextOffset) {
    intent.putExtra("clip_biz_type", 5);
    intent.putExtra("clip_biz_video_id", currentVideoId);
    intent.putExtra("clip_biz_prev_offset", prevOffset);
    intent.putExtra("clip_biz_next_offset", nextOffset);
  }

  public ClipAdjacentSource(Intent intent) {
    super(readVideoId(intent));
    prevOffset = intent.getStringExtra("clip_biz_prev_offset");
    nextOffset = intent.getStringExtra("clip_biz_next_offset");
    // Both directions start as available, and the first fetch in each direction replaces the flag
    // with the server's answer.
    hasPrev = true;
    hasMore = true;
  }

  @Override
  protected List<ClipVideoItem> fetchList() throws Exception {
    // Asks for 10 items with the "asc" order string, the counterpart of the "desc" request used
    // for the next page.
    ClipVideoIndex prev = ClipVideoPlayerApiClient.getInstance().fetchRecommendPoolVideoList(
        videoId, prevOffset, 10, "asc", 1, 1);
    // The cursor and flag change only after the call returns, so an exception leaves both as they
    // were and the same page can be requested again.
    prevOffset = prev.mNextOffset;
    hasPrev = prev.mHasMore;

    return prev.mVideoList;
  }

  @Override
  protected List<ClipVideoItem> fetchItems() throws Exception {
    ClipVideoIndex clipVideoPersonal = ClipVideoPlayerApiClient.getInstance().fetchRecommendPoolVideoList(
        videoId, nextOffset, 10, "desc", 1, 1);
    nextOffset = clipVideoPersonal.mNextOffset;
    hasMore = clipVideoPersonal.mHasMore;

    return clipVideoPersonal.mVideoList;
  }
}
