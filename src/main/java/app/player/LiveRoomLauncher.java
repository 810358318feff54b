/*
 * Opens the live room screen through the global router, passing the room id as the extra_room_id
 * extra.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.router.Router;

public class LiveRoomLauncher {
    public LiveRoomLauncher() {
    }

    public static void openLiveRoom(Context ctx, int roomId) {
        Router.getGlobal().withContext(ctx).withExtra("extra_room_id", roomId).withRequestCode(-1).open("activity://live/live-room/");
    }
}
