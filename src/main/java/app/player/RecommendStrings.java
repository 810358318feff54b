/*
 * Picks string resources for recommendation text from an item count. A count of 20 or more selects
 * the voice variants, and anything lower selects the song variants. For example, 25 gives the
 * voice head text, while 12 or 3 gives the song head text.
 */
package app.player;

import android.support.annotation.StringRes;

public final class RecommendStrings {
    @StringRes
    public static int recommendMoreTextRes(int count) {
        if (count >= 20) {
            return R.string.music_recommend_more_voice;
        }
        return count >= 10 ? R.string.music_recommend_more_song : R.string.music_recommend_more_song;
    }

    @StringRes
    public static int recommendHeadTextRes(int count) {
        if (count >= 20) {
            return R.string.music_recommend_voice_head;
        }
        return count >= 10 ? R.string.music_recommend_song_head : R.string.music_recommend_song_head;
    }
}
