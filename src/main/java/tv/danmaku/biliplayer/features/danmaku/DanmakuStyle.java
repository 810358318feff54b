/*
 * Holds a danmaku's text together with its mode, text size and color defaults.
 */
package tv.danmaku.biliplayer.features.danmaku;

public class DanmakuStyle {
    public CharSequence text;
    public int mode = 1;
    public int textSize = 25;
    public int color = 16777215;
}
