package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import app.player.FollowingRouter;
import app.player.ReplyInfoEyesReporter;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlLinkProcessor implements SpanProcessor {

    private static final Pattern urlPattern = Pattern.compile("((https?)://|(www\\.))[-A-Za-z0-9+&@#/%?*=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");

    @Override
    public CharSequence process(Context context, CommentContext commentContext, CharSequence text, CommentItemViewModel.CommentState content) {
        Matcher matcher = urlPattern.matcher(text);
        // As in MentionProcessor, a Spannable input is marked in place.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableStringBuilder(text);
        while (matcher.find()) {
            final String url = matcher.group(0);
            // Matches containing '*' stay plain text.
            if (!TextUtils.isEmpty(url) && !url.contains("*")) {
                int start = matcher.start(0);
                int end = matcher.end(0);
                spannable.setSpan(new TagClickableSpan() {
                    @Override
                    public void onClick(@NonNull View v) {
                        String link = url.startsWith("www.") ? "http://" + url : url;
                        FollowingRouter.openUriResolver(context, link);
                        ReplyInfoEyesReporter.reportUrlClick();
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
