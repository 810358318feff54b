/*
 * Adapts EmoteTextFormatter to the SpanProcessor chain, passing along the text it receives and the
 * comment state.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;

import app.player.EmoteTextFormatter;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

public final class EmoteRenderer implements SpanProcessor {

    @Override
    public CharSequence process(Context context, CommentContext commentContext, CharSequence text, CommentItemViewModel.CommentState state) {
        // The formatter's output becomes the input of the next processor in the chain.
        return EmoteTextFormatter.format(context, text, state);
    }
}
