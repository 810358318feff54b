package tv.danmaku.bili.router;

import android.content.Context;

import com.bilibili.lib.router.Router;

/**
 * Opens a season's page (bilibili://pgc/season/) with the extras that page reads.
 */
public final class RouterHelper {

    private RouterHelper() {
    }

    public static void openSeason(Context context, String seasonId, int intentFrom, String fromSpmid) {
        openSeason(context, seasonId, null, intentFrom, fromSpmid);
    }

    /**
     * episodeId (may be null) picks the episode that the page starts on.
     */
    public static void openSeason(Context context, String seasonId, String episodeId, int intentFrom, String fromSpmid) {
        Router.getGlobal().withContext(context)
                .withExtra("season_id", seasonId)
                .withExtra("epid", episodeId)
                .withExtra("intentFrom", intentFrom)
                .withExtra("from_spmid", fromSpmid)
                .open("bilibili://pgc/season/");
    }
}
