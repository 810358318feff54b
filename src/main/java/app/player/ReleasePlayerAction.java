package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * action://following/release_player/: Wi-Fi autoplay was switched off in the settings, so the
 * following feed's inline player stops (as the following settings page does).
 */
public class ReleasePlayerAction implements Action<Void> {

    @Override
    public Void act(RouteRequest2 request) {
        AutoPlayFragmentHolder.getInstance().stop();
        return null;
    }
}
