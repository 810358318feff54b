/*
 * Models a settlement message as a tree that fastjson fills from JSON. The top level holds pk_id,
 * user_votes, punish_topic and three nested parties: initInfo, matchInfo and bestUser. All three
 * party types extend SettleUserInfo, so each also binds official_verify, vip_type, exp,
 * face_frame, vip and badge, which map to OfficialVerify, SettleUserLevelInfo, LordType and
 * FaceBadge, with MasterLevel nested inside SettleUserLevelInfo. The level getters on
 * SettleUserInfo walk that chain and return 0 when a link is null. Every class is @Keep so that
 * its bound field names stay intact.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PKSettleEntity {
    @JSONField(name = "pk_id")
    public long pkId;
    /**
     * Null when init_info is absent from the JSON; the same holds for matchInfo and bestUser.
     */
    @JSONField(name = "init_info")
    public InitInfo initInfo;
    @JSONField(name = "match_info")
    public MatchInfo matchInfo;
    @JSONField(name = "best_user")
    public BestUser bestUser;
    @JSONField(name = "user_votes")
    public int userVotes;
    @JSONField(name = "punish_topic")
    public String punishTopic;

    /**
     * Adds the initiating side's fields on top of the shared SettleUserInfo ones; InitInfo and
     * MatchInfo differ only in init_id versus match_id.
     */
    @Keep
    public static class InitInfo extends SettleUserInfo {
        @JSONField(name = "init_id")
        public long initId;
        @JSONField(name = "uid")
        public int uid;
        @JSONField(name = "uname")
        public String uname;
        @JSONField(name = "face")
        public String face;
        @JSONField(name = "votes")
        public int votes;
        @JSONField(name = "is_winner")
        public boolean isWinner;

        /**
         * Appends super.toString() so the shared fields appear nested at the end; uid is not
         * printed.
         */
        @Override
        public String toString() {
            return "InitInfo{" +
                    "initId=" + initId +
                    ", uname='" + uname + '\'' +
                    ", face='" + face + '\'' +
                    ", votes=" + votes +
                    ", isWinner=" + isWinner +
                    ", SettleUserInfo=" + super.toString() +
                    '}';
        }
    }

    @Keep
    public static class MatchInfo extends SettleUserInfo {
        @JSONField(name = "match_id")
        public long matchId;
        @JSONField(name = "uid")
        public int uid;
        @JSONField(name = "uname")
        public String uname;
        @JSONField(name = "face")
        public String face;
        @JSONField(name = "votes")
        public int votes;
        @JSONField(name = "is_winner")
        public boolean isWinner;

        /**
         * Same layout as InitInfo.toString but keyed by matchId; uid is not printed here either.
         */
        @Override
        public String toString() {
            return "MatchInfo{" +
                    "matchId=" + matchId +
                    ", uname='" + uname + '\'' +
                    ", face='" + face + '\'' +
                    ", votes=" + votes +
                    ", isWinner=" + isWinner +
                    ", SettleUserInfo=" + super.toString() +
                    '}';
        }
    }

    /**
     * Binds only uid, uname and face beyond the shared fields, with no votes or winner flag.
     */
    @Keep
    public static class BestUser extends SettleUserInfo {
        @JSONField(name = "uid")
        public int uid;
        @JSONField(name = "uname")
        public String uname;
        @JSONField(name = "face")
        public String face;

        /**
         * Unlike InitInfo and MatchInfo, this does not append super.toString(), so the shared
         * fields are absent from its text.
         */
        @Override
        public String toString() {
            return "BestUser{" +
                    "uid=" + uid +
                    ", uname='" + uname + '\'' +
                    ", face='" + face + '\'' +
                    '}';
        }
    }

    /**
     * Base type for the three parties. Its object fields are null when their keys are missing,
     * while vipType stays 0.
     */
    @Keep
    public static class SettleUserInfo {

        @JSONField(name = "official_verify")
        public OfficialVerify officialVerify;
        @JSONField(name = "vip_type")
        public int vipType;
        @JSONField(name = "exp")
        public SettleUserLevelInfo userLevelInfo;
        @JSONField(name = "face_frame")
        public String userFaceFrame;
        @JSONField(name = "vip")
        public LordType lordType;
        @JSONField(name = "badge")
        public FaceBadge faceBadge;

        /**
         * Returns the color from the exp object, or 0 when exp was absent.
         */
        public int getLevelColor() {
            return userLevelInfo != null ? userLevelInfo.color : 0;
        }

        /**
         * Needs both exp and its master_level; with exp present but master_level missing it
         * returns 0 rather than throwing.
         */
        public int getMasterLevelColor() {
            return (userLevelInfo != null && userLevelInfo.masterLevel != null)
                    ? userLevelInfo.masterLevel.color : 0;
        }

        /**
         * Returns master_level.level under the same two null checks, so a 0 can mean either level
         * 0 or missing data.
         */
        public int getUpLevelNum() {
            return (userLevelInfo != null && userLevelInfo.masterLevel != null) ? userLevelInfo.masterLevel.level : 0;
        }

        /**
         * Checks masterLevel as well as exp, so with exp {user_level: 12} and no master_level it
         * returns 0, not 12.
         */
        public int getUlLevelNum() {
            return (userLevelInfo != null && userLevelInfo.masterLevel != null) ? userLevelInfo.userLevel : 0;
        }

        /**
         * lordType and faceBadge are left out of this text.
         */
        @Override
        public String toString() {
            return "SettleUserInfo{" +
                    "officialVerify=" + officialVerify +
                    ", vipType=" + vipType +
                    ", userLevelInfo=" + userLevelInfo +
                    ", userFaceFrame=" + userFaceFrame +
                    '}';
        }
    }

    /**
     * Binds url, desc and position from the badge object; toString prints only url.
     */
    @Keep
    public static class FaceBadge {

        @JSONField(name = "url")
        public String url;
        @JSONField(name = "desc")
        public String desc;
        @JSONField(name = "position")
        public int position;

        @Override
        public String toString() {
            return "FaceBadge{" +
                    "url=" + url +
                    '}';
        }
    }

    /**
     * Maps the vip object's vip and svip ints; the two checks below count a flag as set only when
     * it equals exactly 1.
     */
    @Keep
    public static class LordType {
        @JSONField(name = "vip")
        public int vip;
        @JSONField(name = "svip")
        public int svip;

        /**
         * Any svip value other than 1, such as 0 or 2, gives false.
         */
        public boolean isYearLord() {
            return svip == 1;
        }

        /**
         * Excludes svip == 1, so the two checks are never both true: vip=1 with svip=1 gives
         * isYearLord true and isMonthLord false.
         */
        public boolean isMonthLord() {
            return vip == 1 && svip != 1;
        }

        @Override
        public String toString() {
            // Builds a JSON-like fragment by hand with quoted keys, unlike the other toString
            // methods here.
            return "\"vip\": { " +
                    "\"vip\": " + vip +
                    ", " +
                    " \"svip\": " + svip +
                    '}';
        }
    }


    /**
     * Binds type and desc of official_verify; type stays 0 when the key is absent.
     */
    @Keep
    public static class OfficialVerify {
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "desc")
        public String desc;

        @Override
        public String toString() {
            return "OfficialVerify{" +
                    "type=" + type +
                    ", desc=" + desc +
                    '}';
        }
    }

    /**
     * Holds the exp object (color, the nested master_level and user_level); the getters in
     * SettleUserInfo read these fields.
     */
    @Keep
    public static class SettleUserLevelInfo {
        @JSONField(name = "color")
        public int color;
        @JSONField(name = "master_level")
        public MasterLevel masterLevel;
        @JSONField(name = "user_level")
        public int userLevel;

        @Override
        public String toString() {
            return "SettleUserLevelInfo{" +
                    "color=" + color +
                    "masterLevel=" + masterLevel +
                    '}';
        }
    }

    /**
     * The master_level object; getUpLevelNum reads level and getMasterLevelColor reads color.
     */
    @Keep
    public static class MasterLevel {
        @JSONField(name = "level")
        public int level;
        @JSONField(name = "color")
        public int color;

        @Override
        public String toString() {
            return "MasterLevel{" +
                    "level=" + level +
                    '}';
        }
    }

    /**
     * punishTopic is not part of this text.
     */
    @Override
    public String toString() {
        return "PKSettleEntity{" +
                "pkId=" + pkId +
                ", initInfo=" + initInfo +
                ", matchInfo=" + matchInfo +
                ", bestUser=" + bestUser +
                ", userVotes=" + userVotes +
                '}';
    }
}
