/*
 * Holds a repost post: the reposting user, its own item with text and control entries, and the
 * original post. The original post arrives as raw JSON text in original, next to a generic
 * originalCard slot of type T. Control entries and the extension can arrive as JSON strings and
 * are parsed by setCtrl and setExtension. isShowOriginDesc and parseAttribute are excluded from
 * JSON in both directions, so they hold only in-memory state. getCardDesc describes the repost's
 * own text, not the original's.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.CardDescHolder;
import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.ActivityInfosBean;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.ExtensionJson;
import com.bilibili.bplus.followingcard.api.entity.ParseAttribute;

import java.util.List;

@Keep
public class RepostFollowingCard<T> extends CardDescHolder {
    @Keep
    public static class ItemBean {
        @JSONField(name = "content")
        @Nullable
        public String content;
        public long reply;
        public long timestamp;
        //转发的type
        @JSONField(name = "orig_type")
        public int originalType;
        //转发源动态的ID
        @JSONField(name = "orig_dy_id")
        public long originalId;
        @Nullable
        public String tips;
        @JSONField(name = "ctrl")
        @Nullable
        public List<ControlIndex> ctrl;

        public int miss;

        @JSONField(name = "pre_dy_id")
        public long preId;

        /**
         * Parses JSON array text into ControlIndex objects. Null or empty text is ignored. A
         * JSONException is passed to ErrorReporter2.report and leaves the old list in place.
         */
        public void setCtrl(String ctrl) {
            if (!TextUtils.isEmpty(ctrl)) {
                try {
                    this.ctrl = JSON.parseArray(ctrl, ControlIndex.class);
                } catch (JSONException e) {
                    ErrorReporter2.report(e);
                }
            }
        }
    }

    @Keep
    public static class OriginUser {
        public UserBean info;
    }

    @Keep
    public static class UserBean {
        @JSONField(name = "uid")
        public long uid;
        @JSONField(name = "face")
        @Nullable
        public String face;
        @JSONField(name = "uname")
        @Nullable
        public String name;
    }

    /**
     * Private, so code reaches it through the getter and setter, while JSON reads it from
     * activity_infos.
     */
    @JSONField(name = "activity_infos")
    @Nullable
    private ActivityInfosBean activityInfos;
    @Nullable
    public T originalCard;

    @Nullable
    public ItemBean item;
    @Nullable
    public UserBean user;

    @JSONField(name = "origin_extend_json")
    @Nullable
    public ExtensionJson extension;

    @JSONField(name = "origin_user")
    public OriginUser originUser;

    /**
     * Defaults to true for every new card and is never read from or written to JSON.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isShowOriginDesc = true;

    @JSONField(name = "origin")
    @Nullable
    public String original;

    /**
     * Each card gets its own ParseAttribute, which is never serialized.
     */
    @JSONField(deserialize = false, serialize = false)
    public ParseAttribute parseAttribute = new ParseAttribute();

    public RepostFollowingCard() {
    }

    @Override
    public CardDesc getCardDesc() {
        // Null when there is no item; otherwise the repost's own content with its ctrl list.
        return item != null ? new CardDesc(item.content, item.ctrl) : null;
    }

    /**
     * Any exception thrown while parsing is swallowed, and extension then keeps its previous
     * value.
     */
    public void setExtension(@Nullable String ext) {
        try {
            extension = JSON.parseObject(ext, ExtensionJson.class);
        } catch (Exception e) {
        }
    }

    public ActivityInfosBean getActivityInfos() {
        return activityInfos;
    }

    public void setActivityInfos(ActivityInfosBean activityInfos) {
        this.activityInfos = activityInfos;
    }
}
