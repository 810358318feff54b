/*
 * A GridLayout that keeps at most one of its RadioButtons checked, like a RadioGroup laid out as a
 * grid. When a RadioButton is added directly to the group, the hierarchy hook gives it an id if it
 * has none and attaches the group's checked-change and click listeners. A button becoming checked
 * makes the group uncheck the button whose id is recorded in checkedId, found through
 * findViewById, and then record the new id and notify the public listener. The updatingChecked
 * flag is raised while the group unchecks a button itself, so the internal listener ignores the
 * callback that causes. Clicks are passed on separately to OnItemClickedListener.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class RadioGridGroup extends GridLayout {


    protected List<CompoundButton> buttons = new ArrayList<>();
    /**
     * Id of the checked button, or -1 when nothing is checked; only this value, not the buttons'
     * own state, is what the group reports.
     */
    private int checkedId = -1;
    /**
     * True while the group is changing a button's checked state itself, so CheckedChangeListener
     * does not treat that change as a user selection and recurse.
     */
    private boolean updatingChecked;

    private CheckedChangeListener internalCheckedListener;
    private HierarchyChangeDelegate hierarchyChangeListener;
    private View.OnClickListener itemClickListener;
    private OnItemClickedListener onItemClickedListener;

    private OnCheckedChangeListener checkedChangeListener;

    public RadioGridGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    public RadioGridGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioGridGroup(Context context) {
        this(context, null);
    }

    private void initListeners() {
        internalCheckedListener = new CheckedChangeListener();
        itemClickListener = new ItemClickListener();
        hierarchyChangeListener = new HierarchyChangeDelegate();
        // Registers through super because the overridden setter below only stores a delegate; the
        // internal hook must stay the one the framework calls.
        super.setOnHierarchyChangeListener(hierarchyChangeListener);
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // A caller's listener is chained behind the internal hook instead of replacing it, so
        // buttons still get their listeners wired.
        hierarchyChangeListener.delegate = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A button that was already checked when added during inflation only had its id recorded;
        // this applies the checked state under the flag and then reports the id through
        // setCheckedId.
        if (checkedId != -1) {
            updatingChecked = true;
            setButtonChecked(checkedId, true);
            updatingChecked = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A button that arrives already checked becomes the selection, and the previously recorded
        // button is unchecked. For example, with two buttons checked in XML, the second unchecks
        // the first and its id is kept. This runs before super.addView, so the new button is not
        // yet a child and has no internal listener.
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                updatingChecked = true;
                if (checkedId != -1) {
                    setButtonChecked(checkedId, false);
                }
                updatingChecked = false;
                setCheckedId(button.getId());
            }
        }
        super.addView(child, index, params);
    }

    public void check(int id) {
        // Passing -1 always runs, clearing any selection; passing the current id does nothing.
        // Otherwise the old button is unchecked first, then the new one checked, then the id
        // recorded.
        if (id == -1 || id != checkedId) {
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            if (id != -1) {
                setButtonChecked(id, true);
            }
            setCheckedId(id);
        }
    }

    /**
     * Every call notifies the listener, including when the id is -1.
     */
    private void setCheckedId(int id) {
        checkedId = id;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged3(this, checkedId);
        }
    }

    private void setButtonChecked(int id, boolean checked) {
        // findViewById searches this view and its descendants; an id that is not found, or is not
        // a RadioButton, is ignored.
        final View view = findViewById(id);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void clearCheck() {
        check(-1);
    }



    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged3(RadioGridGroup group, int checkedId);
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.onItemClickedListener = listener;
    }

    public interface OnItemClickedListener {
        void onItemClicked(RadioGridGroup radioGridGroup, RadioButton radioButton);
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When the user checks button B while A is recorded, A is unchecked with the flag
            // raised, so its callback is skipped, and then B's id is recorded. A button turning
            // unchecked leaves checkedId unchanged.
            if (!updatingChecked) {
                updatingChecked = true;
                if (checkedId != -1) {
                    setButtonChecked(checkedId, false);
                }
                updatingChecked = false;
                if (isChecked) {
                    final int id = buttonView.getId();
                    setCheckedId(id);
                }
            }
        }
    }

    private class ItemClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Only RadioButton clicks are reported, with the group passed as the source.
            if (onItemClickedListener != null && v instanceof RadioButton) {
                onItemClickedListener.onItemClicked(RadioGridGroup.this, (RadioButton) v);
            }
        }
    }

    private class HierarchyChangeDelegate implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == RadioGridGroup.this && child instanceof RadioButton) {
                // buttons need an id so they can be looked up when checked state changes
                if (child.getId() == View.NO_ID) {
                    // The hash code serves as a generated id.
                    child.setId(child.hashCode());
                }
                ((RadioButton) child).setOnCheckedChangeListener(internalCheckedListener);
                // This replaces any click listener the button already had.
                child.setOnClickListener(itemClickListener);
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Only the checked-change listener is detached; the click listener set on add stays on
            // the removed button.
            if (parent == RadioGridGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }
}
