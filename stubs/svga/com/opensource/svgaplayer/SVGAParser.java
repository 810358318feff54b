/*
 * Stand-in for the SVGA player's parser (com.opensource.svgaplayer, a renderer served only by
 * JitPack, not rebuilt here). It decodes nothing: whatever the source (an asset name, a URL or a
 * stream), it answers on the main thread, as the player does, with an animation that has no frames
 * and an empty box, so that the callers go on to show and play it.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

public class SVGAParser {
    /** The parse's answer: onComplete(videoItem) on success, onError() on failure. */
    public interface ParseCompletion {
        default void onComplete(SVGAVideoEntity videoItem) {
        }

        /** The source was already cached. */
        default void onCacheExist() {
        }

        default void onError() {
        }
    }

    /** ParseCompletion under the other name that the callers use. */
    public interface ParseCallback extends ParseCompletion {
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    /** Parses the asset of that name. */
    public void parse(String assetName, ParseCompletion callback) {
        complete(callback);
    }

    public void parse(URL url, ParseCompletion callback) {
        complete(callback);
    }

    /** Fetches the animation into the cache. */
    public void download(URL url, ParseCompletion callback) {
        parse(url, callback);
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        parse(url, callback);
    }

    /** Parses the stream, cached under cacheKey; the caller closes it. */
    public void parse(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        complete(callback);
    }

    private void complete(ParseCompletion callback) {
        mainHandler.post(() -> callback.onComplete(new SVGAVideoEntity()));
    }
}
