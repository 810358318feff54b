/*
 * Turns "av" followed by digits, in any letter case, into colored, clickable, non-underlined spans
 * that open the video for those digits. A single shared instance holds the compiled pattern, and
 * linkifyAvNumbers copies the input into a SpannableStringBuilder and marks every match in place.
 */
package com.bilibili.music.app.base.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import app.player.MusicRouter;
import player.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AvLinkifier {
    /**
     * Group 1 captures only the digits, so "AV45" yields "45" as the id passed on click.
     */
    private Pattern avPattern;

    private AvLinkifier() {
        avPattern = Pattern.compile("(?:av|AV)(\\d+)", Pattern.CASE_INSENSITIVE);
    }

    private static class SingletonHolder {
        private static final AvLinkifier INSTANCE = new AvLinkifier();
    }

    public static AvLinkifier getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public CharSequence linkifyAvNumbers(final Context context,CharSequence playMovieTip) {
        if (playMovieTip == null) return null;
        SpannableStringBuilder ssbd = new SpannableStringBuilder();
        ssbd.append(playMovieTip);
        // Matching runs over the builder itself. setSpan adds markup without changing the
        // characters, so match positions stay valid while spans are added. For "see av123 and
        // AV45", both "av123" and "AV45" get spans.
        Matcher matcher = avPattern.matcher(ssbd);
        while (matcher.find()) {
            int startPos = matcher.start();
            int endPos = matcher.end();
            ForegroundColorSpan linkedColorSpan = new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.theme_color_primary));
            ssbd.setSpan(linkedColorSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String avNumber;
            try {
                avNumber = matcher.group(1);
            } catch (NumberFormatException e) {
                continue;
            }
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    MusicRouter.openVideo(context, avNumber);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            ssbd.setSpan(clickSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssbd;
    }
}
