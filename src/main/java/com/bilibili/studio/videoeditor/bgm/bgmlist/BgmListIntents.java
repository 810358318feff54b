/*
 * Builds the Intents that open BgmListActivity for three kinds of caller, each tagging the Intent
 * with different extras; the schema variant also sends list-show reports when it builds the
 * Intent.
 */
package com.bilibili.studio.videoeditor.bgm.bgmlist;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import app.player.CommonReportParams;

import com.bilibili.studio.videoeditor.capture.data.BGMInfo;
import com.bilibili.studio.videoeditor.capture.web.CaptureSchema;

public class BgmListIntents {

    /**
     * Puts from under the shoot-params key; SINGLE_TOP with CLEAR_TOP reuses a running
     * BgmListActivity at the top of the task and drops the activities above it instead of stacking
     * a new copy.
     */
    public static Intent createIntentWithParams(Context context, String from) {
        Intent intent = new Intent(context, BgmListActivity.class);
        intent.putExtra("key_bgm_list_shoot_params", from)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent createIntentForSchema(Context context,
                                               @Nullable BGMInfo bgmInfo,
                                               @Nullable CaptureSchema schemeModel) {
        Intent intent = new Intent(context, BgmListActivity.class);
        intent.putExtra("caller", 1);

        // When bgmInfo is non-null two reports are sent: this one with 2 and the unconditional one
        // below with 1.
        if (bgmInfo != null) {
            CommonReportParams.reportShootMusicListShow(2);
        }
        // The bgm id extra is added only when the schema says its music is available; otherwise
        // the Intent carries caller alone.
        if (schemeModel != null
                && schemeModel.schemeMusicAvailable()) {
            intent.putExtra("bgm_activity_sid", schemeModel.getMissionInfo().getBgmId());
        }
        CommonReportParams.reportShootMusicListShow(1);
        return intent;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BgmListActivity.class);
        intent.putExtra("caller", 2);
        return intent;
    }
}
