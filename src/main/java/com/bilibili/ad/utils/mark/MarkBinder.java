package com.bilibili.ad.utils.mark;

import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.adcommon.basic.model.MarkInfo;

/**
 * Shows an ad card's mark in its layout: a missing mark or type 0 hides the layout.
 */
public final class MarkBinder {

    private MarkBinder() {
    }

    public static void bind(MarkLayout layout, @Nullable MarkInfo mark) {
        if (mark == null || mark.type == 0) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setText(mark.text == null ? "" : mark.text);
        layout.setVisibility(View.VISIBLE);
    }
}
