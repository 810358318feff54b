/*
 * Flat share message read from the JSON keys type, title, text, url, image_url and biz_type, with
 * the extra block inherited. generateSketchParam repacks these fields under other key names into a
 * JSON string, and isValid accepts any message with at least one field set.
 */
package tv.danmaku.bili.router.actions.share.protocol.msg;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ShareCMsg extends ExtraShareMsg {
    public static final String SHARE_TYPE_WEB = "web";
    public static final String SHARE_TYPE_VIDEO = "video";
    public static final String SHARE_TYPE_IMAGE = "image";

    @JSONField(name = "type")
    public String type;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "text")
    public String text;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "image_url")
    public String imageUrl;

    @JSONField(name = "biz_type")
    public int bizType;

    /**
     * Renames fields on the way out: text becomes desc_text, imageUrl becomes cover_url and url
     * becomes target_url. title and biz_type keep their names, and type is left out.
     */
    public String generateSketchParam() {
        JSONObject sketch = new JSONObject();

        sketch.put("title", title);
        sketch.put("desc_text", text);
        sketch.put("biz_type", bizType);
        sketch.put("cover_url", imageUrl);
        sketch.put("target_url", url);
        return sketch.toString();
    }

    public ShareCMsg() {
    }

    @Override
    public boolean isValid() {
        // A bizType of 0 counts as unset, so a message whose only content is biz_type 0 fails. A
        // non-empty type on its own is enough to pass.
        return (!TextUtils.isEmpty(type) ||
                !TextUtils.isEmpty(title) ||
                !TextUtils.isEmpty(text) ||
                !TextUtils.isEmpty(url) ||
                !TextUtils.isEmpty(imageUrl) ||
                bizType != 0);
    }
}
