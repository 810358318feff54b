/*
 * Turns plain text into spanned text with clickable links. Short id tokens (av, cv, vc or au
 * followed by digits) get an EntitySpan, and every match of the remotely configured URL whitelist
 * goes to WebLinkSpan, which may insert characters. Matching runs on a copy in which control and
 * image spans are blanked to spaces of the same length. Offsets found there still index the
 * original text, and they index the growing builder once shifted. The whitelist is parsed once
 * into a static pattern list that all calls share.
 */
package com.bilibili.bplus.followingcard.helper;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import app.player.ErrorReporter2;
import app.player.RemoteConfig;

import com.alibaba.fastjson.JSONArray;
import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.api.entity.TextHolder;
import com.bilibili.bplus.followingcard.widget.span.ControlTextSpan;
import com.bilibili.bplus.followingcard.widget.span.EntitySpan;
import com.bilibili.bplus.followingcard.widget.span.WebLinkSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkSpanHelper {
    /**
     * The pattern is not anchored, so ids are found anywhere in the text, including inside longer
     * words.
     */
    private static final Pattern linkPattern = Pattern.compile("(av|cv|vc|au)\\d+");

    public static SpannableStringBuilder linkify(Context context, CharSequence text, TouchableSpan.SpanClickListener listener, int observeType) {
        SpannableStringBuilder target = new SpannableStringBuilder(text);

        // replace control and image spans with spaces before matching
        String src = replaceSpans(replaceSpans(target, ControlTextSpan.class), ImageSpan.class).toString();

        // Lower-casing lets "AV12" match the lower-case pattern, and the span still covers the
        // original characters because matchStr is cut from text.
        Matcher matcher = linkPattern.matcher(src.toLowerCase());

        String matchStr;
        int insetLength;
        int start = 0, end = 0, index = 0;
        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
            matchStr = text.subSequence(start, end).toString();
            // Id spans are set before any web link is inserted, so these offsets need no shifting.
            target.setSpan(new EntitySpan(context, new TextHolder(matchStr), listener, observeType), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        matcher.reset();

        // The whitelist is loaded on first use. The config value is a JSON array of regex strings,
        // each compiled case-insensitively. On any failure, such as bad JSON or an invalid regex,
        // the cached JSON is cleared so that a later call loads it again.
        if (whitelistJson.equals("")) {
            whitelistJson = RemoteConfig.getInstance().getString("url_whitelist", "");

            whitelistPatterns.clear();
            try {
                JSONArray whitelistArray = JSONArray.parseArray(whitelistJson);
                if (whitelistArray != null) {
                    String rule;
                    for (int i = 0; i < whitelistArray.size(); i++) {
                        rule = whitelistArray.getString(i);
                        whitelistPatterns.add(Pattern.compile(rule, Pattern.CASE_INSENSITIVE));
                    }
                }
            } catch (Exception e) {
                whitelistJson = "";
                ErrorReporter2.report(e);
            }
        }

        // Each entry holds the end offset of a match in src and the number of characters inserted
        // for it.
        List<int[]> insertedLinks = new ArrayList<>();
        for (int i = 0; i < whitelistPatterns.size(); i++) {
            Pattern pattern = whitelistPatterns.get(i);
            matcher = pattern.matcher(src);
            // insertLink may insert characters into target, but matches come from the unchanged
            // src, so each match, of any pattern, is shifted by the total inserted by links that
            // end at or before it. For example, after 3 inserted characters, a match at 10..20 is
            // applied at 13..23.
            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
                index = 0;
                for (int[] inserted : insertedLinks) {
                    if (inserted[0] <= start) {
                        index += inserted[1];
                    }
                }
                matchStr = text.subSequence(start, end).toString();
                insetLength = new WebLinkSpan(context, new TextHolder(matchStr), listener, observeType).insertLink(target, start + index, end + index);
                insertedLinks.add(new int[]{end, insetLength});
            }
        }
        return target;
    }

    public static SpannableStringBuilder linkify(Context context, CharSequence text, TouchableSpan.SpanClickListener listener) {
        return linkify(context, text, listener, 0);
    }

    /**
     * Copies the text and overwrites each span of the given type with the same number of spaces,
     * so every offset stays the same. Spans whose bounds are invalid are left as they are.
     */
    private static <T> SpannableStringBuilder replaceSpans(CharSequence text, Class<T> clazz) {
        SpannableStringBuilder target = new SpannableStringBuilder(text);
        Object[] spans = FollowingSpanHelper.getSpansOf(target, clazz);
        if (spans == null) {
            return target;
        }

        int start, end, length;
        String replacingStr;
        for (Object span : spans) {
            start = target.getSpanStart(span);
            end = target.getSpanEnd(span);
            replacingStr = spaces(end - start);

            if (start >= 0 && end > start && end <= target.length()) {
                target.replace(start, end, replacingStr);
            }
        }
        return target;
    }

    /**
     * Builds a string of length spaces; a zero or negative length appends nothing.
     */
    public static String spaces(int length) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++) {
            result.append(" ");
        }
        return result.toString();
    }

    /**
     * Raw config text the patterns were built from, kept to tell whether the list has already been
     * loaded.
     */
    private static String whitelistJson = "";

    private static List<Pattern> whitelistPatterns = new ArrayList<>();
}
