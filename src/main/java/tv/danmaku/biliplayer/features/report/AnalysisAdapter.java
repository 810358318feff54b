package tv.danmaku.biliplayer.features.report;

import android.support.annotation.NonNull;

import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

/**
 * The playback analysis slot of the player factories' adapter lists; the player's reports go out
 * through {@link ReportAdapter} and {@link ReportV2Adapter}, so it adds no callbacks of its own.
 */
public class AnalysisAdapter extends PlayerAdapter {

    public AnalysisAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }
}
