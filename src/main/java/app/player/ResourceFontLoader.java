/*
 * Loads font-resource typefaces and caches them by package, resource id and style. The static
 * block chooses one FontResolver by SDK level. Provider fonts go through FontsContractHelper, and
 * local font files go through that resolver. Successful loads from a request or a file are stored
 * for getCachedTypeface, while loadFromFontInfo bypasses the cache.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ResourceFontLoader {
    private static FontResolver fallbackLoader;
    private static final LruCache2<String, Typeface> typefaceCache;

    static {
        // Checks run from the highest level down. On API 24–25, when TypefaceLoaderApi24 is
        // unsupported, the API 21 descriptor-based loader is used.
        if (Build.VERSION.SDK_INT >= 28) {
            fallbackLoader = new TypefaceCompatApi28();
        } else if (Build.VERSION.SDK_INT >= 26) {
            fallbackLoader = new PanelViewModel();
        } else if (Build.VERSION.SDK_INT >= 24 && TypefaceLoaderApi24.isSupported()) {
            fallbackLoader = new TypefaceLoaderApi24();
        } else if (Build.VERSION.SDK_INT >= 21) {
            fallbackLoader = new FileDescriptorTypefaceLoader();
        } else {
            fallbackLoader = new FontResolver();
        }
        typefaceCache = new LruCache2<String, Typeface>(16);
    }

    @Nullable
    public static Typeface getCachedTypeface(@NonNull Resources resources, int id, int style) {
        String key = createCacheKey(resources, id, style);
        return typefaceCache.get(key);
    }

    private static String createCacheKey(Resources res, int id, int style) {
        // The id prints in decimal, e.g. package "p", id 0x7f0a0001, style 1 gives
        // "p-2131361793-1"; style keeps bold and regular entries apart.
        return res.getResourcePackageName(id) + "-" + id + "-" + style;
    }

    @Nullable
    public static Typeface loadFromRequest(@NonNull Context context,
            @NonNull FontProviderQuery.FontFamily familyRequest, @NonNull Resources resources,
            int id, int style, @Nullable DrawableLoader.ResultCallback resultCallback,
            @Nullable Handler handler, boolean isBlocking) {
        Typeface typeface;

        if (familyRequest instanceof FontProviderQuery.ProviderFontFamily) {
            FontProviderQuery.ProviderFontFamily providerFontFamily =
                    (FontProviderQuery.ProviderFontFamily) familyRequest;
            // A blocking call always fetches when the fetch strategy is 0; a non-blocking call
            // always fetches only when there is no callback to notify.
            final boolean isAlwaysFetch;
            if (isBlocking) {
                isAlwaysFetch = providerFontFamily.getFetchStrategy() == 0;
            } else {
                isAlwaysFetch = resultCallback == null;
            }

            // Non-blocking requests pass -1 instead of the family's timeout.
            int timeout = isBlocking ? providerFontFamily.getFetchTimeout() : -1;
            typeface = FontsContractHelper.fetchFonts(context, providerFontFamily.getProvider(), resultCallback,
                    handler, isAlwaysFetch, timeout, style);
        } else { // local font file
            typeface = fallbackLoader.createFromProviderInfo(context,
                    (FontProviderQuery.FileFontFamily) familyRequest, resources, style);

            // For local fonts the callback runs synchronously, receiving the typeface on success
            // or -3 on failure.
            if (resultCallback != null) {
                if (typeface != null) {
                    resultCallback.onResult(typeface, handler);
                } else {
                    resultCallback.onResult(-3, handler);
                }
            }
        }

        // Only non-null results are cached, so a failed load is retried on the next request.
        if (typeface != null) {
            String key = createCacheKey(resources, id, style);
            typefaceCache.put(key, typeface);
        }

        return typeface;
    }

    @Nullable
    public static Typeface loadFromFile(@NonNull Context context, @NonNull Resources res, int id,
            String path, int style) {
        Typeface typeface = fallbackLoader.createFromResource(context, res, id, path, style);

        if (typeface != null) {
            String key = createCacheKey(res, id, style);
            typefaceCache.put(key, typeface);
        }

        return typeface;
    }

    @Nullable
    public static Typeface loadFromFontInfo(@NonNull Context context,
            @Nullable CancellationSignal cancellationSignal,
            @NonNull FontsContractHelper.FontInfo[] fonts, int style) {
        return fallbackLoader.createFromFontInfo(context, cancellationSignal, fonts, style);
    }
}
