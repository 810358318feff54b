package com.bilibili.bplus.painting.utils;

import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.TextView;

import app.player.EmoticonSpanHelper;

/**
 * A painting's text as it shows: its emoticons drawn in place and its web links clickable.
 */
public class PaintingTextHelper {

    /** The text with no topic or mention controls: only emoticons and web links. */
    public static CharSequence buildPlainRichText(TextView view, String text) {
        if (text == null) {
            return "";
        }
        SpannableString result = new SpannableString(EmoticonSpanHelper.getInstance(view.getContext()).replaceEmojiInPlace(view, text));
        Linkify.addLinks(result, Linkify.WEB_URLS);
        return result;
    }
}
