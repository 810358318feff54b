/*
 * Turns a URI string carried in the request extras under uri into an Intent for a comic screen.
 * Web URIs with an http or https scheme are matched by path and query flags in buildIntentForUri;
 * other schemes are rewritten to the action scheme and opened through the global router, with
 * query parameters copied onto the result as string extras. Null is returned when nothing matches.
 * openBrowser is a separate helper that hands a URL to a browser.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.comic.BiliComicDetailsActivity;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

import java.util.Set;

public class ComicUriRouteHandler implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return resolveIntent(request);
    }

    public Intent resolveIntent(RouteRequest2 request) {
        // A null request, missing extras or an empty uri extra gives null with no routing.
        if (request == null || request.extras == null || TextUtils.isEmpty(request.extras.getString("uri"))) {
            return null;
        }

        Intent intent = null;

        Uri uri = Uri.parse(request.extras.getString("uri"));

        // A URI without a scheme, such as a relative one, also gives null.
        if (uri.getScheme() == null)
            return null;

        if ((uri.getScheme().equals("http") || uri.getScheme().equals("https"))) {
            intent = buildIntentForUri(request.context, uri);
        } else{
            if (uri.getQueryParameterNames().size() == 0) {
                // The replace maps the app's own scheme text onto the action scheme the router is
                // given; it rewrites each occurrence of that text in the string, path included.
                intent = (Intent) Router.getGlobal().withContext(request.context).open(uri.toString().replace("bilibili","action"));
            } else {
                // The part before ? is routed on its own, and the parameters are added back
                // afterwards as extras so they are not lost.
                int index = uri.toString().indexOf("?");
                String path = uri.toString().substring(0, index);
                intent = (Intent) Router.getGlobal().withContext(request.context).open(path.replace("bilibili","action"));
                if (intent != null) {
                    appendQueryExtras(intent, uri);
                }
            }
        }

        return intent;
    }

    /**
     * Copies each query parameter into the Intent as a String extra. For http or https URIs whose
     * text contains /classify it first puts int 1 under index; a query parameter also named index,
     * put later, replaces it with a String.
     */
    private static void appendQueryExtras(@NonNull Intent intent, @NonNull Uri uri) {
        if (uri.getScheme() == null)
            return;

        if ((uri.getScheme().equals("http") || uri.getScheme().equals("https"))) {
            if (uri.toString().contains("/classify")) {
                intent.putExtra("index", 1);
            }
        }

        Set<String> parameterKeys = uri.getQueryParameterNames();
        if (parameterKeys != null) {
            for (String key : parameterKeys) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
        }
    }

    public static Intent buildIntentForUri(Context context, Uri uri) {
        Intent intent = null;

        // A web URI with no path, such as a bare host, opens comic home.
        if (TextUtils.isEmpty(uri.getPath())) {
            intent = (Intent) Router.getGlobal().withContext(context).open("action://comic/home");
        } else {
            // The inreaderwv and indetailwv query flags take priority over the path prefixes
            // below.
            boolean reader = uri.getBooleanQueryParameter("inreaderwv", false);
            boolean detail = uri.getBooleanQueryParameter("indetailwv", false);
            // Reader must be tested before detail because the reader activity page also starts
            // with /activity/, which the detail branch would otherwise take.
            if (reader || uri.getPath().startsWith("/m/mc") || uri.getPath().startsWith("/activity/pokomon-reader.html")) {
                intent = (Intent) Router.getGlobal().withContext(context).open("action://comic/reader");
                if (intent != null) {
                    // The full web URI goes along as the uri extra for the opened screen.
                    intent.putExtra("uri", uri.toString());
                }
            } else if ((detail || uri.getPath().startsWith("/m/detail") || uri.getPath().startsWith("/activity/")
                    || uri.getPath().startsWith("/eden/"))) {
                intent = (Intent) Router.getGlobal().withContext(context).open("action://comic/detail");
                if (intent != null) {
                    intent.putExtra("uri", uri.toString());
                }
            } else if (uri.toString().startsWith("https://manga.example/eden/app-download.html") ||
                    uri.toString().startsWith("http://manga.example/eden/app-download.html")) {
                intent = new Intent(context, BiliComicDetailsActivity.class);
                intent.putExtra("uri", uri.toString());
            } else if (uri.getPath().startsWith("/m")) {
                intent = (Intent) Router.getGlobal().withContext(context).open("action://comic/home");
                appendQueryExtras(intent, uri);
            }
        }

        return intent;
    }

    /**
     * Opens the URL in an app that handles browsable VIEW intents. NEW_TASK lets a non-Activity
     * context start it, and a failure to start, such as no matching app, is ignored with no
     * notice.
     */
    public static void openBrowser(@NonNull Context context, String url){
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri locationUri = Uri.parse(url);
        Intent locationIntent = new Intent();
        locationIntent.setAction(Intent.ACTION_VIEW);
        locationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        locationIntent.setData(locationUri);
        locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(locationIntent);
        } catch (Exception e) {
        }
    }
}
