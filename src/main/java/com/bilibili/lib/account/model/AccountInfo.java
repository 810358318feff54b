package com.bilibili.lib.account.model;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The signed-in user's own account, as the account API returns it and AccountCache keeps it.
 */
public class AccountInfo {
    @JSONField(name = "mid")
    private long mid;
    @JSONField(name = "name")
    private String userName;
    @JSONField(name = "face")
    private String avatar;
    @JSONField(name = "rank")
    private int rank;
    @JSONField(name = "coins")
    private float coins;
    @JSONField(name = "sex")
    private int sex;
    @JSONField(name = "sign")
    private String signature;
    @JSONField(name = "birthday")
    private String birthday;
    @JSONField(name = "tel_status")
    private int telStatus;
    @JSONField(name = "level")
    private int level;
    @JSONField(name = "answer_status")
    private int answerStatus;
    /** 1 while the account is silenced (banned from acting). */
    @JSONField(name = "silence")
    private int silence;
    @Nullable
    @JSONField(name = "vip")
    private VipUserInfo vipInfo;
    @Nullable
    @JSONField(name = "official")
    private OfficialInfo officialInfo;
    @Nullable
    @JSONField(name = "pendant")
    private PendantInfo pendantInfo;

    public int getSilence() {
        return silence;
    }

    public void setSilence(int silence) {
        this.silence = silence;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public float getCoins() {
        return coins;
    }

    public void setCoins(float coins) {
        this.coins = coins;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getTelStatus() {
        return telStatus;
    }

    public void setTelStatus(int telStatus) {
        this.telStatus = telStatus;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(int answerStatus) {
        this.answerStatus = answerStatus;
    }

    @Nullable
    public VipUserInfo getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(@Nullable VipUserInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    @Nullable
    public OfficialInfo getOfficialInfo() {
        return officialInfo;
    }

    public void setOfficialInfo(@Nullable OfficialInfo officialInfo) {
        this.officialInfo = officialInfo;
    }

    @Nullable
    public PendantInfo getPendantInfo() {
        return pendantInfo;
    }

    public void setPendantInfo(@Nullable PendantInfo pendantInfo) {
        this.pendantInfo = pendantInfo;
    }

    /** A bound telephone makes the account verified. */
    @JSONField(serialize = false, deserialize = false)
    public boolean isMobileVerified() {
        return telStatus > 0;
    }

    /** Rank 10000 and above is a formal member; below, the account has not passed the answer test. */
    @JSONField(serialize = false, deserialize = false)
    public boolean isFormalAccount() {
        return rank >= 10000;
    }

    /** A VIP in force whose theme is the little-VIP one. */
    @JSONField(serialize = false, deserialize = false)
    public boolean isLittleVip() {
        return vipInfo != null && vipInfo.isEffectiveVip() && vipInfo.getThemeType() == 1;
    }
}
