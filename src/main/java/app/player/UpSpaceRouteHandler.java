/*
 * Answers a route by building an UPSpaceFragment for the long stored under the key mid in the
 * request extras, or returns null when the request or its extras are null.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.music.app.ui.upspace.UPSpaceFragment;

public class UpSpaceRouteHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        UPSpaceFragment fragment = createFragment(request);
        return fragment;
    }

    public UPSpaceFragment createFragment(RouteRequest2 request) {
        if (request == null || request.extras == null) {
            return null;
        }
        return UPSpaceFragment.newInstance(request.extras.getLong("mid"));
    }
}
