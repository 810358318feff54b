/*
 * Formats notice strings for display: length-limited ellipsis, byte-limited truncation, and three
 * builders that split text on <% %> markers, drop the markers and style the inside and outside
 * pieces differently. Each builder matches non-greedily, so a marker pair closes at the first
 * following %>, and the dot does not match line breaks. The builders catch index errors and return
 * whatever was built so far.
 */
package com.bilibili.bililive.videoliveplayer.ui.utils;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import app.player.GbkTextTruncator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.android.log.BLog;

public class NoticeTextUtils {
    /**
     * The limit counts chars including the suffix: "abcdef", 4 and "…" give "abc…". Null or empty
     * input returns the suffix alone, as does a limit of 1 or less when origin is longer.
     */
    public static String ellipsize(String origin, int ellipsizedLimit, String ellipsized){
        if(TextUtils.isEmpty(origin)){
            return ellipsized;
        }
        else if(origin.length() <= ellipsizedLimit){
            return origin;
        }
        else if(ellipsizedLimit > 1){
            return origin.substring(0, ellipsizedLimit - 1) + ellipsized;
        }
        return ellipsized;
    }

    // Segments wrapped in <% %> are highlighted, the rest is normal text
    public static CharSequence buildHighlightedText(String text, @ColorInt int textColor, @ColorInt int highlightColor, @Nullable ClickableSpan clickableSpan){
        if(TextUtils.isEmpty(text)){
            return "";
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        try{
            Pattern p = Pattern.compile("<%.*?%>");
            Matcher m = p.matcher(text);
            int end = 0;
            // A zero highlightColor leaves text outside the markers without a color span.
            boolean hasHighLight = highlightColor != 0;
            while (m.find()){
                String normalText = text.substring(end, m.start());
                stringBuilder.append(normalText);
                if (hasHighLight) {
                    // Text outside the markers takes highlightColor, while the marker contents
                    // take textColor and the click span: "a<%b%>c" yields "abc" with a and c in
                    // highlightColor and b in textColor.
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), stringBuilder.length() - normalText.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                String highlightText = text.substring(m.start() + 2, m.end() - 2);
                stringBuilder.append(highlightText);
                // Setting one span object again moves it, so with several marker pairs only the
                // last one stays clickable.
                if (clickableSpan != null) {
                    stringBuilder.setSpan(clickableSpan, stringBuilder.length() - highlightText.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                stringBuilder.setSpan(new ForegroundColorSpan(textColor), stringBuilder.length() - highlightText.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                end = m.end();
            }
            if(end < text.length()){
                String normalText = text.substring(end);
                stringBuilder.append(normalText);
                if (hasHighLight) {
                    stringBuilder.setSpan(new ForegroundColorSpan(highlightColor), stringBuilder.length() - normalText.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        catch (IndexOutOfBoundsException e){
            BLog.d(e.getMessage());
        }
        return stringBuilder;
    }

    /**
     * Any failure, such as a color string Color.parseColor rejects, returns the raw text with its
     * markers intact.
     */
    public static CharSequence buildColoredText(String text, String fontColor, String highLightColor) {
        try {
            return NoticeTextUtils.buildHighlightedText(text, Color.parseColor(fontColor), Color.parseColor(highLightColor), null);
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Uses a fixed palette: outside text gets the same RGB as the inside but with alpha 0xCC, and
     * inside text is opaque and scaled by 1.0909091 through RelativeSizeSpan.
     */
    public static CharSequence buildStyledText(String text){
        if(TextUtils.isEmpty(text)){
            return "";
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        try{
            Pattern p = Pattern.compile("<%.*?%>");
            Matcher m = p.matcher(text);
            int end = 0;
            while (m.find()){
                String normalText = text.substring(end, m.start());
                stringBuilder.append(normalText);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#CCFFF8DB")), stringBuilder.length() - normalText.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                String highlightText = text.substring(m.start() + 2, m.end() - 2);
                stringBuilder.append(highlightText);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF8DB")), stringBuilder.length() - highlightText.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new RelativeSizeSpan(1.0909091f), stringBuilder.length() - highlightText.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                end = m.end();
            }
            if(end < text.length()){
                String normalText = text.substring(end, text.length());
                stringBuilder.append(normalText);
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#CCFFF8DB")), stringBuilder.length() - normalText.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        catch (IndexOutOfBoundsException e){
            BLog.d(e.getMessage());
        }
        return stringBuilder;
    }


    @Nullable
    public static Bundle buildSpanBundle(String text, String colorStr){
        // Only empty text returns null; otherwise the bundle always holds "text", and holds
        // "start" and "end" only when a marker pair was found.
        if(TextUtils.isEmpty(text)){
            return null;
        }

        Bundle result = new Bundle();

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        try{
            Pattern p = Pattern.compile("<%.*?%>");
            Matcher m = p.matcher(text);
            int end = 0;
            while (m.find()){
                // Unlike the other builders, text outside the markers gets no span here.
                stringBuilder.append(text.substring(end, m.start()));
                String normalText = text.substring(m.start() + 2, m.end() - 2);
                stringBuilder.append(normalText);
                // An invalid colorStr throws IllegalArgumentException here, caught below; the
                // bundle then holds the text built up to and including the first marker contents,
                // unstyled, with no start or end.
                stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(colorStr)), stringBuilder.length() - normalText.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                end = m.end();
                // Overwritten on every match, so start and end describe only the last marker pair:
                // "x<%yz%>w" gives text "xyzw", start 1, end 3.
                result.putInt("start", stringBuilder.length() - normalText.length());
                result.putInt("end", stringBuilder.length());
            }
            if(end < text.length()){
                stringBuilder.append(text.substring(end, text.length()));
            }
        }
        catch (IndexOutOfBoundsException e){
            BLog.d(e.getMessage());
        }
        catch (IllegalArgumentException e) {
            BLog.d(e.getMessage());
        }
        result.putCharSequence("text", stringBuilder);
        return result;
    }

    @NonNull
    public static String truncateText(String text, int maxBytes) {
        if (text == null) {
            return "";
        }
        // Only null is handled here; the byte limit is passed to GbkTextTruncator unchanged.
        return GbkTextTruncator.truncateGbk(text, maxBytes);
    }
}
