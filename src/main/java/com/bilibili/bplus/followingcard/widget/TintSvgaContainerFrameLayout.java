/*
 * Plays SVGA animations in fixed-size overlay views placed over anchor views inside this frame.
 * showSvga creates an AnchorOverlayView for the anchor and hosts an SvgaAnimationFragment in it
 * through the given FragmentManager. It returns a callback that ends playback early. anchorRects
 * holds each live overlay with its layout rectangle: onMeasure sizes every overlay exactly, and
 * onLayout centres it over its anchor with its bottom offsetY below the anchor's bottom. An
 * overlay is removed through post when its animation finishes or fails to load.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;

import app.player.DensityUtils8;
import app.player.IdGenerator;
import app.player.SvgaAnimationFragment;
import app.player.SvgaAnimationFragment.SvgaAnimationListener;

import com.bilibili.magicasakura.widgets.TintFrameLayout;

import java.util.HashMap;
import java.util.Map;

public class TintSvgaContainerFrameLayout extends TintFrameLayout {

    public interface DismissCallback {
        void dismiss();
    }

    /**
     * Wraps the caller's listener so that finishing or failing to load also removes the overlay.
     * After either event it drops the caller's listener, so later events are not forwarded.
     */
    private class SvgaAnimationCallback implements SvgaAnimationListener {
        private AnchorOverlayView anchor;
        private SvgaAnimationListener callback;

        SvgaAnimationCallback(AnchorOverlayView anchor, SvgaAnimationListener callback) {
            this.anchor = anchor;
            this.callback = callback;
        }

        @Override
        public void onLoadFailed() {
            if (this.callback != null) {
                this.callback.onLoadFailed();
            }
            this.callback = null;
            TintSvgaContainerFrameLayout.this.removeAnchor(this.anchor);
        }

        @Override
        public void onPlayCancelled() {
            // Cancellation is forwarded, but the overlay and the listener are kept.
            if (this.callback != null) {
                this.callback.onPlayCancelled();
            }
        }

        @Override
        public void onPlayFinished() {
            if (this.callback != null) {
                this.callback.onPlayFinished();
            }
            this.callback = null;
            TintSvgaContainerFrameLayout.this.removeAnchor(this.anchor);
        }
    }

    /**
     * Maps each overlay to the rectangle from its last layout pass. onLayout updates the Rect in
     * place.
     */
    private Map<AnchorOverlayView, Rect> anchorRects = new HashMap<>();
    private int offsetY;
    private int popupHeight;
    private int popupWidth;

    public TintSvgaContainerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Popup width, popup height and the vertical offset are computed once here, and onMeasure
        // and onLayout use them.
        this.popupWidth = (int) DensityUtils8.scaleByDensity(context, 120.0f);
        this.popupHeight = (int) DensityUtils8.scaleByDensity(context, 180.0f);
        this.offsetY = (int) DensityUtils8.scaleByDensity(context, 29.0f);
        // When sizing itself, the FrameLayout only measures children that are not GONE.
        setMeasureAllChildren(false);
    }

    private AnchorOverlayView addAnchor(View anchorView) {
        AnchorOverlayView anchor = null;
        if (!this.anchorRects.containsKey(anchorView)) {
            anchor = new AnchorOverlayView(getContext());
            // A fresh id lets the fragment transaction in showSvga use this overlay as its
            // container.
            anchor.setId(IdGenerator.nextId());
            anchor.setAnchor(anchorView);
            this.anchorRects.put(anchor, new Rect());
            addView(anchor);
            anchor.bringToFront();
        }
        // Layout is requested even when no overlay was added, so existing overlays are
        // repositioned.
        requestLayout();
        return anchor;
    }

    private void removeAnchor(AnchorOverlayView anchor) {
        // Deferred through post, so the map and the child list change on a later pass of the
        // message loop rather than inside the listener call.
        post(() -> {
            anchorRects.remove(anchor);
            removeView(anchor);
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the FrameLayout's own measure, each overlay is measured again at exactly the popup
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (Map.Entry<AnchorOverlayView, Rect> entry : this.anchorRects.entrySet()) {
            AnchorOverlayView key = entry.getKey();
            if (key != null) {
                key.measure(MeasureSpec.makeMeasureSpec(this.popupWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(this.popupHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // After the normal layout, each overlay is moved to its computed rectangle.
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<AnchorOverlayView, Rect> entry : this.anchorRects.entrySet()) {
            AnchorOverlayView key = entry.getKey();
            if (key != null) {
                int leftP = getLeftOffset(key.getAnchor());
                int topP = getTopOffset(key.getAnchor());
                Rect value = entry.getValue();
                // Example with anchor left 100, anchor width 40 and popupWidth 360: left = 100 +
                // 20 − 180 = −60 and right = 300. With anchor top 500, anchor height 40, offsetY
                // 87 and popupHeight 540: bottom = 627 and top = 87.
                value.left = (leftP + (key.getAnchorWidth() / 2)) - (this.popupWidth / 2);
                value.right = value.left + this.popupWidth;
                value.bottom = (key.getAnchorHeight() + topP) + this.offsetY;
                value.top = value.bottom - this.popupHeight;
                key.layout(value.left, value.top, value.right, value.bottom);
            }
        }
    }

    /**
     * Adds the anchor's top and each ancestor's top until the direct child of this layout, giving
     * the anchor's top in this layout's coordinates. Scroll offsets are not included.
     */
    private int getTopOffset(View anchor) {
        if (anchor == null) {
            return 0;
        }
        int offset = anchor.getTop();
        if (anchor.getParent() != this) {
            View lastParent = anchor;
            do {
                View current = (View) lastParent.getParent();
                offset += current.getTop();
                lastParent = current;
            } while (lastParent.getParent() != null && lastParent.getParent() != this);
        }
        return offset;
    }

    /**
     * Same walk as getTopOffset, for the horizontal position.
     */
    private int getLeftOffset(View anchor) {
        if (anchor == null) {
            return 0;
        }
        int offset = anchor.getLeft();
        if (anchor.getParent() != this) {
            View lastParent = anchor;
            do {
                View current = (View) lastParent.getParent();
                offset += current.getLeft();
                lastParent = current;
            } while (lastParent.getParent() != null && lastParent.getParent() != this);
        }
        return offset;
    }

    /**
     * Runs measure and layout again, recomputing overlay positions from the anchors' current
     * places.
     */
    public void relayout() {
        requestLayout();
    }

    public DismissCallback showSvga(View anchorView, FragmentManager fm, String url, SvgaAnimationListener listener) {
        // Returns null without showing anything, so callers must handle a null DismissCallback.
        if (anchorView == null || fm == null) {
            return null;
        }
        AnchorOverlayView anchor = addAnchor(anchorView);
        SvgaAnimationFragment fragment = new SvgaAnimationFragment();
        Bundle args = new Bundle();
        // The animation URL reaches the fragment only through this argument key.
        args.putString("KEY_SVGA_ANIMATION_URL", url);
        fragment.setArguments(args);
        SvgaAnimationCallback callback = new SvgaAnimationCallback(anchor, listener);
        fragment.setListener(callback);
        // Runs synchronously, so the fragment is attached when showSvga returns, even after state
        // has been saved.
        fm.beginTransaction()
                .replace(anchor.getId(), fragment)
                .commitNowAllowingStateLoss();
        // Removes the fragment if it is still added, then runs the wrapper's onPlayFinished, which
        // notifies the caller and removes the overlay. If playback already ended on its own, the
        // wrapper has cleared the caller's listener, so the caller is not notified twice.
        return () -> {
            if (fragment.isAdded()) {
                fm.beginTransaction()
                        .remove(fragment)
                        .commitNowAllowingStateLoss();
                callback.onPlayFinished();
            }
        };
    }
}
