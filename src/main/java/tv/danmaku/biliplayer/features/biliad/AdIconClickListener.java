/*
 * Callback with no arguments, invoked when the player's small ad icon is clicked.
 */
package tv.danmaku.biliplayer.features.biliad;

/**
 * 小图标点击的回调
 */
public interface AdIconClickListener {
    void onAdIconClick();
}
