/*
 * Renders a comment message into a TextView and, when a vote is attached, swaps the vote's
 * placeholder text for the vote title. The title becomes a tinted, clickable link with a topic
 * icon drawn in front. An empty message clears the view, and a missing vote or blank title shows
 * the message unchanged. Spans are added only if the title text is found after the replacement;
 * otherwise the text is set without them.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import com.bilibili.upper.api.bean.CommentVoteEntity;
import com.bilibili.upper.widget.text.CenteredImageSpan;

public class CommentVoteTextHelper {

    public static void setCommentText(TextView textView, String message, final CommentVoteEntity vote) {
        if (TextUtils.isEmpty(message)) {
            textView.setText("");
            return;
        }
        if (vote == null || TextUtils.isEmpty(vote.title)) {
            textView.setText(message);
            return;
        }
        final Context context = textView.getContext();
        String votePlaceHolder = context.getString(ResourceIds.Strings.upper_comment_vote_placeholder, vote.id);
        // The leading space gives the image span a character to replace, so the icon appears
        // before the title instead of covering its first letter.
        String voteTitle = " " + vote.title;
        message = message.replace(votePlaceHolder, voteTitle);
        SpannableString ss = new SpannableString(message);
        // If the placeholder was absent, indexOf may still find the title text already present in
        // the message; a result of -1 sets the text without spans or click handling.
        int start = message.indexOf(voteTitle);
        if (start != -1) {
            int color = ContextCompat.getColor(context, ResourceIds.Colors.upper_highlight_text);
            Drawable drawable = ContextCompat.getDrawable(context, ResourceIds.Drawables.ic_upper_vote_topic);
            ThemeUtils.tint(drawable, color);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
            // The colour and click spans cover the space plus the title: for a title "Poll",
            // voteTitle is " Poll", of length 5, so both run from start to start + 5.
            ss.setSpan(new ForegroundColorSpan(color), start, start + voteTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Builds the vote result address from the vote id; for id 12 the query part is
                    // "?vote_id=12&type=8".
                    String link = TextUtils.concat(UpperConstants.httpsPrefix, UpperConstants.voteResultUrl, "?vote_id=", String.valueOf(vote.id), "&type=8").toString();
                    MainRouteLauncher.openUri(context, link);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Overriding without calling super skips the default link colour and
                    // underline, so the ForegroundColorSpan colour set above shows and no
                    // underline is drawn.
                    ds.setUnderlineText(false);
                }
            };
            ss.setSpan(clickableSpan, start, start + voteTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The image span replaces only the single leading space.
            ss.setSpan(imageSpan, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A ClickableSpan receives taps only when the TextView has LinkMovementMethod. The
            // transparent highlight hides the selection background while the link is pressed.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(ContextCompat.getColor(context, ResourceIds.Colors.transparent));
        }
        textView.setText(ss);
    }

}
