package com.bilibili.column.ui.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于 {@link GridLayout} 的单选组，支持 OnItemClickedListener
 *
 * A RadioGridGroup is used to create a group of RadioButtons in a GridLayout
 * in which only one button can be checked at a time.
 * When several RadioButton are inside the same RadioGridGroup and checked state
 * of one of these RadioButtons changes, the others RadioButtons are unchecked.
 */
public class RadioGridGroup extends GridLayout {
    protected List<CompoundButton> buttonList = new ArrayList<>();

    // holds the checked id; the selection is empty by default
    private int checkedId = View.NO_ID;
    // notified when the checked id changes
    private RadioGridGroup.OnCheckedChangeListener
            checkedChangeListener;
    // when true, buttonCheckListener discards events
    private boolean updatingChecked;
    private RadioGridGroup.OnItemClickedListener itemClickedListener;
    private RadioGridGroup.ButtonCheckListener buttonCheckListener;
    private View.OnClickListener buttonClickListener;
    private RadioGridGroup.HierarchyChangeDispatcher hierarchyListener;

    public RadioGridGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    public RadioGridGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioGridGroup(Context context) {
        this(context, null);
    }

    /**
     * Both listeners are attached to each RadioButton when it is added as a direct child (see
     * HierarchyChangeDispatcher).
     */
    private void initListeners() {
        // 自己重新添加了一个CheckChanged Listener, 用来做checkedId的切换
        buttonCheckListener = new RadioGridGroup.ButtonCheckListener();
        buttonClickListener = new RadioGridGroup.ButtonClickListener();

        // 添加一个Hierarchy Changed Listener，给新增的 RadioButton 设置监听
        hierarchyListener = new RadioGridGroup.HierarchyChangeDispatcher();
        // Calls super so the group's own dispatcher stays installed. The public setter only swaps
        // the delegate.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // The caller's listener becomes the delegate and still receives every event, while the
        // internal dispatcher keeps wiring up buttons.
        hierarchyListener.delegate = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 需要重新设置 check 状态
        if (checkedId != View.NO_ID) {
            // ButtonCheckListener is muted while the button is re-checked. setCheckedId then
            // notifies the listener even though the id has not changed.
            updatingChecked = true;
            setButtonChecked(checkedId, true);
            updatingChecked = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A checked RadioButton that is added takes the selection, and the previous one is
        // unchecked with ButtonCheckListener muted. This runs before super.addView, so the new
        // button is not yet wired to the listeners.
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                updatingChecked = true;
                if (checkedId != View.NO_ID) {
                    setButtonChecked(checkedId, false);
                }
                updatingChecked = false;
                setCheckedId(button.getId());
            }
        }

        super.addView(child, index, params);
    }


    /**
     * <p>Sets the selection to the radio button whose identifier is passed in
     * parameter. Using -1 as the selection identifier clears the selection.</p>
     *
     * @param id the unique id of the radio button to select in this group
     * @see #getCheckedRadioButtonId()
     */
    public void check(@IdRes int id) {
        // don't even bother
        if (id != -1 && (id == checkedId)) {
            return;
        }
        // 选择当前时才切换其他 button 的 check 状态
        if (checkedId != View.NO_ID) {
            setButtonChecked(checkedId, false);
        }
        // The old button is unchecked before the new one is checked. -1 (View.NO_ID) only clears
        // the selection, and the listener is told the new id even when it is -1 and nothing was
        // selected.
        if (id != -1) {
            updatingChecked = true;
            setButtonChecked(id, true);
            updatingChecked = false;
        }
        setCheckedId(id);
    }

    /**
     * Every call notifies the listener, whether or not the id changed.
     */
    private void setCheckedId(@IdRes int id) {
        checkedId = id;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged2(this, checkedId);
        }
    }

    private void setButtonChecked(int buttonId, boolean checked) {
        // Searches this group's whole subtree. An id that matches no RadioButton is ignored.
        View view = findViewById(buttonId);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }

    public
    @IdRes
    int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * <p>Register a callback to be invoked when the checked radio button
     * changes in this group.</p>
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(RadioGridGroup.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setOnItemClickedListener(RadioGridGroup.OnItemClickedListener listener) {
        itemClickedListener = listener;
    }

    /**
     * <p>Interface definition for a callback to be invoked when the checked
     * radio button changed in this group.</p>
     */
    public interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked radio button has changed. When the
         * selection is cleared, checkedId is {@link #NO_ID}.</p>
         *
         * @param group     the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button
         */
        void onCheckedChanged2(RadioGridGroup group,
                               @IdRes int checkedId);
    }

    public interface OnItemClickedListener {
        void onItemClicked(RadioGridGroup group, RadioButton view);
    }

    /**
     * 只是 button 的 onCheckedChangeListener, 自己实现一遍 RadioGridGroup的CheckedChangeListener
     */
    private class ButtonCheckListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (updatingChecked) {
                return;
            }
            // avoid infinite recursion
            updatingChecked = true;
            // remove last checked id
            if (checkedId != View.NO_ID) {
                setButtonChecked(checkedId, false);
            }
            updatingChecked = false;

            // Only a newly checked button updates checkedId. An uncheck leaves it as it is.
            if (isChecked) {
                int id = buttonView.getId();
                setCheckedId(id);
            }

        }
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // RadioButton
            if (itemClickedListener != null && v instanceof RadioButton) {
                itemClickedListener.onItemClicked(RadioGridGroup.this, ((RadioButton) v));
            }
        }
    }

    /**
     * <p>A pass-through listener acts upon the events and dispatches them
     * to another listener. This allows the group to set its own internal
     * hierarchy change listener without preventing the user to setup his.</p>
     */
    private class HierarchyChangeDispatcher implements ViewGroup.OnHierarchyChangeListener {

        private ViewGroup.OnHierarchyChangeListener delegate; // the user's listener, receives every hierarchy event

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct RadioButton children are wired. Buttons nested inside other views are
            // not.
            if (parent == RadioGridGroup.this && child instanceof RadioButton) {

                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // hashCode gives the button an id so findViewById can reach it through
                    // checkedId.
                    id = child.hashCode();
                    child.setId(id);
                }
                ((RadioButton) child).setOnCheckedChangeListener(buttonCheckListener);
                // Replaces any click listener the button had before it was added.
                child.setOnClickListener(buttonClickListener);
            }

            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Removes the check listener so a removed button no longer changes the selection.
            if (parent == RadioGridGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }


}
