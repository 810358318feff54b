/*
 * Pages a ranking list of clips for a tag name, starting from a list and position carried in the
 * intent. putTopsArgs adds biz type 2 and the tag to the shared list extras. Each fetch requests
 * 10 ranked clips from the saved offset and stores the next offset and hasMore from the reply.
 */
package app.player;

import android.content.Intent;

import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoTops;

import java.util.ArrayList;
import java.util.List;

public class ClipTopsSource extends ClipListSource {
  private String offset;
  private String tagName;

  public static void putTopsArgs(Intent intent, ArrayList<ClipVideoItem> videos, int position, String offset, boolean hasMore, String tagName) {
    putListArgs(intent, videos, position, offset, hasMore);
    intent.putExtra("clip_biz_type", 2);
    intent.putExtra("clip_biz_tag_name", tagName);
  }

  public ClipTopsSource(Intent intent) {
    super(intent.<ClipVideoItem>getParcelableArrayListExtra("clip_biz_items"),
        intent.getIntExtra("clip_biz_position", 0));
    this.offset = intent.getStringExtra("clip_biz_offset");
    this.hasMore = intent.getBooleanExtra("clip_biz_has_more", true);
    // tagName stays null when the extra is absent, and it is sent to the rank request unchanged.
    this.tagName = intent.getStringExtra("clip_biz_tag_name");
  }

  @Override
  protected List<ClipVideoItem> fetchItems() throws Exception {
    ClipVideoTops clipVideoTops = ClipVideoPlayerApiClient.getInstance().fetchRankVideoList(tagName, offset, 10, 1, 1);
    // A request that throws leaves offset and hasMore untouched, so the next attempt repeats the
    // same page.
    offset = clipVideoTops.mNextOffset;
    hasMore = clipVideoTops.mHasMore;
    return clipVideoTops.mVideoList;
  }


}
