package app.player;

import android.content.Context;

/**
 * What a card's inline player does when it plays on free data (its event 209): it tells the user,
 * as the player's own network adapter does.
 */
public class PlayerHelper {

    public static void initialize(Context context) {
        ToastUtils.showShort(context, R.string.unicom_video_play_tips);
    }
}
