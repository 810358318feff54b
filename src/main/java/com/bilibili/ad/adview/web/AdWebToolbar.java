/*
 * Toolbar that shows its title in a custom single-line TextView and reports close-button taps to a
 * listener. Constructors read the title appearance and color from the Toolbar style attributes and
 * store them. onFinishInflate finds the title and close children, throws if either is missing, and
 * applies the stored style. The title and style setters store values and apply them only once the
 * title view exists.
 */
package com.bilibili.ad.adview.web;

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

import common.R;

import com.bilibili.magicasakura.widgets.TintToolbar;

public class AdWebToolbar extends TintToolbar {

    /**
     * Kept until the title view is found; 0 means unset for both, so a fully transparent color set
     * by value is not applied on inflate.
     */
    private int titleTextAppearance;
    private int titleTextColor;

    @NonNull private TextView titleView;
    @NonNull private View closeView;

    private AdWebToolbarCloseListener closeListener;

    public AdWebToolbar(Context context) {
        super(context);
        applyStyleAttrs(null, R.attr.toolbarStyle);
    }

    public AdWebToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyleAttrs(attrs, R.attr.toolbarStyle);
    }

    public AdWebToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyleAttrs(attrs, defStyleAttr);
    }

    private void applyStyleAttrs(AttributeSet attrs, int defStyleAttr) {
        // Reads the style even when attrs is null; the color is applied only when the attribute is
        // present, and the array is recycled afterwards.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Toolbar, defStyleAttr, 0);
        if (a != null) {
            titleTextAppearance = a.getResourceId(R.styleable.Toolbar_titleTextAppearance, 0);
            if (a.hasValue(R.styleable.Toolbar_titleTextColor)) {
                setTitleTextColor(a.getColor(R.styleable.Toolbar_titleTextColor, Color.WHITE));
            }
            a.recycle();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        // Both children must be in the inflated layout; a missing one throws during inflation.
        if (titleView == null) {
            throw new RuntimeException("Title view can't set to be null");
        }
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        if (titleTextAppearance != 0) {
            titleView.setTextAppearance(getContext(), titleTextAppearance);
        }
        if (titleTextColor != 0) {
            titleView.setTextColor(titleTextColor);
        }
        closeView = findViewById(R.id.toolbar_close);
        if (closeView == null) {
            throw new RuntimeException("Close view can't set to be null");
        }
        closeView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Taps before a listener is set are ignored.
                if(null != closeListener) {
                    closeListener.onClose();
                }
            }
        });
    }

    @Override public void setTitle(@StringRes int resId) {
        // Resolves the resource and goes through the CharSequence overload.
        setTitle(getContext().getText(resId));
    }

    @Override public void setTitle(CharSequence title) {
        // Titles set before inflation finishes are dropped, not stored.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Replaces any earlier listener; passing null makes close taps do nothing.
     */
    public void setOnMWebClickListener(AdWebToolbarCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Set the color of the title
     *
     * @param color color value
     */
    @Override public void setTitleTextColor(@ColorInt int color) {
        this.titleTextColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * Set the text appearance of the title
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param resId   Style resource ID.
     */
    @Override public void setTitleTextAppearance(Context context, @StyleRes int resId) {
        this.titleTextAppearance = resId;
        if (titleView != null) {
            titleView.setTextAppearance(context, resId);
        }
    }

    public interface AdWebToolbarCloseListener {
        void onClose();
    }
}
