/*
 * Extra publish settings: emoji style, lottery config string, vote config and location. Location
 * arrives as a JSON string under lbs_cfg and is parsed into poiInfo by setPoiInfoStr, while
 * setVoteCfg parses a vote JSON string into voteCfg. Only lottCfg, voteCfg and poiInfo travel
 * through the Parcelable form.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ErrorLogger2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.PoiInfo;
import com.bilibili.bplus.followingcard.widget.span.VoteSpan;

@Keep
public class PublishExtension implements Parcelable {
    public static final int EMOJI_TV = 0;
    public static final int EMOJI_YELLOW_FACE = 1;

    /**
     * 表情包类型，取值见 EMOJI_TV / EMOJI_YELLOW_FACE
     */
    @JSONField(name = "emoji_type")
    @Nullable
    public int emojiType = EMOJI_YELLOW_FACE;

    @JSONField(name = "lott_cfg")
    public String lottCfg;

    @JSONField(name = "vote_cfg")
    public VoteSpan.VoteCfg voteCfg;

    /**
     * Raw location JSON, kept alongside the parsed poiInfo. The two agree only when both are set
     * through setPoiInfoStr.
     */
    @JSONField(name = "lbs_cfg")
    public String poiInfoStr;

    public PoiInfo poiInfo;

    public PublishExtension() {
    }

    /**
     * Reads lottCfg, voteCfg and poiInfo in the same order writeToParcel writes them, using each
     * type's own class loader to rebuild the nested Parcelables.
     */
    protected PublishExtension(Parcel in) {
        this.lottCfg = in.readString();
        this.voteCfg = in.readParcelable(VoteSpan.VoteCfg.class.getClassLoader());
        this.poiInfo = in.readParcelable(PoiInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lottCfg);
        dest.writeParcelable(this.voteCfg, flags);
        dest.writeParcelable(this.poiInfo, flags);
    }

    public static final Creator<PublishExtension> CREATOR =
        new Creator<PublishExtension>() {
            @Override
            public PublishExtension createFromParcel(Parcel in) {
                return new PublishExtension(in);
            }

            @Override
            public PublishExtension[] newArray(int size) {
                return new PublishExtension[size];
            }
        };

    public void setVoteCfg(String voteStr) {
        // A null or empty string leaves the existing voteCfg untouched. Malformed JSON is reported
        // through ErrorLogger2 and also leaves voteCfg unchanged.
        if (!TextUtils.isEmpty(voteStr)) {
            try {
                voteCfg = JSON.parseObject(voteStr, VoteSpan.VoteCfg.class);
            } catch (JSONException e) {
                ErrorLogger2.report(e);
            }
        }
    }

    public void setPoiInfoStr(String poiInfoStr) {
        // The raw string is stored before parsing, so if parsing throws, poiInfoStr holds the new
        // text while poiInfo keeps its previous value.
        this.poiInfoStr = poiInfoStr;
        try {
            poiInfo = JSON.parseObject(poiInfoStr, PoiInfo.class);
        } catch (Exception e) {
            return;
        }
    }
}
