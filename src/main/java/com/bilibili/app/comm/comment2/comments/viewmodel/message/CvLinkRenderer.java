/*
 * Makes each "cv" followed by digits in comment text clickable. A click opens the article with
 * that number through ArticleHandler, passing the comment context's type and source type along
 * with a message scene tag.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import app.player.ArticleHandler;
import app.player.RouteHandler;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CvLinkRenderer implements SpanProcessor {
    /**
     * Matches anywhere in the text, even inside a longer word; for example, "abcv7" yields a link
     * over "cv7".
     */
    private static final Pattern cvPattern = Pattern.compile("cv(\\d+)");

    @Override
    public CharSequence process(Context context, CommentContext commentContext, CharSequence text, CommentItemViewModel.CommentState state) {
        Matcher m = cvPattern.matcher(text);
        // Text that is already Spannable gets its spans added in place; any other text is copied
        // into a new builder first.
        Spannable ss = text instanceof Spannable ? (Spannable)text : new SpannableStringBuilder(text);
        while (m.find()) {
            final String cvId = m.group(1);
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
                    params.targetId = Long.valueOf(cvId);
                    // With a null comment context, type and subType keep their defaults.
                    if (commentContext != null) {
                        params.type = commentContext.getType();
                        params.subType = commentContext.getSourceType();
                    }
                    params.commentScene = "scene_message";
                    new ArticleHandler().navigate(context, params);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }
}
