/*
 * Marks "#topic#" runs in comment text as clickable spans, but only for names that exactly equal
 * the content of a topic in the comment state. Clicking reports an item click and opens the topic,
 * either through the topic's extra URI or by its name.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import app.player.ReplyInfoEyesReporter;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.lib.router.Router;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicTextProcessor implements SpanProcessor {

    private static final Pattern topicPattern = Pattern.compile("#([^#]+)(?=#)");

    @Override
    public CharSequence process(Context context, CommentContext commentContext, CharSequence text, CommentItemViewModel.CommentState content) {
        List<CommentItemViewModel.TopicItem> topics = content.topics;
        // With no topics the input is returned as it is, without a copy. Otherwise a new builder
        // is returned, even when nothing matched.
        if (!topics.isEmpty()) {
            Matcher matcher = topicPattern.matcher(text);
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            // The lookahead leaves the closing '#' unconsumed, so that '#' can open the next
            // match: in "#a#b#" both "#a" and "#b" are found.
            while (matcher.find()) {
                String topicName = matcher.group(1);
                CommentItemViewModel.TopicItem target = null;
                // The first topic whose content equals the name wins.
                for (CommentItemViewModel.TopicItem topic : topics) {
                    if (TextUtils.equals(topicName, topic.content)) {
                        target = topic;
                        break;
                    }
                }
                if (target != null) {
                    // In "a #cats# b" the match runs from 2 to 7, so the span covers 2 to 8.
                    int start = matcher.start(0);
                    int end = matcher.end(0);
                    final CommentItemViewModel.TopicItem topic = target;
                    // the span also covers the closing '#' left out by the lookahead
                    spannable.setSpan(new TagClickableSpan() {
                        @Override
                        public void onClick(View v) {
                            ReplyInfoEyesReporter.reportItemClick();
                            openTopicPage(v.getContext(), topic);
                        }
                    }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            text = spannable;
        }
        return text;
    }

    /**
     * A non-empty extra is handed to the URI resolver route as "uri". Otherwise the tag route is
     * opened with the topic content as "name".
     */
    private void openTopicPage(Context context, CommentItemViewModel.TopicItem topic) {
        if (!TextUtils.isEmpty(topic.extra)) {
            Router.getGlobal()
                    .withContext(context)
                    .withExtra("uri", topic.extra)
                    .open("action://main/uri-resolver/");
        } else {
            Router.getGlobal()
                    .withContext(context)
                    .withExtra("name", topic.content)
                    .open("bilibili://tag/0/");
        }
    }
}
