/*
 * Makes each "av" followed by digits in comment text clickable. A click opens the video with that
 * number through VideoHandler, passing the comment context's type and source type along with a
 * message scene tag.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import app.player.RouteHandler;
import app.player.VideoHandler;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AvLinkRenderer implements SpanProcessor {
    /**
     * Matches anywhere in the text, even inside a longer word; for example, "xav12" yields a link
     * over "av12".
     */
    private static final Pattern avPattern = Pattern.compile("av(\\d+)");

    @Override
    public CharSequence process(Context context, CommentContext commentContext, CharSequence text, CommentItemViewModel.CommentState state) {
        Matcher m = avPattern.matcher(text);
        // Text that is already Spannable gets its spans added in place; any other text is copied
        // into a new builder first.
        Spannable ss = text instanceof Spannable ? (Spannable)text : new SpannableStringBuilder(text);
        while (m.find()) {
            final String avId = m.group(1);
            int start = m.start(0);
            int end = m.end(0);
            // The span covers the whole match, prefix included, and the id is parsed only when the
            // span is clicked.
            ss.setSpan(new TagClickableSpan() {
                @Override
                public void onClick(View widget) {
                    RouteHandler.RouteParams params = new RouteHandler.RouteParams();
                    // Long.valueOf throws NumberFormatException if the digit run exceeds the range
                    // of long.
                    params.targetId = Long.valueOf(avId);
                    // With a null comment context, type and subType keep their defaults.
                    if (commentContext != null) {
                        params.type = commentContext.getType();
                        params.subType = commentContext.getSourceType();
                    }
                    params.commentScene = "scene_message";
                    new VideoHandler().navigate(context, params);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }
}
