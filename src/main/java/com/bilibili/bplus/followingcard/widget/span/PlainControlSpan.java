/*
 * Control span with no icon, built with a String tag and no text color.
 */
package com.bilibili.bplus.followingcard.widget.span;

import android.content.Context;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;

public class PlainControlSpan extends ControlTextSpan{
    public PlainControlSpan(Context context, ControlIndex controlIndex, TouchableSpan.SpanClickListener listener, String tag) {
        super(context, controlIndex, listener, tag);
    }
}
