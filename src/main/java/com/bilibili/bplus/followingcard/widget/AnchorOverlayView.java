package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The overlay that TintSvgaContainerFrameLayout lays over an anchor view (a card's like icon) for
 * the anchor's animation to play in.
 */
public class AnchorOverlayView extends FrameLayout {
    private View anchor;

    public AnchorOverlayView(Context context) {
        super(context);
    }

    public View getAnchor() {
        return anchor;
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public int getAnchorWidth() {
        return anchor == null ? 0 : anchor.getWidth();
    }

    public int getAnchorHeight() {
        return anchor == null ? 0 : anchor.getHeight();
    }
}
