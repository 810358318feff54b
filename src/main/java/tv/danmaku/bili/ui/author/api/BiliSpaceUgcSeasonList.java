/*
 * Binds a JSON item array of BiliSpaceUgcSeason entries plus the inherited count; isEmpty treats a
 * missing array as empty.
 */
package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BiliSpaceUgcSeasonList extends BiliSpaceItemCount {

    @JSONField(name = "item")
    public List<BiliSpaceUgcSeason> ugcSeasons;


    public boolean isEmpty() {
        return ugcSeasons == null || ugcSeasons.isEmpty();
    }
}
