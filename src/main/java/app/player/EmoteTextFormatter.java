package app.player;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.widget.CacheImageDrawable;
import com.bilibili.app.comm.emoticon.model.Emote;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emotes of a comment's text: each "[name]" that the comment's emote map knows. A posted
 * message is kept with each emote under the name the map gives it; a shown message draws each one
 * as its picture, sized by the emote's size (small 20dp, large 32dp).
 */
public final class EmoteTextFormatter {
    private static final Pattern EMOTE = Pattern.compile("\\[[^\\[\\]]+]");

    private EmoteTextFormatter() {
    }

    /** The message with each emote that the map keys by its alias written under the emote's name. */
    public static String format(Context context, String msg, Map<String, Emote> emotes) {
        if (TextUtils.isEmpty(msg) || emotes == null || emotes.isEmpty()) {
            return msg;
        }
        StringBuffer text = new StringBuffer();
        Matcher matcher = EMOTE.matcher(msg);
        while (matcher.find()) {
            Emote emote = emotes.get(matcher.group());
            String name = emote == null || TextUtils.isEmpty(emote.name) ? matcher.group() : emote.name;
            matcher.appendReplacement(text, Matcher.quoteReplacement(name));
        }
        matcher.appendTail(text);
        return text.toString();
    }

    /** The text with a picture span over each emote of the comment that has a picture. */
    public static CharSequence format(Context context, CharSequence text, CommentItemViewModel.CommentState state) {
        if (TextUtils.isEmpty(text) || state.emotes.isEmpty()) {
            return text;
        }
        SpannableStringBuilder spanned = new SpannableStringBuilder(text);
        Matcher matcher = EMOTE.matcher(text);
        while (matcher.find()) {
            Emote emote = state.emotes.get(matcher.group());
            if (emote != null && !TextUtils.isEmpty(emote.url)) {
                CacheImageDrawable image = new CacheImageDrawable(emote.url, null);
                int size = DisplayUtils.dpToPx(context, emote.getSize() == 2 ? 32 : 20);
                image.setSize(size, size);
                spanned.setSpan(image, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanned;
    }
}
