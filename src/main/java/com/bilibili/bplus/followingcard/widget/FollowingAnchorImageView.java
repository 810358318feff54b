/*
 * Image view whose alpha follows the theme on tint, at 0.7 in the light theme and 1 otherwise. It
 * does this only once an image has been set through setImageURI or setImageResource. It also
 * offers a listener that fires once when the view is detached from its window.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import app.player.ThemePreferences;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.Tintable;

public class FollowingAnchorImageView extends StaticImageView implements Tintable {

    /**
     * Set by either image setter; until then tint changes nothing.
     */
    private boolean imageSet = false;

    private DetachListener detachListener;

    public FollowingAnchorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDetachFromWindowListener(DetachListener listener) {
        this.detachListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (detachListener != null) {
            detachListener.onDetach();
            // Cleared after firing, so each registered listener is called at most once.
            detachListener = null;
        }
    }

    @Override
    public void setImageURI(@Nullable Uri uri) {
        imageSet = true;
        super.setImageURI(uri);
    }

    @Override
    public void setImageResource(int resId) {
        imageSet = true;
        super.setImageResource(resId);
    }

    @Override
    public void tint() {
        if (!imageSet) {
            return;
        }

        if (ThemePreferences.isLightTheme(getContext())) {
            // Comparing first avoids calling setAlpha when the value is already right.
            if (getAlpha() != 0.7f) {
                setAlpha(0.7f);
            }
        } else {
            if (getAlpha() != 1f) {
                setAlpha(1f);
            }
        }
    }

    public interface DetachListener {
        void onDetach();
    }
}
