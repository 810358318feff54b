/*
 * A TextView that manages the image spans inside its text. It attaches them to itself when added
 * to a window or after a temporary detach ends. It detaches them when removed, when temporarily
 * detached, and before its text is replaced. `hasImageSpans` records whether the current text
 * holds any such spans and gates both span lookups and drawable invalidation.
 */
package com.bilibili.upper.widget.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bilibili.lib.ui.FrescoImageSpan;
import com.bilibili.magicasakura.widgets.TintTextView;

/**
 * 可以显示ImageSpan的TextView
 */
public class UpperImageSpannableTextView extends TintTextView {

    private boolean hasImageSpans;

    public UpperImageSpannableTextView(Context context) {
        super(context);
    }

    public UpperImageSpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpperImageSpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setSpannableText(CharSequence text) {
        setText(text, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The old spans must be detached here, because getImages still reads the previous text at
        // this point.
        if (hasImageSpans) {
            detachImages();
            hasImageSpans = false;
        }

        // Only Spanned text is scanned. New spans are not attached here; that happens on the next
        // attachImages call.
        if (text instanceof Spanned) {
            FrescoImageSpan[] sss = ((Spanned) text).getSpans(0, text.length(), FrescoImageSpan.class);
            hasImageSpans = sss != null && sss.length > 0;
        }
        super.setText(text, type);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachImages();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachImages();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        detachImages();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        attachImages();
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable dr) {
        if (hasImageSpans) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }

    public void attachImages() {
        FrescoImageSpan[] spans = getImages();
        for (FrescoImageSpan span : spans) {
            span.attach(this);
        }
    }

    private FrescoImageSpan[] getImages() {
        // Returns an empty array when there are no spans or no text, so the attach and detach
        // loops do nothing.
        return hasImageSpans && length() > 0 ? ((Spanned) getText()).getSpans(0, length(), FrescoImageSpan.class) : new FrescoImageSpan[0];
    }

    public void detachImages() {
        FrescoImageSpan[] spans = getImages();
        for (FrescoImageSpan span : spans) {
            Drawable drawable = span.getDrawable();
            if (drawable != null) {
                // Unscheduling before detach stops pending scheduled callbacks for the span's
                // drawable on this view.
                unscheduleDrawable(drawable);
            }
            span.detach();
        }
    }
}
