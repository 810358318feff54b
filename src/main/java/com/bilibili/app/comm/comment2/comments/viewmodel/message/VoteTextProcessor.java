/*
 * Replaces the first "{vote:N}" tag in comment text with the vote's title, drawn with a vote icon
 * and made clickable, when N equals the comment state's vote id. Clicking builds the vote result
 * URL from the vote id, thread id and attach type. It opens that URL as a web page for likeable
 * contexts and in the vote screen otherwise.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import app.player.CommentRouter;
import app.player.FollowingRouter;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.view.webview.ViewOffsetUtils;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

import java.util.regex.Matcher;

public class VoteTextProcessor implements SpanProcessor {

    @Override
    public CharSequence process(Context context, CommentContext commentContext, CharSequence text, CommentItemViewModel.CommentState content) {
        final long voteId = content.voteId;
        final String voteTitle = content.voteTitle.get();
        // Without a vote id or a title, the text comes back unchanged. With both, a new builder is
        // returned even when no tag is found.
        if (voteId != 0 && !TextUtils.isEmpty(voteTitle)) {
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            Matcher matcher = VoteUtils.getVotePattern().matcher(text);
            if (matcher.find()) {
                String voteIdStr = matcher.group(1);
                // An id too large for a long parses to 0, which never equals the nonzero voteId,
                // so the original text is returned.
                long realVoteId = VoteUtils.parseLongOrZero(voteIdStr);
                if (voteId != realVoteId) {
                    return text;
                }
                int start = matcher.start(0);
                int end = matcher.end(0);
                // For "x {vote:12} y" with title "Poll", the nine-character tag at 2 to 11 becomes
                // a zero-width space plus "Poll", five characters in all, so the span below covers
                // 2 to 7.
                String voteText = VoteUtils.addInvisiblePrefix(voteTitle);
                spannable.delete(start, end);
                spannable.insert(start, voteText);

                MessageVoteSpan.Vote vote = new MessageVoteSpan.Vote();
                vote.text = voteTitle;
                vote.count = voteId;
                MessageVoteSpan voteSpan = new MessageVoteSpan(vote) {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Uri uri = Uri.parse(VoteUtils.buildVoteUrl(voteId, commentContext.getThreadId(), commentContext.getAttachType()));
                        if (commentContext.isLikeable()) {
                            FollowingRouter.openWebPage(context, uri);
                        } else {
                            CommentRouter.openVoteActivity(context, uri, ViewOffsetUtils.getContentTopOffset(context));
                        }
                    }
                };
                voteSpan.setText(voteText);
                voteSpan.applyToBuilder(context, spannable, start, VoteUtils.getVoteIconRes());
                spannable.setSpan(voteSpan, start, start + voteText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }
        return text;
    }
}
