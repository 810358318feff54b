/*
 * Maps one repost entry from JSON: uid and name, avatar url, comment text, timestamp, the repost's
 * dynamic id and its ctrl mention entries. setCtrl lets ctrl be filled from a raw JSON array
 * string instead.
 */
package com.bilibili.bplus.painting.api.repost;

import android.support.annotation.Keep;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;

import java.util.List;

@Keep
public class PaintingRepostItem {

    @JSONField(name = "comment")
    public String mComment;

    @JSONField(name = "ts")
    public long mTs;

    @JSONField(name = "face_url")
    public String mFaceUrl;

    @JSONField(name = "uid")
    public long mUid;

    @JSONField(name = "uname")
    public String mUnmae;

    @JSONField(name = "rp_dyn_id")
    public long rpDynId;

    @JSONField(name = "ctrl")
    public List<ControlIndex> ctrl;

    /**
     * Parses repostJson as a ControlIndex array. Null or empty input leaves ctrl as it was, and a
     * JSONException is passed to ErrorReporter2 and also leaves ctrl unchanged.
     */
    public void setCtrl(String repostJson) {
        if (!TextUtils.isEmpty(repostJson)) {
            try {
                final List<ControlIndex> controlIndices =
                        JSON.parseArray(repostJson, ControlIndex.class);
                ctrl = controlIndices;
            } catch (JSONException e) {
                ErrorReporter2.report(e);
            }
        }
    }
}
