/*
 * Finds "#topic#" runs in text and wraps each in a clickable TopicTagSpan that carries the matched
 * text, hashes included. linkTopics skips any match that already overlaps a TouchableSpan.
 * linkRange and linkWholeText wrap a given range, or the whole text, without matching. Each span
 * goes onto a new SpannableString copy, and the latest copy is returned.
 */
package com.bilibili.bplus.baseplus.widget.span;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 1、# 开头
 * 2、中间为 1 到 32 个非 @、#、换行的字符，且不能全是空白
 * 3、# 结尾
 */
public class TopicSpanHelper {
    /**
     * The lookahead rejects bodies that are only whitespace: "#  #" fails, "#abc#" matches and
     * "#a@b#" fails. In "#a#b#" only "#a#" matches, because the search resumes after the closing
     * hash.
     */
    public static final Pattern TOPIC_PATTERN = Pattern
            .compile("#(?!\\s*#)[^#@\\r\\n]{1,32}#");

    public static CharSequence linkTopics(Context context, CharSequence text, TouchableSpan.SpanClickListener listener) {
        return linkTopics(context, text, listener, 0);
    }

    public static CharSequence linkTopics(Context context, CharSequence text, TouchableSpan.SpanClickListener listener, int colorId) {
        // link topics
        Spannable result = new SpannableString(text);
        Matcher matcher = TOPIC_PATTERN.matcher(result);
        while (matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            // Also finds spans added by earlier passes of this loop, since result always points to
            // the newest copy.
            TouchableSpan[] spans = result.getSpans(start, end, TouchableSpan.class);
            if (spans != null && spans.length != 0) {
                // there has been clickable spans in this range, ignore this topic
                continue;
            }
            // The matcher keeps scanning the first copy; every copy has the same characters, so
            // the offsets still line up.
            result = createTopicSpan(context, result, start, end, listener, colorId);
        }
        return result;
    }

    public static SpannableString linkRange(Context context, CharSequence text, int start, int end, TouchableSpan.SpanClickListener listener) {
        return createTopicSpan(context, text, start, end, listener, 0);
    }

    /**
     * start and end are character offsets into text. A colorId of 0 keeps the default color chosen
     * by TouchableSpan.
     */
    public static SpannableString createTopicSpan(Context context, CharSequence text, int start, int end, TouchableSpan.SpanClickListener listener, int colorId) {
        Spannable result = new SpannableString(text);
        CharSequence topicTag = text.subSequence(start, end);
        result.setSpan(new TopicTagSpan(context, topicTag, listener, colorId),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The cast holds because result was created as a SpannableString.
        return (SpannableString) result;
    }

    public static SpannableString linkWholeText(Context context, CharSequence text, TouchableSpan.SpanClickListener listener) {
        return linkRange(context, text, 0, text.length(), listener);
    }
}
