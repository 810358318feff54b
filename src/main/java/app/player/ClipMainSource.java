/*
 * Pages through other videos of one uploader, identified by uid, starting from a list and position
 * carried in the intent. putMainArgs writes the shared list extras plus biz type 4 and the uid.
 * Each fetch calls the up-host API with the current offset, then updates offset and hasMore and
 * converts the response into ClipVideoItem objects.
 */
package app.player;

import android.content.Intent;

import com.bilibili.bplus.clipvideo.core.api.ClipUpHostVideoApi;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoMainItem;

import java.util.ArrayList;
import java.util.List;

public class ClipMainSource extends ClipListSource {
  private String offset;
  private long uid;

  public static void putMainArgs(Intent intent, ArrayList<ClipVideoItem> videos, int selected, String offset, boolean hasMore, long uid) {
    putListArgs(intent, videos, selected, offset, hasMore);
    intent.putExtra("clip_biz_type", 4);
    intent.putExtra("clip_biz_uid", uid);
  }


  public ClipMainSource(Intent intent) {
    super(intent.<ClipVideoItem>getParcelableArrayListExtra("clip_biz_items"),
        intent.getIntExtra("clip_biz_position", 0));
    this.hasMore = intent.getBooleanExtra("clip_biz_has_more", true);
    this.offset = intent.getStringExtra("clip_biz_offset");
    // A missing uid becomes 0, which is then sent to the API unchanged.
    this.uid = intent.getLongExtra("clip_biz_uid", 0);
  }

  @Override
  protected List<ClipVideoItem> fetchItems() throws Exception {
    ClipVideoMainItem clipVideoMainItem = ClipUpHostVideoApi.getInstance().fetchUpHostOtherVideos(uid, offset, 1, 1);
    // hasMore and offset update only after a successful response; an exception keeps the previous
    // cursor.
    hasMore = clipVideoMainItem.mHasMore;
    offset = clipVideoMainItem.mNextOffset;
    return ClipVideoConverter.convertMainItem(clipVideoMainItem);
  }
}
