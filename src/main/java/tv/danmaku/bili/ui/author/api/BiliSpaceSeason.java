/*
 * Binds a JSON item array of BiliSpaceSeasonItem entries plus the inherited count; isEmpty also
 * covers a missing array.
 */
package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BiliSpaceSeason extends BiliSpaceItemCount {
    @JSONField(name = "item")
    public List<BiliSpaceSeasonItem> seasons;

    public boolean isEmpty() {
        return seasons == null || seasons.isEmpty();
    }
}
