/*
 * Copies user and danmaku settings from network response beans into LiveSettingsUtils preferences,
 * and resets them to defaults. Every method returns without writing when the context is null;
 * other nulls either stop the whole save or skip one field, as noted per method. Writes go through
 * LiveSettingsUtils setters, so their rules apply, such as setUserLevel ignoring a negative level
 * or a non-positive color.
 */
package com.bilibili.bililive.videoliveplayer.ui.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBarrageSetting;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserExtraInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserSeed;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveRoomUserInfo;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveUserRoomProperty;

public class UserInfoPersister {

    public static void saveUserSeed(Context context, NorraRiaUserSeed userseed){
        if(context == null || userseed == null){
            return;
        }
        // VIP flags are stored as raw ints; LiveSettingsUtils treats only 1 as true.
        LiveSettingsUtils.setVipMonth(context, userseed.mMonthVip);
        LiveSettingsUtils.setVipYear(context, userseed.mYearVip);
        LiveSettingsUtils.setVipNoticeOpen(context, userseed.mVipMsgViewStatus);
        // A null medal leaves the previously stored medal in place rather than clearing it.
        if(userseed.mMedal != null){
            LiveSettingsUtils.setMedal(context, userseed.mMedal.toString());
        }
        LiveSettingsUtils.setUserLevel(context, userseed.mUserLevel, userseed.mLevelColor);
        if(userseed.mTitle != null){
            // Only the id and activity are copied into a fresh Title before its toString form is
            // stored.
            NorraRiaUserSeed.Title title = new NorraRiaUserSeed.Title();
            title.mTitleId = userseed.mTitle.mTitleId;
            title.mActivity = userseed.mTitle.mActivity;
            LiveSettingsUtils.setTitle(context, title.toString());
        }
    }

    public static void saveRoomUserInfo(Context context, @NonNull BiliLiveRoomUserInfo roomUserInfo) {
        // Any one of these three missing skips the whole save; medal and title are optional below.
        if (context == null || roomUserInfo.vipInfo == null || roomUserInfo.extraConfig == null || roomUserInfo.userLevel == null) {
            return;
        }

        LiveSettingsUtils.setVipMonth(context, roomUserInfo.vipInfo.vip);
        LiveSettingsUtils.setVipYear(context, roomUserInfo.vipInfo.svip);
        // The boolean maps to 1 or 0 to share the int key that saveUserSeed writes.
        LiveSettingsUtils.setVipNoticeOpen(context, roomUserInfo.extraConfig.showVipBroadCast ? 1 : 0);
        if (roomUserInfo.medal != null && roomUserInfo.medal.curWeared != null) {
            LiveSettingsUtils.setMedal(context, roomUserInfo.medal.curWeared.toString());
        }
        LiveSettingsUtils.setUserLevel(context, roomUserInfo.userLevel.level, roomUserInfo.userLevel.color);
        if(roomUserInfo.title != null){
            NorraRiaUserSeed.Title title = new NorraRiaUserSeed.Title();
            title.mTitleId = roomUserInfo.title.title;
            title.mActivity = roomUserInfo.title.activity;
            LiveSettingsUtils.setTitle(context, title.toString());

        }
    }

    public static void resetUserInfo(Context context){
        if(context == null){
            return;
        }
        LiveSettingsUtils.setVipMonth(context,0);
        LiveSettingsUtils.setVipYear(context,0);
        // Level 0 with this positive color passes the check in setUserLevel, so the pair is really
        // written.
        LiveSettingsUtils.setUserLevel(context, 0, 0x00FFD4CD);
        // Null values remove the medal and title keys, so their getters return null; the notice
        // flag, name color and bubble level are left as they are.
        LiveSettingsUtils.setMedal(context,null);
        LiveSettingsUtils.setTitle(context,null);
    }

    public static void saveBarrageSetting(Context context, NorraRiaBarrageSetting barrageSetting){
        if(barrageSetting == null || context == null){
            return;
        }
        // setDanmuColor forces full alpha onto mMsgColor before storing.
        LiveSettingsUtils.setDanmuColor(context, barrageSetting.mMsgColor);
        LiveSettingsUtils.setDanmuLength(context, barrageSetting.mMsgLength);
        LiveSettingsUtils.setDanmuMode(context, barrageSetting.mMsgMode);
    }

    public static void saveRoomProperty(Context context, @NonNull BiliLiveUserRoomProperty roomProperty){
        // roomProperty itself must not be null; a missing danmu block skips every write, including
        // name color and bubble.
        if(roomProperty.danmu == null || context == null){
            return;
        }
        LiveSettingsUtils.setDanmuColor(context, roomProperty.danmu.color);
        LiveSettingsUtils.setDanmuLength(context, roomProperty.danmu.length);
        LiveSettingsUtils.setDanmuMode(context, roomProperty.danmu.mode);
        LiveSettingsUtils.setUserNameColor(context, roomProperty.uNameColor);
        LiveSettingsUtils.setBubbleLevel(context, roomProperty.bubble);
    }

    public static void resetBarrageSetting(Context context){
        if(context == null){
            return;
        }
        // Writes the same values the getters return for unset keys: color 0x00ffffff, length 20,
        // mode 1.
        LiveSettingsUtils.setDanmuColor(context, 0x00ffffff);
        LiveSettingsUtils.setDanmuLength(context, 20);
        LiveSettingsUtils.setDanmuMode(context, 1);
    }

    public static void resetDanmuDefaults(Context context) {
        if(context == null){
            return;
        }
        LiveSettingsUtils.setDanmuColor(context, 0x00ffffff);
        LiveSettingsUtils.setDanmuLength(context, 20);
        LiveSettingsUtils.setDanmuMode(context, 1);
        // Stores an empty string, not null, so getUserNameColor returns "" afterwards.
        LiveSettingsUtils.setUserNameColor(context, "");
        LiveSettingsUtils.setBubbleLevel(context, 0);
    }

    public static void saveUserExtraInfo(Context context, NorraRiaUserExtraInfo userExtraInfo){
        if(context == null){
            return;
        }
        // A null bean clears name color and bubble level instead of leaving them unchanged.
        if(userExtraInfo == null){
            LiveSettingsUtils.setUserNameColor(context, "");
            LiveSettingsUtils.setBubbleLevel(context, 0);
        }
        else{
            LiveSettingsUtils.setUserNameColor(context, userExtraInfo.mUnameColor);
            LiveSettingsUtils.setBubbleLevel(context, userExtraInfo.bubble);
        }
    }

    public static void saveGuardDanmuLevel(Context context, int level){
        if(context == null){
            return;
        }
        // No range check is made; any int is stored.
        LiveSettingsUtils.setGuardDanmuLevel(context, level);
    }
}
