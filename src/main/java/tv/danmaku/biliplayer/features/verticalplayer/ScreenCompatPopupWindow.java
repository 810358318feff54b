package tv.danmaku.biliplayer.features.verticalplayer;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;

/**
 * A player panel's popup that follows the player's screen mode: a bottom sheet (in vertical
 * full screen, or when asked for) spans the width, a side panel the height. The same window may
 * be shown again in another mode, so the shape is applied on each show.
 */
public class ScreenCompatPopupWindow extends PopupWindow {

    public enum PopOrientation {
        SIDE,
        BOTTOM
    }

    private PopOrientation orientation = PopOrientation.SIDE;

    public ScreenCompatPopupWindow(int width, int height) {
        super(width, height);
    }

    public void setPopOrientation(PopOrientation orientation) {
        this.orientation = orientation;
    }

    public void applyScreenMode(PlayerScreenMode screenMode) {
        if (PlayerScreenMode.VERTICAL_FULLSCREEN.equals(screenMode) || orientation == PopOrientation.BOTTOM) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
