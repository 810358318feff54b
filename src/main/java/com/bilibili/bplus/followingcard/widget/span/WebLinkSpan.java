/*
 * Touchable span for a web link. When the link has a value, insertLink covers the link text with a
 * link icon, adds a label from a string resource after it, and makes the icon and label clickable
 * as one span. A click sends the link holder to the listener, and pressing highlights the icon.
 */
package com.bilibili.bplus.followingcard.widget.span;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.URLSpan;
import android.view.View;

import app.player.DensityUtils3;

import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.TextHolder;

public class WebLinkSpan extends TouchableSpan {
    private TextHolder link;
    private String linkText;
    private CenteredImageSpan imageSpan;
    /**
     * Always empty here, so the inserted text is just linkText.
     */
    private String suffix = "";

    public WebLinkSpan(Context context, TextHolder link, SpanClickListener listener, int textColor) {
        // textColor is a color resource id turned into a color value. 0 is passed on to
        // TouchableSpan unchanged.
        super(context, listener, textColor != 0 ? DensityUtils3.getColor(context, textColor) : 0);
        this.link = link;

        linkText = context.getString(FollowingCardR.string.following_web_link);
        // The tag joins the link value with the label that insertLink will add.
        setTag(link.value + linkText + suffix);
    }

    @Override
    public void onClick(View widget) {
        if(mListener != null){
            mListener.onSpanClick(link);
        }
    }

    /**
     * Replaces the link text with an icon and the link label; returns the number of inserted chars.
     */
    public int insertLink(SpannableStringBuilder builder, int startIndex, int endIndex) {
        // Returns 0 and leaves the builder unchanged when link.value is null or empty.
        int extraLen = 0;

        if (!TextUtils.isEmpty(link.value)) {
            Drawable drawable = ContextCompat.getDrawable(mContext, FollowingCardR.FollowingDrawable.ic_link);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            imageSpan = new CenteredImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM, mTextColor);
            // Any URLSpan already in the range is removed, so only this span takes the tap there.
            URLSpan[] urlSpans = builder.getSpans(startIndex, endIndex, URLSpan.class);
            for (URLSpan span : urlSpans) {
                builder.removeSpan(span);
            }
            // The icon covers the original link text. Its end is exclusive, so the label inserted
            // at endIndex next is not under the icon.
            builder.setSpan(imageSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.insert(endIndex, linkText + suffix);
            // The caller must shift later offsets by this count. For example, start 10, end 30 and
            // a 4-character label move the text after the link by 4.
            extraLen = linkText.length() + suffix.length();
            // The clickable range runs over the icon and the label, 10..34 in the example above.
            builder.setSpan(this, startIndex, endIndex + extraLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return extraLen;
    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
        // imageSpan is null until insertLink has run with a non-empty link.
        if(imageSpan != null){
            if (isPressed) {
                imageSpan.highlight();
            } else {
                imageSpan.unhighlight();
            }
        }
    }
}
