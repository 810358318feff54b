/*
 * Holds one video entry read from JSON and identifies videos by aid alone.
 */
package com.bilibili.biligame.api;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class BiligameVideo2 {
    @JSONField(name = "aid")
    public String aid;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "pic")
    public String pic;
    @JSONField(name = "author")
    public String author;
    @JSONField(name = "play")
    public int play;
    @JSONField(name = "video_review")
    public int videoReview;

    @Override
    public int hashCode() {
        // An empty or null aid falls back to the identity hash, which agrees with equals: such an
        // object equals only itself.
        return TextUtils.isEmpty(aid) ? super.hashCode() : aid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && obj instanceof BiligameVideo2) {
            // Title, pic, author and the counts are ignored, so two videos with aid "10" are equal
            // even if every other field differs.
            return !TextUtils.isEmpty(aid) && aid.equals(((BiligameVideo2) obj).aid);
        }
        return false;
    }
}
