package com.bilibili.upper.contribute.picker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.bplus.im.conversation.widget.PinchImageView;

/**
 * The picker preview's picture: pinched to zoom and dragged to move (the app's PinchImageView).
 * A drag may close the preview only where that is enabled; the preview turns it off.
 */
public class UpperPinchImageView extends PinchImageView {

    private boolean closingDrag = true;

    public UpperPinchImageView(Context context) {
        super(context);
    }

    public UpperPinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableClosingDrag(boolean enable) {
        closingDrag = enable;
    }

    public boolean isClosingDragEnabled() {
        return closingDrag;
    }
}
