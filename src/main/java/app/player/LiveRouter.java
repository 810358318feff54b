package app.player;

import android.content.Context;

import com.bilibili.lib.router.Router;

/**
 * The streaming home's ways out through the router: the real-name check (which reports back on
 * action://auth-callback), the anchor's announcement editor and the room's settings page.
 */
public class LiveRouter {

    public static void startAuth(Context context) {
        Router.getGlobal().withContext(context).withExtra("callback", "action://auth-callback").open("activity://auth/launch");
    }

    public static void startAnnounceEdit(Context context, long roomId) {
        Router.getGlobal().withContext(context).withExtra("extra_room_id", roomId).open("activity://live/live-announce-edit");
    }

    public static void openRoomSettings(Context context) {
        Router.getGlobal().withContext(context).open("https://live.bilibili.com/live/user-center/my-info/operation/room-set");
    }
}
