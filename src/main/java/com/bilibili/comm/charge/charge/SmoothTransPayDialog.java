/*
 * Base for a bottom-anchored dialog that swaps between a collapsed bar and an expanded input area,
 * and animates its content area to fit above the soft keyboard. Subclasses supply five views;
 * onStart binds them, shapes the window and attaches a KeyboardObserver, so the keyboard callbacks
 * and switchMode only work after onStart. When the keyboard shows, the content height animates
 * down to the space left above the keyboard and the bottom view. A keyboard hide or regained
 * window focus collapses the dialog. The content view alternates between a fixed pixel height,
 * used for animating and for swapping views without a jump, and weight 1, which fills the
 * remaining space.
 */
package com.bilibili.comm.charge.charge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.player.BiliChargeResources;

import tv.danmaku.android.log.BLog;

public abstract class SmoothTransPayDialog extends android.support.v7.app.AppCompatDialog
        implements KeyboardObserver.KeyboardListener {
    private View expandedView;
    private EditText inputField;
    private View collapsedView;
    private View contentView;
    private View bottomView;
    @Nullable
    private ValueAnimator animator;
    private InputMethodManager inputMethodManager;
    /**
     * Height of the content root after its first layout, taken as the space the content and bottom
     * views share; it is 0 until the runnable posted in onStart runs.
     */
    private int screenHeight;

    /**
     * The five views must belong to this dialog's layout, and contentView needs LinearLayout
     * params, since its height and weight are changed directly.
     */
    protected abstract EditText getInputField();

    protected abstract View getExpandedView();

    protected abstract View getCollapsedView();

    protected abstract View getContentView();

    protected abstract View getBottomView();

    protected SmoothTransPayDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void bindViews() {
        expandedView = getExpandedView();
        inputField = getInputField();
        collapsedView = getCollapsedView();
        contentView = getContentView();
        bottomView = getBottomView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Views are bound on each start, so subclasses need only return them once setContentView
        // has run.
        bindViews();

        Window window = getWindow();
        if (window == null) return;

        window.setWindowAnimations(BiliChargeResources.style.Dialog_App_Animation_Pop_Drop);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width fills the screen and height wraps the content, so the dialog hugs the bottom edge.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing the flags lets the input field take focus and the keyboard; ADJUST_RESIZE
        // shrinks the window when the keyboard shows.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A new observer is created each time the dialog starts, and it keeps this dialog as a
        // listener.
        KeyboardObserver keyboardObserver = new KeyboardObserver(window);
        keyboardObserver.addListener(this);

        final View content = findViewById(android.R.id.content);
        // Posting waits until the content view has been laid out, so getHeight returns its real
        // size instead of 0.
        content.post(new Runnable() {
            @Override
            public void run() {
                screenHeight = content.getHeight();
            }
        });
    }

    @Override
    @CallSuper
    public void onKeyboardShow(int keyboardHeight) {
        BLog.d("BaseSmoothTransPayDialog", "key board show:" + keyboardHeight);
        adjustContentHeight(keyboardHeight);
    }

    @Override
    @CallSuper
    public void onKeyboardHide(int keyboardHeight) {
        BLog.d("BaseSmoothTransPayDialog", "key board hide:" + keyboardHeight);
        // Hiding the keyboard while expanded collapses the dialog, then adjustContentHeight(0)
        // grows the content back to screenHeight minus the bottom view.
        if (isContentShown()) {
            switchMode(false);
        }
        adjustContentHeight(0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BLog.d("BaseSmoothTransPayDialog", "window foucs changed:" + hasFocus);
        // Regaining focus cancels any height animation and returns to the collapsed bar, with the
        // content filling its space by weight.
        if (hasFocus) {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            switchMode(false);
            setContentExpanded(false);
        }
    }

    @CallSuper
    protected void switchMode(boolean isExpanded) {
        // collapsedView is set only by bindViews in onStart; before that, the call does nothing.
        if (collapsedView == null) return;

        if (isExpanded) { // -> content
            // The content is pinned at its current pixel height before the views change
            // visibility, so the swap does not resize it through its weight.
            resetContentHeight();
            expandedView.setVisibility(View.VISIBLE);
            collapsedView.setVisibility(View.GONE);
            inputField.requestFocus();
            showKeyboard();
        } else { // -> bottom
            resetContentHeight();
            expandedView.setVisibility(View.GONE);
            collapsedView.setVisibility(View.VISIBLE);
            // Collapsing clears the typed text as well as the focus, so a reopened input starts
            // empty.
            inputField.setText(null);
            inputField.clearFocus();
            hideKeyboard();
        }
    }

    private void adjustContentHeight(int keyboardHeight) {
        // Without a window or a content view there is nothing to animate, so the content just
        // falls back to weight mode.
        if (getWindow() == null || contentView == null) {
            setContentExpanded(true);
            return;
        }
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                contentView.getLayoutParams();
        // Weight 0 makes the height set by the animator take effect instead of weight sharing.
        params.weight = 0;
        int contentHeight = contentView.getHeight();
        // Measured at its current exact width with an unbounded height, to get the bottom view's
        // natural height rather than its laid-out one.
        bottomView.measure(View.MeasureSpec.makeMeasureSpec(bottomView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: screenHeight 1800, keyboard 700 and bottom view 200 give a target of 900; a
        // content view already 910 tall differs by 10, under the 20 pixel tolerance, so no
        // animation runs.
        int targetHeight = screenHeight - keyboardHeight - bottomView.getMeasuredHeight();
        if (Math.abs(contentHeight - targetHeight) < 20) {
             // 之前就是键盘的状态
            setContentExpanded(true);
            return;
        }

        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Kept in a field so that onWindowFocusChanged and the next call can cancel it.
        animator = new ValueAnimator();
        animator.setDuration(100);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setIntValues(contentHeight, targetHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (value instanceof Integer) {
                    params.height = (int) value;
                    contentView.requestLayout();
                }
                // On the last frame the content goes back to weight mode and is then pinned again
                // after layout.
                if (animator != null && animator.getAnimatedFraction() == 1f) {
                    setContentExpanded(true);
                }
            }
        });
        animator.start();
    }

    private void resetContentHeight() {
        if (contentView == null) return;
        int height = contentView.getHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                contentView.getLayoutParams();
        params.height = height;
        params.weight = 0;
        contentView.requestLayout();
    }

    private void setContentExpanded(boolean isExpanded) {
        if (contentView == null) return;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                contentView.getLayoutParams();
        // Height 0 with weight 1 makes the content take all the space the LinearLayout has left
        // after its siblings.
        params.height = 0;
        params.weight = 1.0f;
        contentView.requestLayout();
        // The hook gets whether the expanded view is showing now, not the isExpanded argument.
        onModeChanged(isContentShown());
        if (isExpanded) {
            // Pinning after the next layout stores the real height, so the next animation or
            // switchMode starts from it.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    resetContentHeight();
                }
            });
        }
    }

    /**
     * Empty hook; subclasses override it to react after each change of layout mode.
     */
    protected void onModeChanged(boolean isContentMode) {}

    protected final boolean isContentShown() {
        // isShown is also false while the view is detached or an ancestor is hidden.
        return expandedView != null && expandedView.isShown();
    }

    protected final void hideKeyboard() {
        // Both keyboard helpers need onCreate and onStart to have run, since they use the input
        // manager and the bound input field.
        inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0,  null);
    }

    protected final void showKeyboard() {
        inputMethodManager.showSoftInput(inputField, 0, null);
    }
}
