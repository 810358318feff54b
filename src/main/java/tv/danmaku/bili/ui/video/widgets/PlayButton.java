/*
 * Keeps a paired view's visibility in step with this image button. setTargetView copies the
 * button's current visibility once, and the show and hide methods set both views to VISIBLE or
 * GONE before running an optional callback.
 */
package tv.danmaku.bili.ui.video.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bilibili.magicasakura.widgets.TintImageView;

public class PlayButton extends TintImageView {
    private View targetView;

    public PlayButton(Context context) {
        super(context);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTargetView(View view) {
        targetView = view;
        // setTargetView must be called before any show or hide method, because those use
        // targetView directly.
        targetView.setVisibility(getVisibility());
    }

    public void showWithCallback(Runnable callback) {
        setVisibility(VISIBLE);
        targetView.setVisibility(VISIBLE);
        if (callback != null) {
            callback.run();
        }
    }

    public void hide() {
        hideWithCallback(null);
    }

    public void hideWithCallback(Runnable callback) {
        setVisibility(GONE);
        targetView.setVisibility(GONE);
        if (callback != null) {
            callback.run();
        }
    }
}
