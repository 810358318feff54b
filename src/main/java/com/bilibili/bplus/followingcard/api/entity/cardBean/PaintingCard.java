/*
 * Holds a painting post parsed from JSON: the item with its text, pictures, counters and favourite
 * flag, plus the posting user. Control entries for the description can arrive as JSON text through
 * setCtrl, which parses them into the list that getCardDesc later pairs with the description. A
 * flag outside the parsed data marks whether the card is following-detail data added later.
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
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;

import java.util.List;

@Keep
public class PaintingCard extends CardDescHolder {
    @Keep
    public static class PaintingBean {
        public long id;
        @Nullable
        public String description;

        @Nullable
        public String title;
        @Nullable
        public List<PictureItem> pictures;
        @JSONField(name = "pictures_count")
        public int picturesCount;
        @Nullable
        public String category;
        @Nullable
        public List<String> source;
        @Nullable
        public List<String> role;
        @JSONField(name = "upload_time")
        public long uploadTime;
        public long reply;

        @JSONField(name = "is_fav")
        public int isFav;
        @JSONField(name = "at_control")
        @Nullable
        public List<ControlIndex> ctrl;

        /**
         * Parses the JSON array text into ControlIndex objects. Null or empty text leaves the
         * current list as it is. On a JSONException the error goes to ErrorReporter2.report and
         * the list also stays unchanged.
         */
        public void setCtrl(String ctrl) {
            if (!TextUtils.isEmpty(ctrl)) {
                try {
                    //noinspection unchecked
                    this.ctrl = JSON.parseArray(ctrl, ControlIndex.class);
                } catch (JSONException e) {
                    ErrorReporter2.report(e);
                }
            }
        }
    }

    @Keep
    public static class UserBean {
        @Nullable
        public String name;
        public long uid;
        @JSONField(name = "head_url")
        @Nullable
        public String headUrl;
    }

    @Nullable
    public PaintingBean item;
    @Nullable
    public UserBean user;

    //是否是后添加的关注详情数据
    private boolean isFollowingDetail = false;

    public PaintingCard() {
    }

    public PaintingCard(@Nullable PaintingBean item, @Nullable UserBean user) {
        this.item = item;
        this.user = user;
    }


    public boolean isFollowingDetail() {
        return isFollowingDetail;
    }

    public void setFollowingDetail(boolean followingDetail) {
        isFollowingDetail = followingDetail;
    }

    @Override
    public CardDesc getCardDesc() {
        // Returns null when there is no item, so callers must handle a card without a description.
        // Otherwise it pairs the description with its control list, and either of these may be
        // null.
        return item != null ? new CardDesc(item.description, item.ctrl) : null;
    }
}
