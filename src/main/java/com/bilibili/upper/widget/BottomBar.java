/*
 * Two-tab bottom bar inflated from a layout, with a left tab at position 0 and a right tab at
 * position 1. Clicking a tab's parent view updates the icon enabled and text selected states
 * through setCurrentTab and then tells the optional listener, while setCurrentTab alone changes
 * the look without notifying anyone. The four tab views are also handed to a ViewAnimator, which
 * applyTabStyle uses to hide or show them by a style number.
 */
package com.bilibili.upper.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.R;

import tv.danmaku.android.log.BLog;

public class BottomBar extends LinearLayout {

    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView leftText;
    private TextView rightText;
    private View leftParent;
    private View rightParent;
    private View rootView;
    private OnTabChangeListener tabChangeListener;
    private ViewAnimator tabController;


    public BottomBar(Context context) {
        super(context);
        init(context);
    }

    public BottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With the bar passed as root and attachToRoot true, inflate returns the bar itself, so
        // the lookups below search its newly added children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.bili_app_layout_bottom_bar, this, true);
        this.rootView = rootView.findViewById(R.id.ll_root_view);
        leftParent = rootView.findViewById(R.id.fl_left_parent);
        rightParent = rootView.findViewById(R.id.fl_right_parent);
        leftIcon = rootView.findViewById(R.id.iv_left);
        rightIcon = rootView.findViewById(R.id.iv_right);
        leftText = rootView.findViewById(R.id.tv_left);
        rightText = rootView.findViewById(R.id.tv_right);
        // Starts on the left tab; no listener is called here because the listener field is still
        // null during construction.
        updateLeftState();
        // Click handlers update the look first and then report the new position; selectLeftTab and
        // selectRightTab both go through these handlers.
        leftParent.setOnClickListener(v -> {
            setCurrentTab(0);
            if (tabChangeListener != null) {
                tabChangeListener.onTabChanged(0);
            }
        });

        rightParent.setOnClickListener(v -> {
            setCurrentTab(1);
            if (tabChangeListener != null) {
                tabChangeListener.onTabChanged(1);
            }
        });
        ViewAnimator.ViewAnimatorBuilder builder = new ViewAnimator.ViewAnimatorBuilder();
        builder.setFirstView(leftIcon).setSecondView(leftText).setThirdView(rightIcon).setFourthView(rightText);
        this.tabController = new ViewAnimator(builder);
        tabController.initDistance(context);
    }

    /**
     * Goes through performClick, so unlike setCurrentTab(0) the listener is also notified.
     */
    public void selectLeftTab() {
        if (null != leftParent) {
            leftParent.performClick();
        }
    }

    public void selectRightTab() {
        if (null != rightParent) {
            rightParent.performClick();
        }
    }

    /**
     * Left tab active: icons show the active tab through the enabled state and texts through the
     * selected state; updateRightState is the mirror image.
     */
    private void updateLeftState() {
        leftIcon.setEnabled(true);
        leftText.setSelected(true);
        rightIcon.setEnabled(false);
        rightText.setSelected(false);
    }

    private void updateRightState() {
        leftIcon.setEnabled(false);
        leftText.setSelected(false);
        rightIcon.setEnabled(true);
        rightText.setSelected(true);
    }

    /**
     * Colors the inner root view rather than this bar, so the color lands on the inflated layout's
     * background.
     */
    @Override
    public void setBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    public void setCurrentTab(int position) {

        // Only 0 and 1 are valid; anything else is logged and ignored, leaving the current tab
        // unchanged.
        if (position < 0 || position > 1) {
            BLog.e("BottomBar", "invoke error,out of position!");
            return;
        }
        switch (position) {
            case 0:
                updateLeftState();
                break;
            case 1:
                updateRightState();
                break;
        }
    }

    /**
     * Style 1 calls hideViews, style 3 calls hideViewsReversed, and every other value, including 0
     * and 2, shows the views.
     */
    public void applyTabStyle(int bottomStyle) {
        switch (bottomStyle) {
            case 1:
                tabController.hideViews();
                break;
            case 3:
                tabController.hideViewsReversed();
                break;
            default:
                tabController.showViews();
                break;
        }
    }

    /**
     * Holds a single listener; a new call replaces the old one and null turns notifications off.
     */
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    public interface OnTabChangeListener {
        void onTabChanged(int position);
    }

}
