/*
 * Base for sources that start from a full list the caller already holds. The first page is that
 * list and its selected position, both read from the intent, with no network call. putListArgs
 * writes the shared clip_biz_* keys, and each subclass constructor reads them back.
 */
package app.player;

import android.content.Intent;
import android.util.Pair;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 全量视频列表
 */
public abstract class ClipListSource extends ClipDataSource {
  protected List<ClipVideoItem> items;
  protected int position;

  protected static void putListArgs(Intent intent, ArrayList<ClipVideoItem> videos, int selected, String offset, boolean hasMore) {
    intent.putParcelableArrayListExtra("clip_biz_items", videos);
    intent.putExtra("clip_biz_position", selected);
    intent.putExtra("clip_biz_offset", offset);
    intent.putExtra("clip_biz_has_more", hasMore);
  }

  public ClipListSource(List<ClipVideoItem> items, int position) {
    this.items = items;
    this.position = position;
  }

  @Override
  protected Pair<List<ClipVideoItem>, Integer> fetchPageWithCount() {
    // Returns the stored references as they are; items is null when the intent had no
    // clip_biz_items extra.
    return new Pair<>(items, position);
  }
}
