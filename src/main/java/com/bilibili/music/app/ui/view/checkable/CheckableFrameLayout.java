/*
 * Makes a FrameLayout checkable. setChecked and toggle store the flag and refresh the drawable
 * state, so drawables can react to android state_checked. They also notify a single optional
 * listener, but only when the value actually changes.
 */
package com.bilibili.music.app.ui.view.checkable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {
    private boolean checked = false;
    private CheckedChangeListener listener;

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Equal values return early, so repeated calls neither redraw nor notify the listener.
        if(checked != this.checked){
            this.checked = checked;
            refreshDrawableState();
            if(listener != null){
                listener.onCheckedChanged(this, this.checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so the checked state can be merged into the array the
        // superclass returns.
        final int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(states, checkedStateSet);
        }
        return states;
    }

    private static final int[] checkedStateSet = { android.R.attr.state_checked };

    public void setOnCheckedChangeListener(CheckedChangeListener listener){
        this.listener = listener;
    }
}
