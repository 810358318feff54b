package app.player;

import android.content.Context;

/** The authority of the app's file provider (the manifest's FileProvider), through which the upload shares its local video. */
public class ProviderAuthority {
    public static String getUpperProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
