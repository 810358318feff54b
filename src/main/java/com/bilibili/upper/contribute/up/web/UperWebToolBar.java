/*
 * A toolbar that shows its title in a child TextView and has a close button whose clicks go to an
 * OnTitleEventListener. Title appearance and colour can arrive from style attributes in the
 * constructors, or from setters before inflation ends. They are kept in fields and applied in
 * onFinishInflate once the title view exists, and setters called later apply at once. The inflated
 * layout must contain both the title view and the close view, or onFinishInflate throws a
 * RuntimeException.
 */
package com.bilibili.upper.contribute.up.web;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.player.ResourceIds9;

import com.bilibili.magicasakura.widgets.TintToolbar;

/**
 * 接入web的toolbar设定
 */
public class UperWebToolBar extends TintToolbar {

    @NonNull
    private TextView titleView;

    @NonNull
    private View closeView;

    private OnTitleEventListener titleEventListener;
    /**
     * Zero means unset, and onFinishInflate skips it.
     */
    private int titleTextAppearance;
    /**
     * Zero means unset, so a fully transparent colour stored here is never applied in
     * onFinishInflate.
     */
    private int titleTextColor;

    public UperWebToolBar(Context context) {
        super(context);
        // Without an explicit style attribute, the theme's toolbar style supplies the defaults.
        readStyleAttrs(null, ResourceIds9.Attr.toolbarStyle);
    }

    public UperWebToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttrs(attrs, ResourceIds9.Attr.toolbarStyle);
    }

    public UperWebToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttrs(attrs, defStyleAttr);
    }

    private void readStyleAttrs(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = this.getContext().obtainStyledAttributes(
                attrs, ResourceIds9.Styleable.Toolbar, defStyleAttr, 0
        );
        // Returns early on null so the reads below never get a null array.
        if (a == null) return;
        // 0 when the attribute is absent, which onFinishInflate treats as no appearance.
        this.titleTextAppearance = a.getResourceId(ResourceIds9.Styleable.Toolbar_titleTextAppearance, 0);
        // The colour is stored only when the attribute is present, so an absent one leaves
        // titleTextColor unchanged.
        if (a.hasValue(ResourceIds9.Styleable.Toolbar_titleTextColor)) {
            // During construction titleView is still null, so this only stores the colour for
            // onFinishInflate.
            this.setTitleTextColor(a.getColor(ResourceIds9.Styleable.Toolbar_titleTextColor, Color.WHITE));
        }
        // The TypedArray is shared and must be returned once read.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = findViewById(ResourceIds9.Id.view_titletext);
        if (this.titleView != null) {
            // Long titles stay on one line and are cut off with an ellipsis at the end.
            this.titleView.setSingleLine();
            this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            throw new RuntimeException("Title view can't set to be null");
        }

        if (this.titleTextAppearance != 0) {
            this.titleView.setTextAppearance(getContext(), this.titleTextAppearance);
        }
        if (this.titleTextColor != 0) {
            this.titleView.setTextColor(this.titleTextColor);
        }

        this.closeView = this.findViewById(ResourceIds9.Id.toolbar_close);
        if (this.closeView != null) {
            // Clicks with no listener set do nothing.
            this.closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (titleEventListener != null) {
                        titleEventListener.onClose();
                    }
                }
            });
        } else {
            throw new RuntimeException("Close view can't set to be null");
        }
    }

    @Override
    public void setTitle(@StringRes int resId) {
        // Resolves the string and goes through the CharSequence overload.
        this.setTitle(getContext().getText(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // A title set before inflation ends is dropped, unlike colour and appearance. The base
        // Toolbar title is never set, so only the child view shows text.
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    /**
     * 设置toolbar点击回调事件
     *
     * @param listener 点击后回调函数
     */
    public void setOnTitleEventListener(OnTitleEventListener listener) {
        // Holds one listener, and a new call replaces the previous one.
        titleEventListener = listener;
    }


    /**
     * 先保存标题颜色，标题视图创建后再应用，避免空指针
     *
     * @param color Color to set the title text to
     */
    @Override
    public void setTitleTextColor(@ColorInt int color) {
        this.titleTextColor = color;
        if (this.titleView != null) {
            this.titleView.setTextColor(color);
        }
    }

    /**
     * 先保存标题字体属性，标题视图创建后再应用，避免空指针
     *
     * @param context An Android context; the application context is preferred.
     * @param resId   Style resource to apply to the TextView.
     */
    @Override
    public void setTitleTextAppearance(Context context, @StyleRes int resId) {
        this.titleTextAppearance = resId;
        if (this.titleView != null) {
            this.titleView.setTextAppearance(context, resId);
        }
    }

    /**
     * Only the close event is reported.
     */
    public interface OnTitleEventListener {
        void onClose();
    }
}
