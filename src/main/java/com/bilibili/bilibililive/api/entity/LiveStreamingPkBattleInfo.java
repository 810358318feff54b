/*
 * Holds one PK battle as fastjson reads it from JSON: battle-wide status, timing and vote
 * settings, plus one nested BattleInfo for the initiating room and one for the matched room. The
 * outer hasNotChange compares only the vote settings and then hands each room to
 * BattleInfo.hasNotChange, so a caller can tell whether two snapshots differ in the fields
 * checked. @Keep stops code shrinking from stripping or renaming these classes, which the JSON
 * mapping relies on.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.commons.ObjectUtils;
import com.bilibili.norraria.pkwidget.view.terminatetask.bean.BattleTerminateWin;

/**
 * pk 的整个信息Bean
 */
@Keep
public class LiveStreamingPkBattleInfo {

    /**
     * Neither hasNotChange method compares this id, the status codes, any of the time fields or
     * pkBattleValueName. Two snapshots that differ only in these count as unchanged.
     */
    @JSONField(name = "pk_id")
    public long pkId;
    @JSONField(name = "status")
    public int pkStatus;
    @JSONField(name = "match_status")
    public int pkMatchStatus;
    /**
     * 最大匹配时间
     */
    @JSONField(name = "match_max_time")
    public long matchMaxTime;
    /**
     * 匹配结束时间
     */
    @JSONField(name = "match_end_time")
    public long matchEedTime;
    /**
     * 赛前准备
     */
    @JSONField(name = "pk_pre_time")
    public long pkPreTime;
    /**
     * 正式开始时间
     */
    @JSONField(name = "pk_start_time")
    public long pkStartTime;
    /**
     * pk 结束时间
     */
    @JSONField(name = "pk_end_time")
    public long pkEndTime;
    /**
     * 惩罚结束时间
     */
    @JSONField(name = "pk_frozen_time")
    public long pkFrozenTime;
    /**
     * 服务器时间戳
     */
    @JSONField(name = "timestamp")
    public long currentTimesTamp;
    /**
     * PK对战中 礼物的名字
     */
    @JSONField(name = "pk_votes_name")
    public String pkBattleValueName = "";
    /**
     * 发起方的pk信息
     */
    @JSONField(name = "init_info")
    public BattleInfo initiateRoomInfo;

    /**
     * 匹配到的pk信息
     */
    @JSONField(name = "match_info")
    public BattleInfo matchRoomInfo;
    /**
     * 每票增加的值
     */
    @JSONField(name = "pk_votes_add")
    public Float pkVotesAdd;
    /**
     * pk对战类型
     */
    @JSONField(name = "pk_votes_type")
    public int pkVotesType;



    /**
     * Lists every field in declaration order. The nested room infos print through their own
     * toString, and a null one prints as "null".
     */
    @Override
    public String toString() {
        return "LiveStreamingPkBattleInfo{" +
                "pkId=" + pkId +
                ", pkStatus=" + pkStatus +
                ", pkMatchStatus=" + pkMatchStatus +
                ", matchMaxTime=" + matchMaxTime +
                ", matchEedTime=" + matchEedTime +
                ", pkPreTime=" + pkPreTime +
                ", pkStartTime=" + pkStartTime +
                ", pkEndTime=" + pkEndTime +
                ", pkFrozenTime=" + pkFrozenTime +
                ", currentTimesTamp=" + currentTimesTamp +
                ", pkBattleValueName='" + pkBattleValueName + '\'' +
                ", initiateRoomInfo=" + initiateRoomInfo +
                ", matchRoomInfo=" + matchRoomInfo +
                ", pkVotesAdd=" + pkVotesAdd +
                ", pkVotesType=" + pkVotesType +
                '}';
    }

