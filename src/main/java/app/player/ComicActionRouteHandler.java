/*
 * Router action that maps three exact comic action URIs, detail, reader and home, to an Intent for
 * the matching activity and returns it without starting it. Any other URI gives null.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.comic.BiliComicDetailsActivity;
import com.bilibili.comic.BiliComicHomeActivity;
import com.bilibili.comic.BiliComicReaderActivity;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class ComicActionRouteHandler implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return resolveIntent(request);
    }

    public Intent resolveIntent(RouteRequest2 request) {
        Uri uri = request.uri;
        Intent intent = null;
        // Compared against the whole URI string, so an added query or trailing slash makes every
        // match fail and null is returned.
        if (uri.toString().equals("action://comic/detail")) {
            intent = new Intent(request.context, BiliComicDetailsActivity.class);
        } else if (uri.toString().equals("action://comic/reader")) {
            intent = new Intent(request.context, BiliComicReaderActivity.class);
        } else if(uri.toString().equals("action://comic/home")){
            intent = new Intent(request.context, BiliComicHomeActivity.class);
        }

        if (intent != null) {
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as the application context.
            if (!(request.context instanceof Activity)){
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        return intent;
    }
}
