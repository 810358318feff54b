/*
 * Contract for each step of the message formatting chain: it takes the current text plus the
 * comment's context and state and returns text for the next step.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

/**
 * Implementations may return the same object after editing it in place, or a new CharSequence.
 */
public interface SpanProcessor {
    CharSequence process(Context context,
                         CommentContext commentContext,
                         CharSequence text,
                         CommentItemViewModel.CommentState state);
}
