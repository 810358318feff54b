/*
 * Puts the author's name in front of a comment message and makes the name a clickable span that
 * reports a name click and opens the author's space.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import app.player.FollowingRouter;
import app.player.ReplyInfoEyesReporter;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

public class UserNameLabel {

    public static CharSequence buildUserNameSpan(Context context, CommentItemViewModel.CommentInfo ci, CommentItemViewModel.CommentState ct, CharSequence message) {
        final String name = ci.name.getValue();
        final Long mid = ct.mid;
        // With a non-positive mid or an empty name, the message is returned unchanged.
        boolean valid = mid > 0 && !TextUtils.isEmpty(name);
        if (valid) {
            SpannableStringBuilder spanText = new SpannableStringBuilder();
            // A reply root gets ": " after the name and any other comment a single space. For name
            // "bob" and message "hi", a root gives "bob: hi" with the span over 0 to 3.
            if (ct.isReplyRoot.get()) {
                spanText.append(name).append(": ").append(message);
            } else {
                spanText.append(name).append(" ").append(message);
            }
            int start = 0;
            int end = name.length();
            spanText.setSpan(new TagClickableSpan() {
                @Override
                public void onClick(View v) {
                    ReplyInfoEyesReporter.reportNameClick();
                    FollowingRouter.openAuthorSpace(context, mid, name);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanText;
        }
        return message;
    }
}
