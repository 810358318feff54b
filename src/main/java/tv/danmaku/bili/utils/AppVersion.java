/*
 * Holds the app's version code as a single mutable static integer.
 */
package tv.danmaku.bili.utils;

public final class AppVersion {
    public static int versionCode = 6010600;
}
