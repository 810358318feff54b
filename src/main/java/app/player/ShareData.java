/*
 * Holds share content parsed from JSON by field name and converts it into the parameter JSON the
 * sharer expects.
 */
package app.player;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class ShareData {

    @JSONField(name = "text")
    public String text;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "url")
    public String url;
    @JSONField(name = "image_url")

    public String imageUrl;
    @JSONField(name = "type")
    public String type;
    @JSONField(name = "biz_type")

    public int bizType;


    public String toJson() {
        JSONObject param = new JSONObject();
        param.put("title", title);
        param.put("desc_text", text);
        param.put("biz_type", bizType);
        param.put("cover_url", imageUrl);
        param.put("target_url", url);
        return param.toString();
    }
}
