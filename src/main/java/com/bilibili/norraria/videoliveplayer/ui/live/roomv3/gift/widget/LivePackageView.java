/*
 * A small frame view that shows a package image with a text badge. The badge's rounded background
 * is tinted with the theme's secondary color or a fixed pink, depending on a multi-theme flag.
 * Construction inflates the child layout, onFinishInflate looks up the badge and image views and
 * applies the tint, and setPackage later fills both. The flag is saved next to the parent's state,
 * and the tint is reapplied on restore.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.gift.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ResourceIds6;
import app.player.ThemeUtils;

import com.bilibili.lib.image.ImageLoader;

public class LivePackageView extends FrameLayout {
    private TextView badgeView;
    /**
     * Defaults to true, so the theme color is used unless setIsEnableMutiTheme(false) or a
     * restored state says otherwise.
     */
    private boolean enableMultiTheme = true;
    private ImageView imageView;

    public LivePackageView(Context context) {
        super(context);
        initView();
    }

    public LivePackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LivePackageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LivePackageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(ResourceIds6.Layout.bili_app_view_live_package, this);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent's state is wrapped under its own key, so onRestoreInstanceState can hand
        // exactly that object back to the superclass.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("isEnableMutiTheme", this.enableMultiTheme);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Bundle.getBoolean yields false if the key is absent.
            this.enableMultiTheme = bundle.getBoolean("isEnableMutiTheme");
            state = bundle.getParcelable("instanceState");
            updateBackground();
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // badgeView must be found before updateBackground runs, since that method sets the badge's
        // background; setPackage likewise relies on both views found here.
        this.badgeView = (TextView) findViewById(ResourceIds6.Id.badge);
        updateBackground();
        this.imageView = (ImageView) findViewById(ResourceIds6.Id.image);
    }

    public void setPackage(String url, String text) {
        ImageLoader.getInstance().loadImage(url, this.imageView);
        this.badgeView.setText(text);
    }

    public void setIsEnableMutiTheme(boolean isEnableMutiTheme) {
        this.enableMultiTheme = isEnableMutiTheme;
        updateBackground();
    }

    private void updateBackground() {
        int color = this.enableMultiTheme ? ThemeUtils.getThemeColor(getContext(), ResourceIds6.Color.theme_color_secondary) : getContext().getResources().getColor(ResourceIds6.Color.pink);
        Drawable drawable = ThemeUtils.tintDrawable(getContext().getResources().getDrawable(ResourceIds6.Drawable.shape_roundrect_pink_corner_2), color);
        this.badgeView.setBackgroundDrawable(drawable);
    }
}
