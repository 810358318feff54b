package tv.danmaku.bili.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.commons.StringUtils;

import java.util.List;

/**
 * A video's links in the app's own form, bilibili://video/{avid}, which the router opens as the
 * video page; a link's query (the part, the start time, where it came from) goes along.
 */
public final class VideoUriUtils {

    private VideoUriUtils() {
    }

    /** A web link to a video, with its query: the video page's link carrying that query. */
    public static Intent buildVideoIntent(Context context, Uri uri, String avId) {
        Uri data = new Uri.Builder().scheme("bilibili").authority("video").appendPath(avId)
                .encodedQuery(uri.getEncodedQuery()).build();
        return new Intent(Intent.ACTION_VIEW, data).setPackage(context.getPackageName());
    }

    /** bilibili://av/{id} and an id written "av{id}" become bilibili://video/{id}; the rest is kept. */
    public static Uri normalizeVideoUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return uri;
        }
        Uri.Builder builder = uri.buildUpon().authority("video").path(null)
                .appendPath(StringUtils.removeStart(segments.get(0), "av"));
        for (String segment : segments.subList(1, segments.size())) {
            builder.appendPath(segment);
        }
        return builder.build();
    }
}
