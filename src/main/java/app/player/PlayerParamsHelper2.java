package app.player;

import android.support.annotation.Nullable;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

/**
 * What a player's params allow: resolving and playing, switching screens, background play and
 * landscape on start. Each is false for null params.
 */
public final class PlayerParamsHelper2 {

    private PlayerParamsHelper2() {
    }

    /** A media resource is held, or the resolve params name a video (avid and cid). */
    public static boolean isResolvable(@Nullable PlayerParams params) {
        return params != null && (params.hasVideo()
                || params.videoParams.getResolveParams().isNecessaryParamsCompletly());
    }

    /** The video is resolved: its media resource is held. */
    public static boolean isValid(@Nullable PlayerParams params) {
        return params != null && params.hasVideo();
    }

    public static boolean isSupported(@Nullable PlayerParams params) {
        return params != null && params.videoParams.isSupported();
    }

    /** The user's setting to play in landscape, which the params carry as "is_auto_landscape". */
    public static boolean canAutoFullscreen(@Nullable PlayerParams params) {
        return params != null && ParamsBundle.fromParams(params).getValue("is_auto_landscape", false);
    }
}
