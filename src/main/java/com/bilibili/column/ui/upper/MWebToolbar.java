/*
 * A toolbar that shows its title in a child TextView (tv_toolbar_title) and exposes a close button
 * (toolbar_close) through a listener. The constructors read the title text appearance and color
 * from the toolbar style. onFinishInflate then applies them to the title view once it exists, and
 * throws if either child is missing. The overridden setters store their values and update the view
 * when it is already present.
 */
package com.bilibili.column.ui.upper;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.player.ColumnResources;

import com.bilibili.magicasakura.widgets.TintToolbar;

public class MWebToolbar extends TintToolbar {
    @NonNull
    private TextView titleView;

    @NonNull
    private View closeView;

    private MWebToolbar.CloseListener closeListener;

    /**
     * 0 means "not set"; onFinishInflate applies only non-zero values.
     */
    private int titleTextAppearance;
    private int titleTextColor;

    public MWebToolbar(Context context) {
        super(context);
        this.applyStyle(null, ColumnResources.attr.toolbarStyle);
    }

    public MWebToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyStyle(attrs, ColumnResources.attr.toolbarStyle);
    }

    public MWebToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.applyStyle(attrs, defStyleAttr);
    }

    /**
     * Reads the Toolbar styleable; the title color is applied only when the style defines one, and
     * goes through setTitleTextColor so that it is stored.
     */
    private void applyStyle(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, ColumnResources.styleable.Toolbar, defStyleAttr, 0);
        if (typedArray != null) {
            this.titleTextAppearance = typedArray.getResourceId(ColumnResources.styleable.Toolbar_titleTextAppearance, 0);
            if (typedArray.hasValue(ColumnResources.styleable.Toolbar_titleTextColor)) {
                this.setTitleTextColor(typedArray.getColor(ColumnResources.styleable.Toolbar_titleTextColor, -1));
            }

            typedArray.recycle();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain both child ids; a missing view throws a
        // RuntimeException when inflation finishes.
        this.titleView = (TextView) this.findViewById(ColumnResources.id.tv_toolbar_title);
        if (this.titleView == null) {
            throw new RuntimeException("Title view can't set to be null");
        } else {
            // Limits the title to one line and ends a long title with an ellipsis.
            this.titleView.setSingleLine();
            this.titleView.setEllipsize(TextUtils.TruncateAt.END);
            if (this.titleTextAppearance != 0) {
                this.titleView.setTextAppearance(this.getContext(), this.titleTextAppearance);
            }

            // A color value of 0 counts as unset and is not applied.
            if (this.titleTextColor != 0) {
                this.titleView.setTextColor(this.titleTextColor);
            }

            this.closeView = this.findViewById(ColumnResources.id.toolbar_close);
            if (this.closeView == null) {
                throw new RuntimeException("Close view can't set to be null");
            } else {
                this.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MWebToolbar.this.closeListener != null) {
                            MWebToolbar.this.closeListener.onClose();
                        }

                    }
                });
            }
        }
    }

    @Override
    public void setTitle(@StringRes int resId) {
        this.setTitle(this.getContext().getText(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // A title set before inflation is not stored, so it is lost once the title view appears.
        if (this.titleView != null) {
            this.titleView.setText(title);
        }

    }

    /**
     * Replaces any earlier listener; passing null makes the close button do nothing.
     */
    public void setOnMWebClickListener(MWebToolbar.CloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void setTitleTextColor(@ColorInt int color) {
        this.titleTextColor = color;
        if (this.titleView != null) {
            this.titleView.setTextColor(color);
        }

    }

    @Override
    public void setTitleTextAppearance(Context context, @StyleRes int resId) {
        this.titleTextAppearance = resId;
        if (this.titleView != null) {
            this.titleView.setTextAppearance(context, resId);
        }

    }

    public interface CloseListener {
        void onClose();
    }
}
