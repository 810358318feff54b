/*
 * Builds explicit intents for AuthorSpaceActivity, each carrying the user id under the 'mid'
 * extra. Depending on the method, the intent also gets a name, a source, a default-tab string or a
 * data URI. A separate lookup maps numeric tab codes to tab name strings.
 */
package tv.danmaku.bili.ui.author;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

public final class AuthorSpaceIntents {
    /**
     * Codes 1 to 14 map to names, for example 8 gives 'contribute_av'. Any other code, including 0
     * and negatives, returns null.
     */
    public static String getSpaceTabName(int defaultTab) {
        switch (defaultTab) {
            case 1:
                return "main";
            case 2:
                return "dynamic";
            case 3:
                return "contribute";
            case 4:
                return "favorite";
            case 5:
                return "bangumi";
            case 6:
                return "shop";
            case 7:
                return "contribute_all";
            case 8:
                return "contribute_av";
            case 9:
                return "contribute_ugc_season";
            case 10:
                return "contribute_article";
            case 11:
                return "contribute_audio";
            case 12:
                return "contribute_comic";
            case 13:
                return "contribute_clip";
            case 14:
                return "contribute_album";
        }
        return null;
    }

    @NonNull
    public static Intent createSpaceIntent(Context context, long mid) {
        Intent intent = new Intent(context, AuthorSpaceActivity.class);
        intent.putExtra("mid", mid);
        return intent;
    }

    public static Intent createSpaceIntentWithTab(Context context, long mid, String name, String defaultTab) {
        // Passes 0 as 'from' so the extras match those of createSpaceIntentFull.
        return createSpaceIntentFull(context, mid, name, 0, defaultTab);
    }

    /**
     * All four extras are always put. A null name or defaultTab is stored as it is.
     */
    public static Intent createSpaceIntentFull(Context context, long mid, String name, int from, String defaultTab) {
        Intent intent = new Intent(context, AuthorSpaceActivity.class);
        intent.putExtra("mid", mid);
        intent.putExtra("name", name);
        intent.putExtra("from", from);
        intent.putExtra("defaultTab", defaultTab);
        return intent;
    }

    /**
     * Carries only 'mid' and the data URI, with no name, source or tab extras.
     */
    public static Intent createSpaceIntentUri(Context context, long mid, Uri uri) {
        Intent intent = new Intent(context, AuthorSpaceActivity.class);
        intent.putExtra("mid", mid);
        intent.setData(uri);
        return intent;
    }
}
