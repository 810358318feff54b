/*
 * Shared base holding the JSON count that the list wrappers inherit.
 */
package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BiliSpaceItemCount {
    @JSONField(name = "count")
    public int count;
}
