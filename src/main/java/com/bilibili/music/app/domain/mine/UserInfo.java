/*
 * Holds a user profile parsed by fastjson. Membership entries go in mvpInfos, and the helper
 * methods derive VIP status, card status and a combined download allowance from them. The class
 * and its nested classes are Serializable, so a whole instance can go through Java serialization.
 * The list starts non-null, but parsing can set it to null, so each helper checks for null first.
 */
package com.bilibili.music.app.domain.mine;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息
 */
@Keep
public class UserInfo implements Serializable {

    public long mid;
    @JSONField(name = "uName")
    public String userName = "";
    @JSONField(name = "cert_desc")
    public String certDesc = "";//认证
    @JSONField(name = "cert_type")
    public int certType = -1;//认证
    /**
     * The JSON key is spelled avater. Changing this annotation value would stop the avatar from
     * parsing.
     */
    @JSONField(name = "avater")
    public String avatar;
    @JSONField(name = "totalSongs")
    public int audioCount;
    @JSONField(name = "compilation_num")
    public int ugcMenuCount;
    @JSONField(name = "followings")
    public long fanCount;
    public boolean followed;
    @JSONField(name = "reason")
    public String recommendReason;
    public List<MVPInfo> mvpInfos = new ArrayList<>();
    public int listeningCounts;
    public int playingCounts;

    /**
     * 是否是大会员
     */
    public boolean isBigVip() {
        // Returns true only when some entry has type 2 and status 1. A type-2 entry with any other
        // status does not count. An empty or null list gives false.
        if (mvpInfos != null) {
            for (MVPInfo mvpInfo : mvpInfos) {
                if (mvpInfo.type == 2 && mvpInfo.status == 1) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 是否是会员卡
     */
    public boolean isCardVip() {
        if (mvpInfos != null) {
            for (MVPInfo mvpInfo : mvpInfos) {
                // Unlike isBigVip, this does not check status: any type-1 entry counts.
                if (mvpInfo.type == 1) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns null only when mvpInfos is null. Otherwise it returns a new Privilege of type 1 that
     * sums every type-1 privilege across all entries. For example, entries holding 2 of 10 and 3
     * of 5 give used 5 and total 15. With no type-1 privileges the result is 0 of 0.
     */
    public Privilege getDownloadPrivilege() {
        if (mvpInfos == null) {
            return null;
        }
        Privilege p = new Privilege();
        p.type = 1;
        for (MVPInfo info : mvpInfos) {
            if (info.privileges != null) {
                for (Privilege pri : info.privileges) {
                    if (pri.type == 1) {
                        p.used += pri.used;
                        p.total += pri.total;
                    }
                }
            }
        }
        return p;
    }

    /**
     * Returns the first type-1 entry, the same one isCardVip detects, or null when there is none.
     */
    public MVPInfo getCardMvpInfo() {
        if (mvpInfos != null && mvpInfos.size() > 0) {
            for (MVPInfo info : mvpInfos) {
                if (info.type == 1) {
                    return info;
                }
            }
        }
        return null;
    }

    @Keep
    public static class MVPInfo implements Serializable {

        public int type;
        public int status;
        public long expireDate;
        /**
         * Parsing can set this to null, and getDownloadPrivilege checks for that.
         */
        public List<Privilege> privileges = new ArrayList<>();
    }

    @Keep
    public static class Privilege implements Serializable {

        public int type;
        public int used;
        public int total;
    }
}
