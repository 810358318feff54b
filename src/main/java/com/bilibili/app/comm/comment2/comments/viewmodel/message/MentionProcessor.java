/*
 * Turns each "@name" in comment text into a clickable span when the name maps to a positive user
 * id in the comment state's mentions, and leaves other mentions plain. Clicking reports a name
 * click and opens that user's space.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import app.player.FollowingRouter;
import app.player.ReplyInfoEyesReporter;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MentionProcessor implements SpanProcessor {

    private static final Pattern mentionPattern = Pattern.compile("@(\\S+)");

    @Override
    public CharSequence process(Context context, CommentContext commentContext, CharSequence text, final CommentItemViewModel.CommentState content) {
        Matcher matcher = mentionPattern.matcher(text);
        // A Spannable input is marked in place and returned. Any other CharSequence is first
        // copied into a new builder.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableStringBuilder(text);
        while (matcher.find()) {
            // The name runs up to the next whitespace. In "hi @alice there" it is "alice", with
            // start 4 and end 9, so the span covers 3 to 9.
            final String name = matcher.group(1);
            final Long mid = content.mentions.get(name);
            if (mid != null && mid > 0) {
                int start = matcher.start(1);
                int end = matcher.end(1);
                // start - 1 includes the leading '@'
                spannable.setSpan(new TagClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        ReplyInfoEyesReporter.reportNameClick();
                        FollowingRouter.openAuthorSpace(context, mid, name);
                    }
                }, start - 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

}