    /**
     * Returns true, meaning unchanged, when infoSecond is null or when either object lacks
     * initiateRoomInfo or matchRoomInfo. Otherwise it returns true only if vote type, per-vote
     * increment and both room comparisons all match. Example: identical rooms but pkVotesType 1
     * against 2 gives false.
     */
    public boolean hasNotChange(LiveStreamingPkBattleInfo infoSecond){
        // The null checks must stay first so they short-circuit before the equals calls. Past
        // them, a null pkVotesAdd on both objects counts as equal.
        return infoSecond==null ||
            initiateRoomInfo==null || infoSecond.initiateRoomInfo==null || matchRoomInfo==null || infoSecond.matchRoomInfo==null ||
            ((infoSecond.pkVotesType == pkVotesType)
            && ObjectUtils.equals(pkVotesAdd, infoSecond.pkVotesAdd)
            && initiateRoomInfo.hasNotChange(infoSecond.initiateRoomInfo)
            && matchRoomInfo.hasNotChange(infoSecond.matchRoomInfo));

    }

    /**
     * One room's side of the battle: room and user identity, vote count, hit and resist states,
     * and the win task shown at the end. roomId and uid are boxed Long, so they stay null when the
     * JSON omits them.
     */
    @Keep
    public static class BattleInfo {
        /**
         * hasNotChange compares this and uid with equals, not ==. Two separate Long boxes holding
         * the same value therefore still match.
         */
        @JSONField(name = "room_id")
        public Long roomId;
        @JSONField(name = "uid")
        public Long uid;
        /**
         * 用户名
         */
        @JSONField(name = "uname")
        public String userName = "";
        /**
         * 用户头像
         */
        @JSONField(name = "face")
        public String userPic = "";
        /**
         * 投票数量
         */
        @JSONField(name = "votes")
        public long votes;

        /**
         * 是否能暴击对方
         */
        @JSONField(name = "final_hit_status")
        public int canFinalHit;
        /**
         * 惩罚类型
         */
        @JSONField(name = "winner_type")
        public int winnerType;
        /**
         * 最佳用户的用户名
         */
        @JSONField(name = "best_uname")
        public String bestUserName;
        /**
         * 抗暴状态
         */
        @JSONField(name = "resist_crit_status")
        public int resistCritStatus;
        /**
         * 可以抗暴的次数
         */
        @JSONField(name = "resist_crit_num")
        public String resistCritNum;
        /**
         * 结束时的获胜任务信息
         */
        @JSONField(name = "end_win_task")
        public BattleTerminateWin endWinTask;


        /**
         * Quotes the four string fields and prints endWinTask through its own toString.
         */
        @Override
        public String toString() {
            return "BattleInfo{" +
                    "roomId=" + roomId +
                    ", uid=" + uid +
                    ", userName='" + userName + '\'' +
                    ", userPic='" + userPic + '\'' +
                    ", votes=" + votes +
                    ", canFinalHit=" + canFinalHit +
                    ", winnerType=" + winnerType +
                    ", bestUserName='" + bestUserName + '\'' +
                    ", resistCritStatus=" + resistCritStatus +
                    ", resistCritNum='" + resistCritNum + '\'' +
                    ", endWinTask=" + endWinTask +
                    '}';
        }

        /**
         * A null argument counts as unchanged. userPic and endWinTask are not compared. roomId and
         * uid on this object must be non-null; the string fields may be null, and a
         * JSON null replaces the "" defaults.
         */
        public boolean hasNotChange(BattleInfo infoSecond){
            // Every listed field must match: the ids through equals, the count and state codes
            // through ==, and the three strings through TextUtils.equals, which treats two nulls
            // as equal. Example: votes 120 against 121, with all else equal, gives false.
            return infoSecond==null ||
                (roomId.equals(infoSecond.roomId)
                && uid.equals(infoSecond.uid)
                && votes == infoSecond.votes
                && canFinalHit == infoSecond.canFinalHit
                && winnerType ==infoSecond.winnerType
                && resistCritStatus == infoSecond.resistCritStatus
                && TextUtils.equals(resistCritNum, infoSecond.resistCritNum)
                && TextUtils.equals(userName, infoSecond.userName)
                && TextUtils.equals(bestUserName, infoSecond.bestUserName));
        }
    }
}
