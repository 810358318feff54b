/*
 * Binds the JSON imgUrl key of a header into imageUrl.
 */
package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BiliSpaceHeader {
    @JSONField(name = "imgUrl")
    public String imageUrl;
}
