/*
 * Pages a timeline pool of clips around one starting video. The first page loads that video
 * through the base class. Each later fetch sends the video's upload time in epoch seconds, the
 * offset and a skipFeed counter that the server returns, then stores the new offset, skipFeed and
 * hasMore.
 */
package app.player;

import android.content.Intent;

import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoIndex;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * @Description: 时间线
 */
public class ClipTimelineSource extends ClipSingleVideoBase {
  private String offset;
  private int skipFeed;
  private SimpleDateFormat dateFormat;

  /**
   * Falls back to the int extra new_video_id when clip_biz_video_id is missing or unreadable.
   */
  private static long resolveVideoId(Intent intent) {
    long videoId = readVideoId(intent);
    if (videoId == 0) {
      videoId = intent.getIntExtra("new_video_id", 0);
    }
    return videoId;
  }

  public ClipTimelineSource(Intent intent) {
    super(resolveVideoId(intent));
    this.offset = intent.getStringExtra("clip_biz_offset");
    this.skipFeed = 0;
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  }

  @Override
  protected List<ClipVideoItem> fetchItems() throws Exception {
    // Relies on currentItem set by fetchPageWithCount. mUploadTime must match the yyyy-MM-dd
    // HH:mm:ss pattern in the default time zone, otherwise parse throws. Dividing the milliseconds
    // by 1000 drops the fraction and leaves whole seconds.
    ClipVideoIndex index = ClipVideoPlayerApiClient.getInstance().fetchDongtaiPoolVideoList(
        videoId, 10,
        dateFormat.parse(currentItem.mClipVideo.mUploadTime).getTime() / 1000,
        offset, skipFeed, 1, 1);

    this.hasMore = index.mHasMore;
    this.offset = index.mNextOffset;
    skipFeed = index.skipFeed;

    return index.mVideoList;
  }


  public long getVideoId() {
    return this.videoId;
  }


}
