/*
 * Drives the overlay shown while the player is loading: a root group holding a cover image, a back
 * button, a landscape/portrait toggle and a touch overlay. bindViews finds these views inside the
 * given parent. The other methods check for null, so they do nothing before it has run. show and
 * hideAll switch the whole group and add or clear a dark tint on the toggle. lock/release and
 * unlock/onDestroy pair up to hide and restore the cover and the back button.
 */
package app.player;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.norraria.blps.xplayer.view.PlayerControls;
import com.bilibili.norraria.blps.xplayer.view.ViewState;
import com.bilibili.lib.image.ScalableImageView;

public final class PreloadingView implements PlayerControls {

    @Nullable
    private ViewGroup rootView;
    /**
     * Public and also returned by getView, so callers reach the toggle directly.
     */
    @Nullable
    public ImageView landscapePortraitToggle;
    @Nullable
    private View backButton;
    @Nullable
    private ScalableImageView coverImage;
    @Nullable
    private ViewState viewState;

    @Override
    public void bindViews(ViewGroup parent) {
        // parent must not be null, because it is dereferenced right away.
        rootView = parent;
        coverImage = (ScalableImageView) rootView.findViewById(R.id.preloading_cover);
        viewState = new ViewState();
        backButton = rootView.findViewById(R.id.back);
        landscapePortraitToggle = (ImageView) rootView.findViewById(R.id.preloading_landscape_portrait_toggle);
        if (landscapePortraitToggle != null) {
            Drawable drawable = landscapePortraitToggle.getDrawable();
            if (drawable != null) {
                // mutate gives this view its own drawable state, so the tint set in show does not
                // spread to other views sharing the same drawable.
                drawable.mutate();
            }
        }
    }

    @Override
    public void lock() {
        // lock hides the cover and release shows it again.
        if (coverImage != null) {
            coverImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLocked(boolean locked) {
        // do nothing
    }

    @Override
    public void setToggleHidden(boolean hidden) {
        if (landscapePortraitToggle != null) {
            landscapePortraitToggle.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void unlock() {
        // unlock hides the back button and onDestroy brings it back.
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void release() {
        // hideControls does nothing here, so release only makes the cover visible again.
        this.hideControls();
        if (coverImage != null) {
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        if (null != landscapePortraitToggle) {
            Drawable drawable = landscapePortraitToggle.getDrawable();
            if (drawable != null) {
                // SRC_IN paints the icon's opaque pixels dark gray; invalidate makes the toggle
                // redraw with the new tint.
                drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
                landscapePortraitToggle.invalidate();
            }
        }
    }

    @Override
    public void setProgress(int progress) {
        // do nothing
    }

    @Override
    public void dismiss() {
        // do nothing
    }

    @Override
    public void setPreloadingClickListener(final View.OnClickListener clickedListener) {
        // do nothing
    }

    @Override
    public void setBackClickListener(final View.OnClickListener clickedListener) {
        if (backButton != null) {
            backButton.setOnClickListener(clickedListener);
        }
    }

    @Override
    public void setToggleClickListener(@Nullable final View.OnClickListener clickedListener) {
        // do nothing
    }

    @Override
    public void setOverlayTouchListener(View.OnTouchListener touchListener) {
        if (rootView != null) {
            // The overlay is looked up on every call rather than stored in bindViews.
            View overlay = rootView.findViewById(R.id.preloading_overlay);
            if (overlay != null) {
                overlay.setOnTouchListener(touchListener);
            }
        }
    }

    @Override
    public void hideAll() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (null != landscapePortraitToggle) {
            Drawable drawable = landscapePortraitToggle.getDrawable();
            if (drawable != null) {
                // Removes the tint that show added.
                drawable.clearColorFilter();
            }
        }
    }

    @Override
    public void hideControls() {
        // do nothing
    }

    @Override
    public boolean isShowing() {
        // Checks only the root's own visibility flag, not whether its parents are visible.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }


    @Nullable
    @Override
    public View getView() {
        // Returns the toggle, not the root view, and is null before bindViews.
        return this.landscapePortraitToggle;
    }

    @Nullable
    @Override
    public ViewState getListener() {
        return this.viewState;
    }
}
