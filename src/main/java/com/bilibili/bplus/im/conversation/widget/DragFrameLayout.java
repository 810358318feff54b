package com.bilibili.bplus.im.conversation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The stack of pushed cards (mireren.MireRenView) over a conversation: a card that is opened or
 * dismissed leaves the stack.
 */
public class DragFrameLayout extends FrameLayout {

    public DragFrameLayout(Context context) {
        super(context);
    }

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes the card at this index off the stack; an index outside it changes nothing. */
    public void removeCard(int index) {
        if (index >= 0 && index < getChildCount()) {
            removeViewAt(index);
        }
    }
}
