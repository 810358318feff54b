package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.app.comm.emoticon.model.Emote;
import com.bilibili.lib.account.model.BiliLevelInfo;
import com.bilibili.lib.account.model.OfficialVerify;
import com.bilibili.lib.account.model.VipExtraUserInfo;

import java.util.List;
import java.util.Map;

/**
 * One comment or reply of a thread, as the reply API gives it. Fields bind by their annotated JSON
 * keys.
 */
@Keep
public class BiliComment {
    /** Values of {@link #mTop}: not pinned, pinned by an admin, pinned by the uploader. */
    public static final int TOP_NONE = 0, TOP_ADMIN = 1, TOP_UPPER = 2;

    @JSONField(name = "rpid")
    public long mRpId;

    @JSONField(name = "oid")
    public long mOid;

    @JSONField(name = "type")
    public int mType;

    @JSONField(name = "mid")
    public long mMid;

    /** The thread's first-level comment this reply belongs to; 0 for a first-level comment. */
    @JSONField(name = "root")
    public long mRootId;

    /** The comment this one answers; 0 for a first-level comment. */
    @JSONField(name = "parent")
    public long mParentId;

    @JSONField(name = "dialog")
    public long mDialog;

    @JSONField(name = "floor")
    public int mFloor;

    @JSONField(name = "rcount")
    public int mReplyCount;

    @JSONField(name = "like")
    public int mRatingCount;

    /** Seconds since the epoch. */
    @JSONField(name = "ctime")
    public long mPubTimeMs;

    /** The viewer's action on it: 1 liked, 2 disliked, else none. */
    @JSONField(name = "action")
    public int isParised;

    @JSONField(name = "assist")
    public int mAssistant;

    @JSONField(name = "top")
    public int mTop;

    @JSONField(name = "show_follow")
    public boolean mShowFollow;

    @JSONField(name = "member")
    public Member mMember;

    @JSONField(name = "content")
    public Content mContent;

    @JSONField(name = "replies")
    public List<BiliComment> mReply;

    @JSONField(name = "folder")
    public BiliCommentFolder mFolder;

    @JSONField(name = "label")
    public Label mLabel;

    @JSONField(name = "up_action")
    public UpAction mUpAction;

    public boolean isRoot() {
        return mRootId == 0;
    }

    public boolean isReplyRoot() {
        return mRootId != 0 && mParentId == mRootId;
    }

    public boolean isTop() {
        return mTop != TOP_NONE;
    }

    public boolean isOpTop() {
        return mTop == TOP_ADMIN;
    }

    public boolean isUpperTop() {
        return mTop == TOP_UPPER;
    }

    public boolean isUpperLiked() {
        return mUpAction != null && mUpAction.like;
    }

    public boolean isUpperReplied() {
        return mUpAction != null && mUpAction.reply;
    }

    public boolean isFollowed() {
        return mMember != null && mMember.following == 1;
    }

    public boolean isBlocked() {
        return mMember != null && mMember.blocked == 1;
    }

    public boolean isUserFans() {
        return mMember != null && mMember.mFansDetail != null;
    }

    public boolean isUserAssistant() {
        return mAssistant == 1;
    }

    public String getNickName() {
        return mMember == null ? null : mMember.mNick;
    }

    public String getFace() {
        return mMember == null ? null : mMember.mFace;
    }

    public BiliPendant getPendant() {
        return mMember == null ? null : mMember.pendant;
    }

    public OfficialVerify getOfficialVerify() {
        return mMember == null ? null : mMember.officialVerify;
    }

    public int getCurrentLevel() {
        return mMember == null || mMember.mLevelInfo == null ? 0 : mMember.mLevelInfo.currentLevel;
    }

    public String getMsg() {
        return mContent == null ? null : mContent.mMsg;
    }

    public Map<String, Emote> getEmote() {
        return mContent == null ? null : mContent.emote;
    }

    @Keep
    public static class Member {
        @JSONField(name = "mid")
        public long mMid;

        @JSONField(name = "uname")
        public String mNick;

        @JSONField(name = "sex")
        public String mGender;

        @JSONField(name = "avatar")
        public String mFace;

        @JSONField(name = "level_info")
        public BiliLevelInfo mLevelInfo;

        @JSONField(name = "pendant")
        public BiliPendant pendant;

        @JSONField(name = "official_verify")
        public OfficialVerify officialVerify;

        @JSONField(name = "vip")
        public VipExtraUserInfo vipInfo;

        @JSONField(name = "fans_detail")
        public FansDetail mFansDetail;

        @JSONField(name = "following")
        public int following;

        @JSONField(name = "is_blocked")
        public int blocked;
    }

    @Keep
    public static class FansDetail {
        @JSONField(name = "medal_name")
        public String medalName;

        @JSONField(name = "level")
        public int mFansLevel;
    }

    @Keep
    public static class Content {
        @JSONField(name = "message")
        public String mMsg;

        @JSONField(name = "members")
        public List<Member> mMembers;

        @JSONField(name = "emote")
        public Map<String, Emote> emote;

        @JSONField(name = "topics")
        public List<String> topics;

        @JSONField(name = "vote")
        public Vote mVote;
    }

    @Keep
    public static class Vote {
        @JSONField(name = "id")
        public long id;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "cnt")
        public int cnt;
    }

    @Keep
    public static class Label {
        @JSONField(name = "text")
        public String text;

        @JSONField(name = "icon")
        public String icon;

        @JSONField(name = "jump_url")
        public String jumpUrl;

        @JSONField(name = "text_color")
        public String textColor;

        @JSONField(name = "text_color_night")
        public String textColorNight;

        @JSONField(name = "bg_color")
        public String bgColor;

        @JSONField(name = "bg_color_night")
        public String bgColorNight;
    }

    @Keep
    public static class UpAction {
        @JSONField(name = "like")
        public boolean like;

        @JSONField(name = "reply")
        public boolean reply;
    }
}
