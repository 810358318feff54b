/*
 * Models a short video clip card parsed from JSON, with the uploader in UserBean and the clip in
 * VideoBean. Two fields come in as text and are parsed by setters: the extra text into ExtraBean,
 * and the control text into ControlIndex entries. The screen shape and the card text are both read
 * from item, so a missing item gives the default shape and no card text.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.text.TextUtils;

import app.player.CardDescHolder;
import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;

import java.util.ArrayList;
import java.util.List;

@Keep
public class VideoClipCard extends CardDescHolder implements VideoRatio{
    public UserBean user;
    public VideoBean item;

    @Keep
    public static class UserBean {
        public String uid; // 用户UID
        public String name; // 用户昵称
        @JSONField(name = "head_url")
        public String headUrl; // 用户头像地址
    }

    @Keep
    public static class VideoBean {

        @JSONField(name = "description")
        public String description; // 描述
        public CoverBean cover;
        @JSONField(name = "upload_time")
        public String uploadTime; // 上传时间
        @JSONField(name = "upload_time_text")
        public String uploadTimeText; // 上传时间文本
        @JSONField(name = "video_playurl")
        public String videoPlayurl;
        @JSONField(name = "video_size")
        public long videoSize; // 视频文件大小
        @JSONField(name = "video_time")
        public int videoTime; // 视频时长
        @JSONField(name = "watched_num")
        public int watchedNum; // 播放量
        @JSONField(name = "at_control")
        public List<ControlIndex> atControl;
        public int width;
        public int height;
        @JSONField(name = "at_uid")
        public String atUid;
        public List<String> tags;
        @JSONField(name = "backup_playurl")
        public ArrayList<String> backup_playurl;
        // 视频id
        public long id;
        //评论数
        public long reply;
        //tag数据结构
        public ShowTag show_tag;
        /**
         * Never read from or written to JSON directly; it is filled by setExtraStr from the raw
         * text.
         */
        @JSONField(deserialize = false, serialize = false)
        public ExtraBean extra;

        /**
         * Holds the raw extra text that setExtraStr parses into extra.
         */
        @JSONField(name = "extra")
        public String extraStr;

        /**
         * The raw text is stored before parsing, so extraStr keeps it even when parsing throws.
         * Any exception clears extra, and a parse error is logged.
         */
        public void setExtraStr(String extraStr) {
            this.extraStr = extraStr;
            try {
                extra = JSON.parseObject(extraStr, ExtraBean.class);
            } catch (JSONException e) {
                // Cleared so that a result parsed from earlier text is not kept alongside the new
                // extraStr.
                extra = null;
                ErrorReporter2.report(e);
            } catch (Exception e) {
                extra = null;
            }
        }

        /**
         * Parses a JSON array text into ControlIndex entries. Null or empty text, or a parse error
         * (which is reported), leaves the previous atControl in place.
         */
        public void setAtControl(String ctrlStr) {
            if (!TextUtils.isEmpty(ctrlStr)) {
                try {
                    atControl = JSON.parseArray(ctrlStr, ControlIndex.class);
                } catch (JSONException e) {
                    ErrorReporter2.report(e);
                }
            }
        }


        @Keep
        public static class CoverBean {
            @JSONField(name = "unclipped")
            public String defaultCover;
        }


        @Keep
        public static class ExtraBean {
            @JSONField(name = "activity")
            public ActivityBean activity;
            @Keep
            public static class ActivityBean{
                @JSONField(name = "tid")
                public String tid;
                @JSONField(name = "missionId")
                public String missionId;
                @JSONField(name = "missionName")
                public String missionName;
            }

        }
        @Keep
        public static class ShowTag{

            public static final int TAG_TYPE_ACTIVITY = 1;
            public static final int TAG_TYPE_STICKER = 2;
            public static final int TAG_TYPE_BGM = 3;

            public long id;
            public String name;
            public String tid;
            public int tag_type;
            public int type;
        }

    }

    @Override
    public String getVideoRatioString() {
        // Only a present item with height greater than width gives "heightscreen". A null item or
        // equal sides give "widescreen".
        return item == null ? "widescreen" : item.height > item.width ? "heightscreen" : "widescreen";
    }

    @Override
    public CardDesc getCardDesc() {
        // Returns null when item is null. Otherwise it takes description and atControl and leaves
        // title null.
        return item != null ? new CardDesc(item.description, item.atControl) : null;
    }
}
