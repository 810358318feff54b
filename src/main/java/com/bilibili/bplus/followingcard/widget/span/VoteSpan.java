/*
 * Control span with a vote icon that holds an optional vote configuration. The configuration is
 * parsed from JSON with fastjson and can be passed in a Parcel. updateTag puts a zero-width space
 * in front of the new tag so a character is there for the icon.
 */
package com.bilibili.bplus.followingcard.widget.span;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.VoteExtend;

@Keep
public class VoteSpan extends BaseImageControlSpan<VoteSpan.VoteCfg> {

    @Nullable
    private VoteCfg voteCfg;

    public VoteSpan(Context context, ControlIndex controlIndex, TouchableSpan.SpanClickListener listener, CharSequence tag) {
        this(context, controlIndex, listener, tag, 0);
    }

    public VoteSpan(Context context, ControlIndex controlIndex, TouchableSpan.SpanClickListener listener, CharSequence tag, int textColor) {
        super(context, controlIndex, listener, tag, textColor);
    }

    @Override
    public void onClick(View widget) {
        // Same as ControlTextSpan: the control index goes to the listener.
        super.onClick(widget);
    }


    @Override
    protected int getImageResId() {
        return FollowingCardR.FollowingDrawable.ic_vote_span;
    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
    }

    @Nullable
    public VoteCfg getVoteCfg() {
        return voteCfg;
    }

    public void setVoteCfg(@Nullable VoteCfg voteCfg) {
        this.voteCfg = voteCfg;
    }

    @Override
    public void updateCfg(VoteCfg voteCfg) {
        setVoteCfg(voteCfg);
    }

    public void updateTag(String s){
        // The zero-width space prefix gives createPreIcon a character to cover without changing
        // the visible text.
        setTag(PRE_REPLACEMENT + s);
    }

    @Keep
    public static class VoteCfg implements Parcelable {
        public static final Creator<VoteCfg> CREATOR = new Creator<VoteCfg>() {
            @Override
            public VoteCfg createFromParcel(Parcel in) {
                return new VoteCfg(in);
            }

            @Override
            public VoteCfg[] newArray(int size) {
                return new VoteCfg[size];
            }
        };
        /**
         * JSON field vote_id.
         */
        @JSONField(name = "vote_id")
        public long voteId;
        /**
         * serialize is false, so default_text is read when parsing but left out when this object
         * is written to JSON.
         */
        @JSONField(name = "default_text" , serialize = false)
        public String defaultText;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "Info")
        public VoteExtend voteExtend;

        @Nullable
        public static VoteCfg getVoteCfg(String json){
            // The null check below also covers a JSON that has no "Info" object.
            VoteCfg voteCfg = JSONObject.parseObject(json, VoteCfg.class);
            // 用 title 作为 desc
            if (voteCfg != null && voteCfg.voteExtend != null) {
                // Copies the title of the nested extend into its desc, so desc holds the title
                // after parsing.
                voteCfg.voteExtend.setDesc(voteCfg.voteExtend.title);
            }
            return voteCfg;
        }

        public VoteCfg() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(voteId);
            dest.writeString(defaultText);
            dest.writeString(title);
            dest.writeParcelable(voteExtend, flags);
        }


        protected VoteCfg(Parcel in) {
            voteId = in.readLong();
            defaultText = in.readString();
            title = in.readString();
            // Uses the class loader of VoteExtend so the nested parcelable can be found when it is
            // read.
            voteExtend = in.readParcelable(VoteExtend.class.getClassLoader());
        }
    }
}
