/*
 * Handles two link shapes by routing them through UriRouter, and turns #{label}{"url"} markup into
 * plain text with colored, underline-free link spans. buildEmoticonSpans first records each label
 * and url. It then lets Html.fromHtml strip the rewritten markup, and finally finds each label
 * again in the plain text to attach a span.
 */
package com.bilibili.bplus.privateletter.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.android.util.StringParseUtils;

public class FilterUtils {

    public static boolean handleLink(Context context, String url) {
        // The world pattern is tried first, and the part pattern only if it fails; false means
        // neither matched and nothing was opened.
        return handleWorldLink(context, url) || handlePartLink(context, url);
    }

    private static final Pattern worldLinkPattern = Pattern.compile("https?://link\\.bilibili\\.com/p/world/index#/(\\d+)/world/vc", Pattern.CASE_INSENSITIVE);
    private static final Pattern partLinkPattern = Pattern.compile("https?://www\\.bilibili\\.com/p/(\\d+)", Pattern.CASE_INSENSITIVE);
    // Matches link markup of the form #{label}{"url"}
    private static final Pattern emoticonPattern = Pattern.compile("#\\{([^\\{\\}]+)\\}\\{\"([^\\{\\}]+)\"\\}");

    public static boolean handlePartLink(Context context, String url) {
        // find searches anywhere in url, so text before or after the link still matches; the first
        // digit run after /p/ becomes the painting id.
        Matcher matcher = partLinkPattern.matcher(url);
        boolean find = matcher.find();
        if (find) {
            UriRouter.openPaintingDetail(context, StringParseUtils.parseLong(matcher.group(1)));
        }
        return find;
    }

    public static boolean handleWorldLink(Context context, String url) {
        Matcher matcher = worldLinkPattern.matcher(url);
        boolean find = matcher.find();
        if (find) {
            UriRouter.openClipCreativeCenter(context);
        }
        return find;
    }

    public static SpannableString buildEmoticonSpans(String text) {
        if (text == null) {
            return new SpannableString("");
        }
        Matcher matcher = emoticonPattern.matcher(text);
        List<SpanData> spans = new ArrayList<>();
        while (matcher.find()) {
            SpanData data = new SpanData();
            data.text = matcher.group(1).trim();
            data.url = matcher.group(2);
            spans.add(data);
        }
        // toString keeps only the anchor text and drops the spans that fromHtml built, so the
        // spans are added again below.
        String display = Html.fromHtml(matcher.replaceAll("<a href=\"$2\">$1</a>")).toString();
        SpannableString spannable = new SpannableString(display);
        int idx = 0;
        for (int i = 0; i < spans.size(); i++) {
            NoUnderLineSpan URLSpan = new NoUnderLineSpan(spans.get(i).url);
            // The search starts after the previous span, so repeated labels map to successive
            // occurrences. A label that isn't found gets no span and leaves idx unchanged. For
            // example, a display of "go to go" with labels go and go gives spans 0..2 and 6..8.
            int start = display.indexOf(spans.get(i).text, idx);
            if (start != -1) {
                int end = start + spans.get(i).text.length();
                spannable.setSpan(URLSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                idx = end;
            }
        }
        return spannable;
    }

    public static class NoUnderLineSpan extends URLSpan {

        public NoUnderLineSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#5090cc"));
        }
    }

    static class SpanData {
        public String text;
        public String url;
    }

}
