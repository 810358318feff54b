/*
 * Pages through a user's personal-space videos after first loading one clip by id. Each fetch asks
 * for 10 videos from the current offset, updates the cursor and hasMore, and converts the results
 * into ClipVideoItem objects.
 */
package app.player;

import android.content.Intent;

import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoPersonal;

import java.util.List;

/**
 * @Description: 个人空间, 结果需要convert
 */
public class ClipPersonalSource extends ClipSingleVideoBase {
  private String offset;
  private long uid;

  public ClipPersonalSource(Intent intent) {
    super(readVideoId(intent));
    // Read as an int extra and widened to long; a missing extra gives uid 0.
    this.uid = intent.getIntExtra("clip_biz_uid", 0);
    this.offset = intent.getStringExtra("clip_biz_offset");
    // An absent offset is replaced with the empty string, so the request never receives a null
    // cursor.
    if (offset == null) {
      offset = "";
    }
  }

  @Override
  protected List<ClipVideoItem> fetchItems() throws Exception {
    ClipVideoPersonal clipVideoPersonal = ClipVideoPlayerApiClient.getInstance().fetchOtherVideoList(
            uid, 10, offset, 1, 1, 1);
    // The response flag is numeric, and any nonzero value means more pages.
    hasMore = clipVideoPersonal.mHasMore != 0;
    offset = clipVideoPersonal.mNextOffSet;
    return ClipVideoConverter.convertVideos(clipVideoPersonal.mVideoList);
  }
}
