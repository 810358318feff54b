/*
 * Opens the fixed music-recommendation web page through RequestParams.openUri, then sends a click
 * report carrying fromId and toId.
 */
package com.bilibili.studio.videoeditor.bgm.bgmsearch;

import android.content.Context;

import app.player.CommonReportParams;
import app.player.RequestParams;

public class BgmSearchNavigator {

    public static void openRecommendPage(Context context, int fromId, int toId) {
        RequestParams.openUri(context, "https://member.bilibili.com/studio/annyroal/bgm-recommend");
        CommonReportParams.reportMusicRecommendClick(fromId, toId);
    }
}
