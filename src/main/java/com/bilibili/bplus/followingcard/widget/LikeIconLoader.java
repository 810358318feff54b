package com.bilibili.bplus.followingcard.widget;

import android.content.Context;

import com.opensource.svgaplayer.SVGAParser;

import java.net.MalformedURLException;
import java.net.URL;

import tv.danmaku.android.log.BLog;

/**
 * Fetches a card's like animation (its SVGA file) into the animation library's cache before the
 * like that plays it.
 */
public final class LikeIconLoader {

    private LikeIconLoader() {
    }

    public static void preload(Context context, String url) {
        try {
            new SVGAParser(context).download(new URL(url), new SVGAParser.ParseCompletion() {
            });
        } catch (MalformedURLException e) {
            BLog.w("LikeIconLoader", "bad like icon url " + url);
        }
    }
}
