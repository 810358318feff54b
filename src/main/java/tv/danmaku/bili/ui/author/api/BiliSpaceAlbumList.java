/*
 * Binds a JSON item array of BiliSpaceAlbum entries plus the inherited count; isEmpty treats a
 * missing array as empty.
 */
package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BiliSpaceAlbumList extends BiliSpaceItemCount {
    @JSONField(name = "item")
    public List<BiliSpaceAlbum> items;

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }
}
