/*
 * Clickable span tagged with its TextHolder's value; a click passes the whole holder to the
 * listener, if one was given.
 */
package com.bilibili.bplus.followingcard.widget.span;

import android.content.Context;
import android.view.View;

import app.player.DensityUtils3;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.api.entity.TextHolder;

public class EntitySpan extends TouchableSpan {
    private TextHolder entity;

    public EntitySpan(Context context, TextHolder holder, SpanClickListener listener, int clickColor) {
        // A clickColor of 0 is passed through as 0; any other value is resolved through the
        // context before it reaches TouchableSpan.
        super(context, listener, clickColor == 0? 0 : DensityUtils3.getColor(context, clickColor));
        entity = holder;
        setTag(entity.value);
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onSpanClick(entity);
        }
    }
}
