/*
 * Three screen modes; LANDSCAPE is the only one that is not vertical.
 */
package tv.danmaku.biliplayer.basic.adapter;

public enum PlayerScreenMode {
    /**
     * 竖屏小窗口
     */
    VERTICAL_THUMB,

    /**
     * 横屏画面
     */
    LANDSCAPE,
    /**
     * 竖屏全屏
     */
    VERTICAL_FULLSCREEN
}
