package com.bilibili.norraria.videoliveplayer.net.beans.lottery;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A room's lotteries: each one an entrance icon with a countdown until it draws. */
@Keep
public class NorraRiaLotteryInfo {

    /**
     * One lottery (the socket's TV_START and RAFFLE_START, or a danmaku or PK lottery copied into
     * this form). mTime and mTimeWait are seconds left until it draws and until it can be joined;
     * the view model turns them into the absolute mEndSystemTime and mWaitSystemTime.
     */
    /** The lottery's sender. */
    @Keep
    public static class FromUser {
        @JSONField(name = "uname")
        public String mUname;
    }

    @Keep
    public static class Lottery {
        /** The level of a lottery copied from a danmaku lottery. */
        public static final int DANMAKU_LOTTERY_LEVEL = -10;

        @JSONField(name = "raffle_id")
        public int mRaffleId;
        @JSONField(name = "type")
        public String mType;
        @JSONField(name = "title")
        public String mTitle;
        @JSONField(name = "level")
        public int level;
        @JSONField(name = "status")
        public int mStatus;
        @JSONField(name = "asset_tips_pic")
        public String mAssetTipsPic;
        @JSONField(name = "time")
        public int mTime;
        @JSONField(name = "time_wait")
        public int mTimeWait;
        @JSONField(name = "payflow_id")
        public String mPayFlowId;
        /** The picture that the waiting dialog shows while the draw runs. */
        @JSONField(name = "asset_animation_pic")
        public String mAssetAnimationPic;
        /** Who sent it: 0 a viewer, otherwise the anchor. */
        @JSONField(name = "sender_type")
        public int mSenderType;
        @JSONField(name = "from_user")
        public FromUser mFromUser;

        @JSONField(serialize = false, deserialize = false)
        public long mEndSystemTime;
        @JSONField(serialize = false, deserialize = false)
        public long mWaitSystemTime;
        /** The danmaku lottery this one was copied from, if any. */
        @JSONField(serialize = false, deserialize = false)
        public LiveDanmakuLottery danmakuLottery;

        @JSONField(serialize = false)
        public boolean isDanmakuLottery() {
            return level == DANMAKU_LOTTERY_LEVEL;
        }

        /** Set by the room when its countdown has run out. */
        @JSONField(serialize = false, deserialize = false)
        public boolean finishCountDown;

        /** 1 while the viewer has not joined it. */
        public boolean hasNotJoined() {
            return mStatus == 1;
        }

        public boolean isPkLottery() {
            return level == NorraRiaPKLottery.PK_LOTTERY_LEVEL;
        }

        /** Seconds until the draw opens (mWaitSystemTime), 0 once open. */
        @JSONField(serialize = false, deserialize = false)
        public int getCountDownTime() {
            return (int) Math.max(0L, (mWaitSystemTime - System.currentTimeMillis()) / 1000L);
        }

        /** Seconds until the draw ends (mEndSystemTime), 0 once over. */
        @JSONField(serialize = false, deserialize = false)
        public int getAwardCountTime() {
            return (int) Math.max(0L, (mEndSystemTime - System.currentTimeMillis()) / 1000L);
        }

        /** The length of the draw, in seconds: the lottery's time less its wait. */
        @JSONField(serialize = false, deserialize = false)
        public int getTotalAwardTime() {
            return mTime - mTimeWait;
        }

        /** Neither a danmaku nor a PK lottery. */
        @JSONField(serialize = false)
        public boolean isGiftLottery() {
            return level != DANMAKU_LOTTERY_LEVEL && level != NorraRiaPKLottery.PK_LOTTERY_LEVEL;
        }
    }
}
