/*
 * Stand-in for preference-v7's PreferenceGroup (see Preference): an ordered list of child
 * preferences. Children added to an attached group are attached at once; disabling the group
 * disables its children.
 */
package android.support.v7.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceGroup extends Preference {

    final List<Preference> children = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getPreferenceCount() {
        return children.size();
    }

    public Preference getPreference(int index) {
        return children.get(index);
    }

    /** False when onPrepareAddPreference refuses it. */
    public boolean addPreference(Preference preference) {
        if (children.contains(preference)) {
            return true;
        }
        if (!onPrepareAddPreference(preference)) {
            return false;
        }
        children.add(preference);
        preference.parent = this;
        if (manager != null) {
            preference.onAttachedToHierarchy(manager);
        }
        if (isAttached()) {
            preference.onAttached();
        }
        preference.onParentChanged(shouldDisableDependents());
        notifyHierarchyChanged();
        return true;
    }

    /** A group may refuse a child here. */
    protected boolean onPrepareAddPreference(Preference preference) {
        return true;
    }

    public boolean removePreference(Preference preference) {
        boolean removed = children.remove(preference);
        if (removed) {
            preference.onDetached();
            preference.parent = null;
            notifyHierarchyChanged();
        }
        return removed;
    }

    /** This group, or the first preference below it with the key. */
    public Preference findPreference(CharSequence key) {
        if (TextUtils.equals(getKey(), key)) {
            return this;
        }
        for (Preference child : children) {
            if (TextUtils.equals(child.getKey(), key)) {
                return child;
            }
            if (child instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) child).findPreference(key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the children show as rows of the same list (a category) or behind a row of their own. */
    boolean isOnSameScreenAsChildren() {
        return true;
    }

    @Override
    void onAttached() {
        super.onAttached();
        for (Preference child : new ArrayList<>(children)) {
            child.onAttached();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        for (Preference child : new ArrayList<>(children)) {
            child.onDetached();
        }
    }

    @Override
    public void notifyDependencyChange(boolean disableDependents) {
        super.notifyDependencyChange(disableDependents);
        for (Preference child : new ArrayList<>(children)) {
            child.onParentChanged(disableDependents);
        }
    }

    @Override
    void saveHierarchyState(Bundle container) {
        super.saveHierarchyState(container);
        for (Preference child : children) {
            child.saveHierarchyState(container);
        }
    }

    @Override
    void restoreHierarchyState(Bundle container) {
        super.restoreHierarchyState(container);
        for (Preference child : children) {
            child.restoreHierarchyState(container);
        }
    }
}
