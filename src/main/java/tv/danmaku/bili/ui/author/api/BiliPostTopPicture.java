/*
 * Holds a fastjson-mapped reply with a status code, message, id and image URL; message binds by
 * its own field name.
 */
package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BiliPostTopPicture {
    @JSONField(name = "code")
    public int mCode;

    public String message;

    @JSONField(name = "id")
    public String id;

    @JSONField(name = "imgUrl")
    public String imgUrl;
}
