/*
 * Extends the decorative avatar so the decoration can be set from a drawable resource id instead
 * of an image URL.
 */
package com.bilibili.bplus.im.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ConversationDecorrativeAvatarView extends DecorativeAvatarView {
    public ConversationDecorrativeAvatarView(Context context) {
        super(context);
    }

    public ConversationDecorrativeAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDecorateResource(int resId) {
        if (getContext() == null) return;

        // Resource id 0 clears the decoration drawable; neither branch changes the decoration
        // view's visibility.
        if (resId == 0) {
            decorateView.setImageDrawable(null);
        } else {
            decorateView.setImageResource(resId);
        }
    }
}
