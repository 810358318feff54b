package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo;

import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient), also pushed by the room's socket: the room's place on the
 * hot list, its tag text and colour, and the list's page.
 */
@Keep
public class NorraRiaRoomRankInfo {
    @JSONField(name = "rank_desc")
    public String rankDesc = "";
    @JSONField(name = "color")
    public String color = "";
    @JSONField(name = "h5_url")
    public String h5Url = "";

    /** The list's page as the room's rank container opens it (rank_container=1); empty without a page. */
    @JSONField(serialize = false, deserialize = false)
    public String getH5UrlWithRankContainerField() {
        if (TextUtils.isEmpty(h5Url)) {
            return "";
        }
        return Uri.parse(h5Url).buildUpon().appendQueryParameter("rank_container", "1").build().toString();
    }
}
