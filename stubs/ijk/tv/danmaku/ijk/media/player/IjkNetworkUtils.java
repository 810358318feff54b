/*
 * Stand-in for the app maker's media engine (tv.danmaku.ijk, a native player that is not rebuilt
 * here): the network kinds that the engine tells the app about.
 */
package tv.danmaku.ijk.media.player;

public class IjkNetworkUtils {
    public enum NetWorkType {
        NONE, WIFI, WIFI_METERED, MOBILE
    }
}
