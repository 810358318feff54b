/*
 * Builds the badge text shown beside a commenter. Author or assistant get a TagSpan label; fans
 * get a medal name plus level drawn with a LevelTagSpan, colored by level. Author wins over
 * assistant, and both win over fans. With none of the three flags set, the result is empty. Labels
 * are cut to six characters. hasTag checks exactly the three conditions that produce a badge.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.widget.LevelTagSpan;
import com.bilibili.app.comm.comment2.widget.TagSpan;

public final class CommentTagHelper {
    public static CharSequence buildTagText(Context context, CommentContext contextExt,
                                            CommentItemViewModel it) {
        // Padding of 3dp horizontally and 2dp vertically, shared by both span kinds.
        int paddingWidth = DisplayUtils.dp(context, 3);
        int paddingHeight = DisplayUtils.dp(context, 2);
        float textSize = context.getResources().getDimension(R.dimen.text_size_small);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean isHighlighted = it.info.isAuthorFlag.get();
        boolean isAssistant = it.info.isAssistant.get();
        if (isHighlighted || isAssistant) {
            int badgeTextColor = ThemeUtils.getColor(context, R.color.theme_color_secondary);
            String text;
            if (isHighlighted) {
                // For authors, the context's content string is the label. A resource string is
                // used when it is null or empty.
                text = contextExt.getContent();
                if (TextUtils.isEmpty(text)) {
                    text = context.getString(R.string.comment_upper_desc);
                }
            } else {
                text = context.getString(R.string.comment_assistant_desc);
            }
            // Spaces pad the label inside the badge. The span below covers exactly this padded
            // text, which is the whole builder because it started empty.
            text = " " + truncateTag(text) + " ";
            builder.append(text);
            TagSpan.Config sb = new TagSpan.Config(badgeTextColor, badgeTextColor);
            sb.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
            sb.textSize = textSize;
            TagSpan span = new TagSpan(sb);
            builder.setSpan(span, builder.length() - text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (it.info.isFans.get()) {
            String badgeText = it.info.medalName.getValue();
            if (TextUtils.isEmpty(badgeText)) {
                badgeText = context.getString(R.string.comment_fans_desc);
            }
            badgeText = " " + truncateTag(badgeText) + " ";
            // The level is padded and appended after the name. The config receives the padded name
            // length, e.g. 8 for a six-character name. The span then covers both parts.
            String countStr = " " + it.info.medalLevel.get() + " ";
            int badgeLevelColor = tagColor(it.info.medalLevel.get());
            builder.append(badgeText).append(countStr);
            LevelTagSpan.Config sb = new LevelTagSpan.Config(badgeLevelColor, Color.WHITE, badgeText.length());
            sb.textSize = textSize;
            sb.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
            LevelTagSpan span = new LevelTagSpan(sb);
            builder.setSpan(span, builder.length() - (badgeText + countStr).length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static String truncateTag(String content) {
        // Keeps the first six characters, so a nine-character label becomes its first six. Null,
        // empty and short labels pass through unchanged.
        if (!TextUtils.isEmpty(content) && content.length() > 6) {
            return content.substring(0, 6);
        } else {
            return content;
        }
    }

    public static boolean hasTag(CommentItemViewModel it) {
        return it.info.isAuthorFlag.get() || it.info.isAssistant.get() || it.info.isFans.get();
    }

    private static int tagColor(int level) {
        // Levels 1 to 25 map to five colors in bands of five. Level 0, negatives and anything
        // above 25 keep this default.
        int badgeLevelColor = 0xFFFB7299;
        if (level >= 1 && level <= 5) {
            badgeLevelColor = 0xFF2EBDA7;
        } else if (level >= 6 && level <= 10) {
            badgeLevelColor = 0xFF5896DE;
        } else if (level >= 11 && level <= 15) {
            badgeLevelColor = 0xFFA068F1;
        } else if (level >= 16 && level <= 20) {
            badgeLevelColor = 0xFFFF86B2;
        } else if (level >= 21 && level <= 25) {
            badgeLevelColor = 0xFFF68D18;
        }
        return badgeLevelColor;
    }
}
