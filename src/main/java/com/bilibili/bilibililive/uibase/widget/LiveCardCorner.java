package com.bilibili.bilibililive.uibase.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ImageLoadingListener;

/**
 * Corner badge of a live card: its text on a background that is the given picture, else the given
 * colour ("#rrggbb" or "rrggbb"), else orange.
 */
public class LiveCardCorner extends AppCompatTextView {

    public LiveCardCorner(Context context) {
        this(context, null);
    }

    public LiveCardCorner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(CharSequence text, final String picUrl, String color) {
        setText(text);
        int parsed = Color.parseColor("#FFFFA726");
        if (!TextUtils.isEmpty(color)) {
            String trimmed = color.trim();
            try {
                parsed = Color.parseColor(trimmed.startsWith("#") ? trimmed : "#" + trimmed);
            } catch (IllegalArgumentException unreadable) {
                // keeps orange
            }
        }
        setBackgroundColor(parsed);
        setTag(picUrl);
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }
        ImageLoader.getInstance().loadImageLegacy(getContext(), picUrl, new ImageLoadingListener() {
            @Override
            public void onLoadStarted(String url, View view) {
            }

            @Override
            public void onLoadCompleted(String url, View view, Bitmap bitmap) {
                // a later bind's picture wins over this one
                if (picUrl.equals(getTag()) && bitmap != null && !bitmap.isRecycled()) {
                    ViewCompat.setBackground(LiveCardCorner.this, new BitmapDrawable(getResources(), bitmap));
                }
            }

            @Override
            public void onLoadFailed(String url, View view, String reason) {
            }
        });
    }
}
