/*
 * Touchable span that stands for one control entry in the text and sends that entry to its click
 * listener. An optional text color is given as a resource id and turned into a color through the
 * theme.
 */
package com.bilibili.bplus.followingcard.widget.span;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;

import app.player.ThemeUtils;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;

@Keep
public class ControlTextSpan extends TouchableSpan {
    protected ControlIndex mControlIndex;

    public ControlTextSpan(Context context, ControlIndex controlIndex, TouchableSpan.SpanClickListener listener, CharSequence tag) {
        // A textColor of 0 leaves mTextColor as TouchableSpan set it.
        this(context, controlIndex, listener, tag, 0);
    }

    public ControlTextSpan(Context context, ControlIndex controlIndex, TouchableSpan.SpanClickListener listener, CharSequence tag, int textColor) {
        super(context, listener);
        mControlIndex = controlIndex;
        if (textColor != 0) {
            // textColor is a color resource id, not a color value. ThemeUtils turns it into the
            // color to use.
            mTextColor = ThemeUtils.getColorById(mContext, textColor);
        }
        // tag must not be null, since toString is called on it.
        setTag(tag.toString());
    }

    @Override
    public void onClick(View widget) {
        // The listener gets the ControlIndex, not the view, so it can tell which control was
        // tapped.
        if (mListener != null) {
            mListener.onSpanClick(mControlIndex);
        }
    }

    public ControlIndex getControlIndex() {
        return mControlIndex;
    }
}
