/*
 * Base for control spans that put a tinted icon over one character of the text. The subclass gives
 * the drawable resource and receives its own configuration type through updateCfg. createPreIcon
 * attaches a CenteredImageSpan at the control's location, and setPressed keeps the highlight of
 * that icon in step with the pressed state of the span.
 */
package com.bilibili.bplus.followingcard.widget.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;

@Keep
public abstract class BaseImageControlSpan<T> extends ControlTextSpan{

    /**
     * Zero-width space that a caller can put in front of the tag text, so a character is there to
     * carry the icon without taking up width.
     */
    public static final String PRE_REPLACEMENT = "\u200B";
    @Nullable
    protected CenteredImageSpan mImageSpan;

    public BaseImageControlSpan(Context context, ControlIndex controlIndex, TouchableSpan.SpanClickListener listener, CharSequence tag) {
        super(context, controlIndex, listener, tag);
    }

    public BaseImageControlSpan(Context context, ControlIndex controlIndex, TouchableSpan.SpanClickListener listener, CharSequence tag, int textColor) {
        super(context, controlIndex, listener, tag, textColor);
    }

    protected abstract int getImageResId();

    public abstract void updateCfg(T cfg);

    /**
     * Does nothing when the tag is null or empty. Otherwise it covers the single character at
     * mControlIndex.mLocation with the icon and returns the same span object.
     */
    public SpannableString createPreIcon(SpannableString span) {
        if (!TextUtils.isEmpty(getTag())) {
            Drawable drawable = ContextCompat.getDrawable(mContext, getImageResId());
            if (drawable != null) {
                // Bounds are set to the intrinsic size because CenteredImageSpan reads the
                // drawable bounds for both width and height.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            mImageSpan = new CenteredImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM, mTextColor);
            span.setSpan(mImageSpan, mControlIndex.mLocation, mControlIndex.mLocation + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    @Override
    public void setPressed(boolean isPressed) {
        // The icon is highlighted along with the text, so the whole control looks pressed
        // together.
        super.setPressed(isPressed);
        if (mImageSpan != null) {
            if (isPressed) {
                mImageSpan.highlight();
            } else {
                mImageSpan.unhighlight();
            }
        }
    }
}
