/*
 * Plain mutable holder for danmaku and subtitle display options; subtitles start disabled and
 * every other field starts at the Java default.
 */
package tv.danmaku.biliplayer.features.options;

public class PlayerOptionsConfig {
    public boolean showDanmaku;
    public boolean showSubtitle;
    public boolean showSeekBarIcon;
    public int textSize;
    public int textAlpha;
    public int textSpeed;
    public boolean subtitleEnabled = false;
}
