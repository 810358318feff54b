/*
 * Single callback a fragment implements to have the location removed.
 */
package app.player;

/**
 * 移除定位
 */

public interface LocationHideListener {
    void hideLocation();
}
