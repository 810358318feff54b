package app.player;

import android.content.Intent;

import com.bilibili.bplus.clipvideo.ui.videos.ClipVideoActivity;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/** action://clip/clipvideo: the intent that opens the clip zone (its lists in tabs). */
public class ClipVideoIntentAction implements Action<Intent> {
    @Override
    public Intent act(RouteRequest2 request) {
        return new Intent(request.context, ClipVideoActivity.class);
    }
}
