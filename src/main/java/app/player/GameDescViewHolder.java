/*
 * Shows a game's description and developer introduction as two expandable text blocks, collapsed
 * to two and three lines. bindTexts caches the last strings and resets a block only when its text
 * changes, so rebinding the same data keeps any expansion the user made. Developer text passes
 * through linkify first. linkify turns URLs on the two hosts in linkPattern into clickable spans
 * that open through GameNavigator, and LinkMovementMethod on the content view makes those spans
 * react to taps.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.text.method.LinkMovementMethod;
import com.bilibili.biligame.widget.ExpandableTextLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameDescViewHolder extends CallbackViewHolder {

    private String descriptionText;
    private String developerText;
    /**
     * Matches http or https, optional subdomain labels, one of the two listed hosts, an optional
     * port, then a path, query or fragment up to and including one whitespace character. Because
     * of that whitespace, a link at the very end of the text only matches if a space is appended.
     */
    private Pattern linkPattern = Pattern.compile("(https|http)://([^\\s/\\\\?#@]*\\.)?(game-portal\\.example|video-portal\\.example)(:\\d+)?(?=[/?#\\s])[^\\s]*\\s");

    private ExpandableTextLayout descLayout;
    private View devLayout;
    private ExpandableTextLayout devIntroLayout;

    public static GameDescViewHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new GameDescViewHolder(inflater.inflate(R.layout.biligame_item_game_desc, parent, false), callback);
    }

    private GameDescViewHolder(View view, ItemAdapter2 callback) {
        super(view, callback);

        descLayout = (ExpandableTextLayout) view.findViewById(R.id.expandable_layout_desc);
        descLayout.setLines(2);
        devLayout = view.findViewById(R.id.layout_dev);
        devIntroLayout = (ExpandableTextLayout) devLayout.findViewById(R.id.expandable_layout_dev_introduction);
        devIntroLayout.setLines(3);
        // ClickableSpans only receive taps when the TextView uses a LinkMovementMethod.
        devIntroLayout.getContentTextView().setMovementMethod(LinkMovementMethod.getInstance());
        devIntroLayout.getContentTextView().setLinkTextColor(ContextCompat.getColor(devIntroLayout.getContext(), R.color.biligame_blue_23AD));
        devIntroLayout.setArrowImageBackground(ContextCompat.getDrawable(devIntroLayout.getContext(), R.drawable.biligame_layer_shape_gradient_expand_f5f5f5));
    }

    public void bindTexts(String description, String developer) {
        // Resetting the text collapses the block, so it is skipped when the text is unchanged.
        // Visibility is still refreshed on every call.
        if (!TextUtils.equals(descriptionText, description)) {
            descriptionText = description;
            descLayout.setExpandableText(descriptionText, false);
        }
        descLayout.setVisibility(TextUtils.isEmpty(descriptionText) ? View.GONE : View.VISIBLE);

        if (!TextUtils.equals(developerText, developer)) {
            developerText = developer;
            // The trailing space lets a URL at the end of the developer text satisfy the pattern's
            // required whitespace.
            devIntroLayout.setExpandableText(linkify(developerText + " "), false);
        }
        devLayout.setVisibility(TextUtils.isEmpty(developerText) ? View.GONE : View.VISIBLE);
    }


    // Turns matched links into clickable spans; the span leaves out the trailing whitespace the pattern requires
    private CharSequence linkify(String content) {
        if (!TextUtils.isEmpty(content)) {
            Matcher linkifyMatcher = linkPattern.matcher(content);
            if (linkifyMatcher.groupCount() != 0) {
                SpannableString spannableString = new SpannableString(content);
                int matchStart;
                int matchEnd = 0;
                // Each search resumes at the whitespace that ended the previous match, so
                // consecutive links separated by one space are still found.
                while (linkifyMatcher.find(matchEnd)) {
                    String item = linkifyMatcher.group();
                    matchStart = linkifyMatcher.start();
                    matchEnd = linkifyMatcher.end() - 1;
                    if (matchEnd > matchStart) {
                        try {
                            // The item still includes its trailing whitespace, and trim removes it
                            // for the URL. For a 31-character match at 0, matchEnd is 30, and
                            // substring(0, 31) is trimmed to the 30-character URL.
                            final String url = item.substring(0, matchEnd - matchStart + 1).trim();
                            spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    GameNavigator.openUri(widget.getContext(), url);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    // Links are shown without underline; their color comes from
                                    // setLinkTextColor in the constructor.
                                    ds.setUnderlineText(false);
                                }
                            }, matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Throwable e) {
                        }
                    }
                }
                // A SpannableString is returned even when nothing matched. The raw string is
                // returned only for empty input.
                return spannableString;
            }
        }
        return content;
    }

}
