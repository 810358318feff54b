/*
 * Pages clip search results for one tag name, starting from a list and position supplied through
 * the intent. putTagArgs stores the shared list extras together with biz type 9 and the tag. Each
 * fetch asks the search API for 10 more clips from the saved offset, then replaces offset and
 * hasMore from the response.
 */
package app.player;

import android.content.Intent;

import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoIndex;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: tag源
 */
public class ClipTagSource extends ClipListSource {
  private String offset;
  private String tagName;

  public static void putTagArgs(Intent intent, ArrayList<ClipVideoItem> videos, int position, String offset, boolean hasMore, String tagName) {
    putListArgs(intent, videos, position, offset, hasMore);
    intent.putExtra("clip_biz_type", 9);
    intent.putExtra("clip_biz_tag_name", tagName);
  }


  public ClipTagSource(Intent intent) {
    super(intent.<ClipVideoItem>getParcelableArrayListExtra("clip_biz_items"),
        intent.getIntExtra("clip_biz_position", 0));
    // A missing tag extra leaves tagName null, and it is passed to the search call unchanged.
    this.tagName = intent.getStringExtra("clip_biz_tag_name");
    this.offset = intent.getStringExtra("clip_biz_offset");
    this.hasMore = intent.getBooleanExtra("clip_biz_has_more", true);
  }

  @Override
  protected List<ClipVideoItem> fetchItems() throws Exception {
    ClipVideoIndex clipVideoIndex = ClipVideoPlayerApiClient.getInstance().fetchClipVideoSearch(10, 1, offset, tagName, 1, 1);
    // The cursor is replaced only after a successful call, so a failed fetch can be retried from
    // the same offset.
    this.hasMore = clipVideoIndex.mHasMore;
    this.offset = clipVideoIndex.mNextOffset;

    return clipVideoIndex.mVideoList;
  }
}
