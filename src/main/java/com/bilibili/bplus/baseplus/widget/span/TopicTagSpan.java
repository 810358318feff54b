/*
 * A clickable topic span: on click its listener gets a TopicTag with the span's text, not the
 * view. The same text is stored as the span's tag.
 */
package com.bilibili.bplus.baseplus.widget.span;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.view.View;

public class TopicTagSpan extends TouchableSpan {

    private TopicTag topicTag;

    public TopicTagSpan(Context context, CharSequence text, SpanClickListener listener, @ColorRes int colorId) {
        this(context, text, listener);
        // With 0, mTextColor stays 0, and TouchableSpan then falls back to its theme color.
        if (colorId != 0) {
            mTextColor = context.getResources().getColor(colorId);
        }
    }

    public TopicTagSpan(Context context, CharSequence text, TouchableSpan.SpanClickListener listener) {
        super(context, listener);
        topicTag = new TopicTag(text.toString());
        setTag(text.toString());
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) mListener.onSpanClick(topicTag);
    }

}
