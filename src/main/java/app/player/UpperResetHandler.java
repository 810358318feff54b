/*
 * Router action that releases the upload task manager and resets the videoup UploadManager, both
 * obtained from the request's application context, and then returns null.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class UpperResetHandler implements Action {
    @Override
    public Object act(RouteRequest2 joiner) {
        return resetUpperState(joiner);
    }

    public Void resetUpperState(RouteRequest2 request) {
        UploadTaskManager.getInstance(request.context.getApplicationContext()).release();
        com.bilibili.upper.videoup.UploadManager.getInstance(request.context.getApplicationContext()).reset();
        return null;
    }
}
