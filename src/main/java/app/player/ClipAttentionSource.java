/*
 * Builds a paged list from the attention feed. The first page and the selected position travel in
 * the intent, and later pages come from the attention API using a server offset. putAttentionArgs
 * and the constructor must agree on the shared clip_biz_* keys, and biz type 1 routes the intent
 * here through ClipSourceFactory.
 */
package app.player;

import android.content.Intent;

import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipAttentionVideos;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 关注
 */
public class ClipAttentionSource extends ClipListSource {
  private String offset;

  public static void putAttentionArgs(Intent intent, ArrayList<ClipVideoItem> videos, int position, String offset, boolean hasMore) {
    putListArgs(intent, videos, position, offset, hasMore);
    intent.putExtra("clip_biz_type", 1);
  }

  public ClipAttentionSource(Intent intent) {
    super(intent.<ClipVideoItem>getParcelableArrayListExtra("clip_biz_items"),
        intent.getIntExtra("clip_biz_position", 0));
    offset = intent.getStringExtra("clip_biz_offset");
    // Defaults to true when the extra is absent, so a missing flag still allows a fetch.
    hasMore = intent.getBooleanExtra("clip_biz_has_more", true);
  }

  @Override
  protected List<ClipVideoItem> fetchItems() throws Exception {
    ClipAttentionVideos clipAttentionVideos = ClipVideoPlayerApiClient.getInstance().fetchAttentionVideos(10, 1, offset, 1, 1);
    // The next offset and hasMore come from each response; if the request throws, both keep their
    // previous values.
    offset = clipAttentionVideos.mNextOffset;
    hasMore = clipAttentionVideos.mHasMore;
    return clipAttentionVideos.mVideoList;
  }
}
