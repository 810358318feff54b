/*
 * One relation tag from the tag-list response; its tagid is the value addUsersToTags joins into
 * the request.
 */
package tv.danmaku.bili.ui.video.player.endpage.attention.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AttentionTag {

    public String tagid;
    public String name;
    public int count;
    /**
     * Client-side flags that are left out when the object is serialized.
     */
    @JSONField(serialize = false)
    public boolean isSpecial;
    @JSONField(serialize = false)
    public boolean checked;

    public AttentionTag(String tagid, String name) {
        this.tagid = tagid;
        this.name = name;
    }

    public AttentionTag() {

    }
}
