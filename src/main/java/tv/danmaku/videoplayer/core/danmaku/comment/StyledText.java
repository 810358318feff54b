/*
 * Mutable holder for one SpannableStringBuilder in a public field.
 */
package tv.danmaku.videoplayer.core.danmaku.comment;

import android.text.SpannableStringBuilder;

public class StyledText {
    public SpannableStringBuilder styledText;
}
