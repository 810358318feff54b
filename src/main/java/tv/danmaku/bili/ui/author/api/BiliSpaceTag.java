/*
 * Binds a JSON item array of Tag entries, each mapping tag_name and tag_id, with the inherited
 * count; isEmpty treats null as empty.
 */
package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BiliSpaceTag extends BiliSpaceItemCount {
    @JSONField(name = "item")
    public List<Tag> tags;

    public boolean isEmpty() {
        return tags == null || tags.isEmpty();
    }

    @Keep
    public static class Tag {
        @JSONField(name = "tag_name")
        public String name;
        @JSONField(name = "tag_id")
        public long id;
    }
}
