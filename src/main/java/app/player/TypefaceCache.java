/*
 * Keeps each Typeface loaded from an asset path in a static map, so later calls with the same path
 * reuse the loaded font.
 */
package app.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface getTypeface(Context context, String path) {
        Typeface tf = typefaceCache.get(path);
        if (tf == null) {
            AssetManager am = context.getAssets();
            if (am == null) {
                tf = null;
            } else {
                try {
                    // createFromAsset throws a RuntimeException for an asset it cannot load. That
                    // exception is caught, so the method returns null instead of throwing.
                    tf = Typeface.createFromAsset(am, path);
                    typefaceCache.put(path, tf);
                } catch (RuntimeException e) {
                    typefaceCache.put(path, null);
                }
            }
        }
        return tf;
    }
}
