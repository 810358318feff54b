/*
 * Static read and write helpers over the shared BiliPreferences store for the following feed. Most
 * keys end with the current account's mid, so each logged-in account keeps its own brilliant-look
 * entity, low-user close time and topic tip flag. The video auto-play guide flag has no suffix and
 * is shared by all accounts on the device. The brilliant-look entity is stored as fastjson JSON
 * text.
 */
package com.bilibili.bplus.followingcard.constant;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.followingcard.api.entity.BrilliantLookEntity;
import com.bilibili.lib.account.BiliAccount;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FollowingPreferences {

    private static BiliPreferences getPrefs(Context context) {
        return BiliPreferences.getInstance(context);
    }

    /**
     * 获取精彩看点信息
     */
    public static BrilliantLookEntity getBrilliantLookEntity(Context context) {
        BiliPreferences preferences = BiliPreferences.getInstance(context);
        // The key is the fixed prefix followed by the mid, so mid 12345 reads
        // following_brilliant_look_entity12345, and switching accounts reads a different entry.
        String jsonStr = preferences.getString("following_brilliant_look_entity" + BiliAccount.getInstance(context).getMid(), "");
        BrilliantLookEntity brilliantLookEntity = null;
        // A missing or empty value yields a new default entity instead of null.
        if (!TextUtils.isEmpty(jsonStr)) {
            brilliantLookEntity = JSON.parseObject(jsonStr, BrilliantLookEntity.class);
        } else {
            brilliantLookEntity = new BrilliantLookEntity();
        }
        return brilliantLookEntity;
    }

    /**
     * 保存精彩看点信息
     * @param context
     * @param brilliantLookEntity
     */
    public static void saveBrilliantLookEntity(Context context, BrilliantLookEntity brilliantLookEntity) {
        BiliPreferences preferences = getPrefs(context);
        preferences.putString("following_brilliant_look_entity" + BiliAccount.getInstance(context).getMid(), JSON.toJSONString(brilliantLookEntity));
    }

    public static void saveLowUserCloseTime(Context context){
        BiliPreferences preferences = getPrefs(context);

        preferences.putLong("following_low_user_horizontal_close_time_s" + BiliAccount.getInstance(context).getMid()
               , TimeUnit.MILLISECONDS.toSeconds(new Date().getTime()));
    }

    /**
     * 获取保存的关闭时间（秒）
     * @param context
     */
    public static long getLowUserCloseTime(Context context){
        BiliPreferences preferences = getPrefs(context);

       // Returns 0 when this account never saved a close time.
       return preferences.getLong("following_low_user_horizontal_close_time_s" + BiliAccount.getInstance(context).getMid()
                , 0L);
    }
    public static void  clearTopicNewTips(Context context){
        BiliPreferences preferences = getPrefs(context);
        preferences.putBoolean("following_topic_new_tips_boolean" + BiliAccount.getInstance(context).getMid(), false);
    }

    public static boolean hasTopicNewTips(Context context){
        BiliPreferences preferences = getPrefs(context);
        // Defaults to true, so the tip counts as pending until clearTopicNewTips writes false for
        // this account.
        return preferences.getBoolean("following_topic_new_tips_boolean" + BiliAccount.getInstance(context).getMid(), true);
    }

    /**
     * 判断视频自动播放设置引导是否已经展示过
     * @param context
     * @return true: 展示过
     */
    public static boolean isVideoAutoPlayGuideShown(Context context) {
        // This key has no account suffix, so once set it applies to every account on the device.
        return getPrefs(context).getBoolean("video_auto_play_guide_show", false);
    }

    /**
     * 标记视频自动播放设置引导已经展示过了
     * @param context
     */
    public static void setVideoAutoPlayGuideShown(Context context) {
        getPrefs(context).putBoolean("video_auto_play_guide_show", true);
    }
}
