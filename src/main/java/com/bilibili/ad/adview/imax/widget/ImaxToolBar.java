/*
 * A title bar view that inflates its own layout and forwards taps on its three buttons to one
 * optional OnEventListener. It has two modes: showCloseMode shows only the close button and resets
 * the bar background, and showWebMode shows the back and web-close buttons and fades the
 * background over 500 ms. Both mode switches cast the title bar's background to
 * TransitionDrawable, so the inflated layout must give it one, or they throw ClassCastException.
 */
package com.bilibili.ad.adview.imax.widget;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.player.ResourceIds13;

public class ImaxToolBar extends LinearLayout {
    ImageView webBackView;
    ImageView closeView;
    ImageView webCloseView;
    LinearLayout titleBarLayout;
    OnEventListener eventListener;


    public ImaxToolBar(Context context) {
        super(context);
        initView(context);
    }

    public ImaxToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        initView(context);
    }

    public ImaxToolBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ImaxToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Passing true attaches the inflated children to this view, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(ResourceIds13.Layout2.bili_ad_imax_tool_bar, this, true);
        titleBarLayout = (LinearLayout) findViewById(ResourceIds13.Id.layout_titlebar_rootlayout);
        closeView = (ImageView) findViewById(ResourceIds13.Id.close);
        webBackView = (ImageView) findViewById(ResourceIds13.Id.web_back);
        webCloseView = (ImageView) findViewById(ResourceIds13.Id.web_close);
        // Must run after the lookups above, because the listeners are attached to those fields.
        setClickListeners();
    }

    private void setClickListeners() {
        closeView.setOnClickListener(v -> {
            // A tap that comes before setOnEventListener, or after it is set to null, is dropped
            // without effect.
            if (eventListener != null) {
                eventListener.onClose();
            }
        });

        webBackView.setOnClickListener(v -> {
            if (eventListener != null) {
                // The context handed on is the clicked view's own context, not one stored by this
                // class.
                eventListener.onWebBack(v.getContext());
            }
        });

        webCloseView.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onWebClose(v.getContext());
            }
        });
    }

    public interface OnEventListener{
        void onClose();
        void onWebBack(Context context);
        void onWebClose(Context context);
    }


    public void showWebMode() {
        closeView.setVisibility(GONE);
        webBackView.setVisibility(VISIBLE);
        webCloseView.setVisibility(VISIBLE);
        TransitionDrawable transitionDrawable = (TransitionDrawable) titleBarLayout.getBackground();
        // Starts from the first layer, so calling this twice in a row plays the 500 ms fade again
        // from the start.
        transitionDrawable.startTransition(500);
    }

    public void showCloseMode() {
        closeView.setVisibility(VISIBLE);
        webBackView.setVisibility(GONE);
        webCloseView.setVisibility(GONE);
        TransitionDrawable transitionDrawable = (TransitionDrawable) titleBarLayout.getBackground();
        // Jumps straight back to the first layer with no animation, undoing showWebMode's fade.
        transitionDrawable.resetTransition();
    }

    private void applyAttributes(Context context, AttributeSet attrs) {

    }

    /**
     * The listener may be swapped at any time; each click reads the field when it happens.
     */
    public void setOnEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }
}
