/*
 * Static helpers for the feedback screens. They store the newest feedback timestamp and the user's
 * QQ and email contact details in preferences, pass file uploads and media picking to router
 * actions, and read the app version and SIM operator. The QQ and email getters and setters share
 * the "feedback_user_info" store under separate keys, so a value written by saveQq is what
 * getSavedQq reads back.
 */
package com.bilibili.norraria.videoliveplayer.ui.userfeedback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import app.player.ErrorReporter2;

import com.bilibili.base.BiliPreferences;
import com.bilibili.base.PreferenceStore;
import com.bilibili.lib.router.Router;

public class FeedbackHelper {

    /**
     * This goes to the global BiliPreferences, not to the "feedback_user_info" store that the
     * contact helpers below use.
     */
    static void saveNewestFeedbackTime(Context context, long newestLocalTime){
        BiliPreferences.getInstance(context).putLong2("preference_newest_feedback_time", newestLocalTime);
    }

    static String getSavedQq(Context context){
        PreferenceStore preferenceStore = new PreferenceStore(context, "feedback_user_info");
        // Gives an empty string rather than null when nothing has been saved yet.
        return preferenceStore.getString2("preference_info_qq", "");
    }

    static String getSavedEmail(Context context){
        PreferenceStore preferenceStore = new PreferenceStore(context, "feedback_user_info");
        return preferenceStore.getString2("preference_info_email", "");
    }

    static void saveQq(Context context, String qq){
        PreferenceStore preferenceStore = new PreferenceStore(context, "feedback_user_info");
        preferenceStore.putString2("preference_info_qq", qq);
    }

    static void saveEmail(Context context, String email){
        PreferenceStore preferenceStore = new PreferenceStore(context, "feedback_user_info");
        preferenceStore.putString2("preference_info_email", email);
    }

    public static String uploadFeedbackFile(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_upload_feedback_file_path", path);
        // The route result is cast straight to String, so a non-String result throws
        // ClassCastException here.
        return (String) Router.getGlobal().createRoute("action://feedback/upload-feedback-file/").addExtras(bundle).execute();
    }

    static Intent pickMediaIntent() {
        // The route result is cast to Intent the same way, so any other result type throws at this
        // cast.
        return (Intent) Router.getGlobal().createRoute("action://main/picker-media-intent").execute();
    }

    static String getAppVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            ErrorReporter2.report(e);
            return "1.0";
        }
    }

    static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator;
        // Any SIM state other than ready yields an empty string without asking for the operator.
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            simOperator = "";
        } else {
            simOperator = tm.getSimOperator();
            // Empty operator values and those shorter than five characters are also blanked, so
            // callers see either "" or a value at least five characters long.
            if (android.text.TextUtils.isEmpty(simOperator) || simOperator.length() < 5) {
                simOperator = "";
            }
        }

        return simOperator;

    }
}
