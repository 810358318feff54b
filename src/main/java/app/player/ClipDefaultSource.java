/*
 * Shows a single clip fetched by id, with paging turned off.
 */
package app.player;

import android.content.Intent;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;

import java.util.List;

/**
 * @Description: 默认只显示一个的页面
 */
public class ClipDefaultSource extends ClipSingleVideoBase {
  private int type;

  public static void putSingleArgs(Intent intent, int type, long videoId) {
    intent.putExtra("clip_biz_type", type);
    intent.putExtra("clip_biz_video_id", videoId);
  }

  public ClipDefaultSource(Intent intent) {
    super(readVideoId(intent));
    // When clip_biz_video_id is absent or unparsable, the id falls back to the int extra "vc"; if
    // both give 0, the id stays 0.
    if(videoId == 0){
      videoId = intent.getIntExtra("vc", 0);
    }
    hasMore = false;
    type = intent.getIntExtra("clip_biz_type", 0);
  }

  @Override
  protected List<ClipVideoItem> fetchItems() throws Exception {
   // Returns null rather than a list; canLoadMore is already false for this class because
   // supportsPaging returns false.
   return null;
  }

  @Override
  public boolean supportsPaging() {
    return false;
  }
}
