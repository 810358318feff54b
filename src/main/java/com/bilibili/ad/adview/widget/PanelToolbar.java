/*
 * Inflates a panel header layout into itself and exposes setters for its back icon, close icon and
 * title. Every constructor runs the same inflation and lookup, so the setters work as soon as
 * construction returns. Each setter does nothing if its view was not found. Click listeners are
 * wrapped so that a null listener is ignored rather than called.
 */
package com.bilibili.ad.adview.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import res.R;

import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

public class PanelToolbar extends RelativeLayout {

    private TintImageView backIcon;
    private TintImageView closeIcon;
    private TintTextView titleView;

    public PanelToolbar(Context context) {
        super(context);
        initView(context);
    }

    public PanelToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PanelToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PanelToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Adds the inflated children under this layout, then resolves the three views by id; a view of
     * another type at one of those ids makes its cast throw ClassCastException.
     */
    private void initView(Context context) {
        inflate(context, R.layout.bili_ad_dm_panel_toolbar, this);
        backIcon = (TintImageView) findViewById(R.id.iv_ad_panel_back);
        closeIcon = (TintImageView) findViewById(R.id.iv_ad_panel_close);
        titleView = (TintTextView) findViewById(R.id.iv_ad_panel_title);
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE; the same null guard is
     * repeated in each setter below.
     */
    public void setBackIconVisibility(int visibility) {
        if (backIcon != null) {
            backIcon.setVisibility(visibility);
        }
    }

    public void setCloseIconVisibility(int visibility) {
        if (closeIcon != null) {
            closeIcon.setVisibility(visibility);
        }
    }

    public void setTitleVisibility(int visibility) {
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
    }

    public void setTitleTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The wrapper checks for null at click time, so passing null still installs a handler that
     * leaves the icon clickable but inert.
     */
    public void setOnBackClickListener(final OnBackClickListener listener) {
        if (backIcon != null) {
            backIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBackClick(v);
                    }
                }
            });
        }
    }

    /**
     * Works like the back listener, replacing any earlier close handler on the icon.
     */
    public void setOnCloseClickListener(final OnCloseClickListener listener) {
        if (closeIcon != null) {
            closeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCloseClick(v);
                    }
                }
            });
        }
    }

    /**
     * Implemented by callers to react to taps on the back icon; receives the tapped view.
     */
    public interface OnBackClickListener {
        void onBackClick(View view);
    }

    public interface OnCloseClickListener {
        void onCloseClick(View view);
    }

}
