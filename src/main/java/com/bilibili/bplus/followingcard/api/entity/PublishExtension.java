/*
 * Gathers the optional settings attached to a publish request, which fastjson maps from snake_case
 * keys: emotes, voteCfg, lbsCfg, lottCfg, openGoodsCfg and bottom, plus the emoji style. The
 * Parcel constructor reads lottCfg, voteCfg and emojiType in the order writeToParcel writes them.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.app.comm.emoticon.model.Emote;
import com.bilibili.bplus.followingcard.PublishBottom;
import com.bilibili.bplus.followingcard.widget.span.VoteSpan;

import java.util.Map;

@Keep
public class PublishExtension implements Parcelable {
    public static final int EMOJI_TV = 0;
    public static final int EMOJI_YELLOW_FACE = 1;

    @Nullable
    @JSONField(name = "emotes", deserialize = false) public Map<String, Emote> emotes;

    @Nullable
    @JSONField(name = "vote_cfg") public VoteSpan.VoteCfg voteCfg;

    /**
     * Starts as EMOJI_YELLOW_FACE (1), so JSON that has no emoji_type key keeps that value;
     * EMOJI_TV is 0.
     */
    @Nullable
    @JSONField(name = "emoji_type") public int emojiType = EMOJI_YELLOW_FACE;

    @Nullable
    @JSONField(name = "lbs_cfg") public PoiInfo lbsCfg;

    @Nullable
    @JSONField(name = "lott_cfg") public String lottCfg;

    @Nullable
    @JSONField(name = "open_goods_cfg") public String openGoodsCfg;

    @Nullable
    @JSONField(name = "bottom") public PublishBottom bottom;

    public PublishExtension() {
    }

    /**
     * Reads three values in the order writeToParcel writes them; a field added to the parcel must
     * go in at the same position in both methods.
     */
    protected PublishExtension(Parcel in) {
        lottCfg = in.readString();
        voteCfg = in.readParcelable(VoteSpan.VoteCfg.class.getClassLoader());
        emojiType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lottCfg);
        dest.writeParcelable(voteCfg, flags);
        dest.writeInt(emojiType);
    }

    public static final Creator<PublishExtension> CREATOR = new Creator<PublishExtension>() {
        @Override
        public PublishExtension createFromParcel(Parcel in) {
            return new PublishExtension(in);
        }

        @Override
        public PublishExtension[] newArray(int size) {
            return new PublishExtension[size];
        }
    };
}
