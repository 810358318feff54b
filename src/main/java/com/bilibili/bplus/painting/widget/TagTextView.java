package com.bilibili.bplus.painting.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bilibili.magicasakura.widgets.TintTextView;

/**
 * Text view that reports taps on its right compound drawable to DrawableRightListener. Other
 * touches get the normal text view handling.
 */
public class TagTextView extends TintTextView {

    public void setDrawableRightListener(DrawableRightListener listener) {
        this.drawableRightListener = listener;
    }

    private DrawableRightListener drawableRightListener;

    public TagTextView(Context context) {
        this(context, null);
    }

    public TagTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && drawableRightListener != null) {
            // Index 2 is the right compound drawable; a tap on it (plus some slack) goes to the listener.
            Drawable drawable = getCompoundDrawables()[2];
            // The hit area is the drawable width plus 20 px, measured back from the view's right
            // edge. For example, a 40 px icon on a view 600 px wide catches local X ≥ 540.
            if (drawable != null && event.getX() >= getWidth() - (drawable.getBounds().width() + 20)) {
                drawableRightListener.onDrawableRightClick(TagTextView.this);
                // Returning true skips super, so a tap on the drawable does not also trigger the
                // view's own click listener.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }
}
