/*
 * A linear layout that treats the CompoundButtons among its children and grandchildren as a
 * multi-select group keyed by view id. On first attach it collects the buttons, registers itself
 * as their change listener and applies the stored list of checked ids, so ids set before attach
 * are kept and used then. The setters replace that list and push it to the buttons;
 * getCheckedCompoundButtonIds rebuilds it from the buttons' actual state. Any check change,
 * including ones caused by applying ids, is forwarded to the optional CheckedChangeListener with
 * the button's id as the tag.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    protected List<CompoundButton> buttons;
    private ArrayList<Integer> checkedIds;
    private CheckedChangeListener listener;

    public interface CheckedChangeListener {
        void onButtonChecked(CheckBoxGroup checkGroup, CompoundButton button, int tag, boolean isChecked);
    }

    public CheckBoxGroup(Context context) {
        super(context);
        this.buttons = new ArrayList();
        initialize(context);
    }

    public CheckBoxGroup(Context context, AttributeSet attr) {
        super(context, attr);
        this.buttons = new ArrayList();
        initialize(context);
    }

    /**
     * Called from both constructors, so subclasses that override it run before their own field
     * initializers.
     */
    protected void initialize(Context context) {
        this.checkedIds = new ArrayList();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Collection happens only once; buttons added later are not picked up while the list is
        // non-empty.
        if (this.buttons.isEmpty()) {
            collectButtons();
        }
    }

    private void collectButton(@NonNull View child) {
        if (child instanceof CompoundButton) {
            this.buttons.add((CompoundButton) child);
            ((CompoundButton) child).setOnCheckedChangeListener(this);
        }
    }

    /**
     * Searches only two levels: direct children and the children of direct ViewGroup children;
     * deeper buttons are not collected.
     */
    private void collectButtons() {
        this.buttons.clear();
        int i = 0;
        while (i < getChildCount()) {
            int j;
            View child = getChildAt(i);
            if (child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                j = group.getChildCount();
                for (int i2 = 0; i2 < j; i2++) {
                    collectButton(group.getChildAt(i2));
                }
            } else {
                collectButton(child);
            }
            i++;
        }
        // Any button whose id is not in the stored list becomes unchecked here, so with nothing
        // set beforehand every collected button is cleared.
        applyCheckedIds();
    }

    public Integer[] getCheckedCompoundButtonIds() {
        Integer[] ids;
        // The stored list is overwritten with the buttons' current state, so a later
        // applyCheckedIds reproduces what the user checked.
        this.checkedIds.clear();
        for (CompoundButton button : this.buttons) {
            if (button.isChecked()) {
                this.checkedIds.add(Integer.valueOf(button.getId()));
            }
        }
        // With no checked button this returns null, not an empty array.
        if (this.checkedIds.isEmpty()) {
            ids = null;
        } else {
            Integer[] values = new Integer[this.checkedIds.size()];
            ids = (Integer[]) this.checkedIds.toArray(values);
        }
        return ids;
    }

    public void setCheckedCompoundButtons(List<Integer> checkedIds) {
        // A null or empty input clears every button.
        if (checkedIds == null || checkedIds.size() == 0) {
            this.checkedIds.clear();
            applyCheckedIds();
            return;
        }
        this.checkedIds.clear();
        for (Integer id : checkedIds) {
            this.checkedIds.add(Integer.valueOf(id.intValue()));
        }
        applyCheckedIds();
    }

    public void setCheckedCompoundButtons(int[] checkIds) {
        if (checkIds == null || checkIds.length == 0) {
            this.checkedIds.clear();
            applyCheckedIds();
            return;
        }
        this.checkedIds.clear();
        for (int id : checkIds) {
            this.checkedIds.add(Integer.valueOf(id));
        }
        applyCheckedIds();
    }

    private void applyCheckedIds() {
        for (CompoundButton button : this.buttons) {
            // Each state change made here goes through onCheckedChanged, so the listener is called
            // for buttons this turns on or off.
            button.setChecked(this.checkedIds.contains(Integer.valueOf(button.getId())));
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.listener != null) {
            this.listener.onButtonChecked(this, buttonView, buttonView.getId(), isChecked);
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }
}
