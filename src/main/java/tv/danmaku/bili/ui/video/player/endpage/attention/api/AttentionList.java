/*
 * Response body of the tag-list request, which splits the user's tags into three lists under the
 * JSON keys default, special and list.
 */
package tv.danmaku.bili.ui.video.player.endpage.attention.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class AttentionList {

    @JSONField(name = "default")
    public List<AttentionTag> defaultList;

    @JSONField(name = "special")
    public List<AttentionTag> specials;

    @JSONField(name = "list")
    public List<AttentionTag> tags;
}
