/*
 * Models a video card parsed from JSON and derives what the feed needs from it: the link to open,
 * whether it may be shared, pay and cooperation flags, a screen shape, and the text block for the
 * card. Control entries arrive as a JSON string that setCtrl parses into ControlIndex objects.
 * getCardDesc combines them with the dynamic text and the title. Nested static classes hold the
 * rights, player, owner, stats and dimension parts.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.CardDescHolder;
import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;

import java.util.List;

@Keep
public class VideoCard extends CardDescHolder implements VideoRatio{

    /**
     * Bit position in attribute tested by isUgcTransformPgc.
     */
    private static final int IS_PGC_TRANS = 9;

    @JSONField(name = "jump_url")
    public String jumpUrl; // 要跳转的链接
    @JSONField(name = "redirect_url")
    public String redirectUrl; // 要跳转的链接
    public int copyright;
    public String pic; // 视频封面图地址
    public String desc; // 视频简介
    public String dynamic;
    @JSONField(name = "ctrl")
    public List<ControlIndex> ctrl;
    @JSONField(name = "rights")
    public Rights rights;
    public Dimension dimension;
    public String title; // "视频标题"
    public int state;
    public int attribute; // 属性位
    public StatBean stat;
    public long ctime; // 发布时间
    public long duration; // 视频长度
    public OwnerBean owner; // UP信息
    public long aid; // 视频稿件avid
    public int sub_type; // 子类型id
    /**
     * Kept out of both JSON parsing and JSON output, so it is only ever set in code.
     */
    @JSONField(deserialize = false, serialize = false)
    public String playInfoString;
    @JSONField(name = "player_info")
    public PlayerInfo playerInfo;
    public long pgc_season_id;
    public long episode_id;
    public int is_preview;//6分钟预览页标志位


    @NonNull
    public String getUrl() {
        String url;
        if (!TextUtils.isEmpty(redirectUrl)) {
            url = redirectUrl;
        } else if (!TextUtils.isEmpty(jumpUrl)) {
            Uri.Builder builder = Uri.parse(jumpUrl).buildUpon();
            if (!TextUtils.isEmpty(pic)) {
                builder.appendQueryParameter("cover", pic);
            }
            url = builder.toString();
        } else {
            url = "";
        }
        return url;
    }

    /**
     * True only when bit 9 of attribute is clear and redirectUrl is null or empty.
     */
    public boolean isJumpSharable() {
        return !isUgcTransformPgc() && TextUtils.isEmpty(redirectUrl);
    }

    public boolean isRedirectUrl() {
        return !TextUtils.isEmpty(redirectUrl);
    }

    /**
     * Parses a JSON array text into ControlIndex entries. Null or empty text, or a parse error
     * (which is reported), leaves the previous ctrl in place.
     */
    public void setCtrl(String ctrlStr) {
        if (!TextUtils.isEmpty(ctrlStr)) {
            try {
                ctrl = JSON.parseArray(ctrlStr, ControlIndex.class);
            } catch (JSONException e) {
                ErrorReporter2.report(e);
            }
        }
    }

    @Keep
    public static class Rights {
        //ugc付费，1为付费
        @JSONField(name = "ugc_pay")
        public int ugc_pay;
        //是否是合作视频 1=是
        @JSONField(name = "is_cooperation")
        public int isCooperation;
    }

    public boolean is6MinPreview(){
       return is_preview == 1;
    }

    /**
     * False when rights is null; only ugc_pay equal to 1 counts.
     */
    public boolean isUgcPay(){
        return rights != null ? rights.ugc_pay == 1 : false;
    }

    public boolean isCooperation(){
        return rights !=null ? rights.isCooperation == 1 ? true : false : false;
    }


    @Keep
    public static class PlayerInfo {
        public int quality;

        public String url;
        public long cid;

        @JSONField(name = "dash")
        public Dash dash;
    }

    @Keep
    public static class Dash {
        @JSONField(name = "video")
        public List<Video> video;
    }

    @Keep
    public static class Video {
        @JSONField(name = "id")
        public long id;
    }

    @Keep
    public static class OwnerBean {
        public long mid; // uid
        public String name; // uname
        public String face; // 用户头像URL
    }

    @Keep
    public static class StatBean {
        public long view; // 播放数
        public long danmaku; // 弹幕数
        public long reply; // 评论数
    }

    @Keep
    public static class Dimension {
        public int rotate;
        public int width;
        public int height;
    }

    /**
     * Shifts attribute right by 9 and tests the lowest bit. For example, attribute 512 gives true
     * and 511 gives false.
     */
    public boolean isUgcTransformPgc() {

        return (attribute >> IS_PGC_TRANS & 1) == 1;
    }

    @Override
    public String getVideoRatioString() {
        // Only a known dimension with height greater than width gives "heightscreen". A missing
        // dimension or equal sides give "widescreen", and rotate is not consulted.
        return dimension == null ? "widescreen" : dimension.height > dimension.width ? "heightscreen" : "widescreen";
    }

    @Override
    public CardDesc getCardDesc() {
        // Uses dynamic, not desc, as the description, and builds a new CardDesc on each call.
        return new CardDesc(dynamic, ctrl, title);
    }
}
