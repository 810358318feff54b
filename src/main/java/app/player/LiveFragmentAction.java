package app.player;

import android.support.v4.app.Fragment;

import com.bilibili.bplus.clipvideo.ui.videos.ClipVideoFragment;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * action://clip/fragment-resolver/: the clip zone's page at the extra "index" (ClipNavigation
 * resolveClipFragment): 0 the clips of the uploaders that the user follows, 1 (the page the zone
 * opens on) the recommended ones.
 */
public class LiveFragmentAction implements Action<Fragment> {
    @Override
    public Fragment act(RouteRequest2 request) {
        int index = request.extras == null ? 1 : request.extras.getInt("index", 1);
        return index == 0 ? AttentionFragment.newInstance() : ClipVideoFragment.newInstance();
    }
}
