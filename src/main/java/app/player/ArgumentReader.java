package app.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Reads a page's argument by name where a link or an opener may have put it. */
public final class ArgumentReader {

    private ArgumentReader() {
    }

    /**
     * The fragment's arguments first, then the activity's intent extras, then the query of the
     * activity's link; null when none holds the name.
     */
    public static String getArgument(String name, Activity activity, Fragment fragment) {
        String value = fragment == null ? null : read(fragment.getArguments(), name);
        Intent intent = activity == null ? null : activity.getIntent();
        if (value == null && intent != null) {
            value = read(intent.getExtras(), name);
            Uri uri = intent.getData();
            if (value == null && uri != null && uri.isHierarchical()) {
                value = uri.getQueryParameter(name);
            }
        }
        return value;
    }

    private static String read(Bundle bundle, String name) {
        Object value = bundle == null ? null : bundle.get(name);
        return value == null ? null : String.valueOf(value);
    }
}
