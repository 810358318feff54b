/*
 * Sets each episode's alreadyShowPlayed flag from whether the player database holds an entry for
 * that episode id under the current account. markSeasonPlayed collects all episodes of a season
 * through BangumiSeasonHelper and passes them to markEpisodesPlayed. Null seasons, null lists and
 * null episodes are skipped.
 */
package com.bilibili.bangumi.player;

import android.content.Context;

import app.player.ErrorReporter2;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;

import java.util.List;

public class PlayedStateHelper {

    public static void markSeasonPlayed(Context context, BangumiUniformSeason season) {
        if (season != null) {
            markEpisodesPlayed(context, BangumiSeasonHelper.getAllEpisodes(season));
        }
    }

    public static void markEpisodesPlayed(Context context, List<BangumiUniformEpisode> episodes) {
        if (episodes != null) {
            // One helper, and so one storage instance, serves the whole loop.
            BangumiPlayerDBHelper helper = new BangumiPlayerDBHelper(context);
            // An exception ends the loop and is reported, and episodes after the failing one keep
            // their previous flag value.
            try {
                for (BangumiUniformEpisode e : episodes) {
                    if (e != null) {
                        e.alreadyShowPlayed = helper.hasEntry(e.epid);
                    }
                }
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }
    }
}
