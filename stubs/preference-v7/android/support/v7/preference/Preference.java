/*
 * Stand-in for com.android.support:preference-v7 (no registry serves it): one setting row, with
 * the library's public names for the members the app calls.
 * Holds key, title, summary, enabled/selectable/visible, persists its value to the manager's
 * SharedPreferences, runs click/change listeners and enables or disables its dependents.
 */
package android.support.v7.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.AbsSavedState;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    public static class BaseSavedState extends AbsSavedState {
        public BaseSavedState(Parcelable superState) {
            super(superState);
        }

        public BaseSavedState(android.os.Parcel source) {
            super(source);
        }
    }

    private static final int[] ATTRS = sorted(android.R.attr.key, android.R.attr.title, android.R.attr.summary,
            android.R.attr.enabled, android.R.attr.selectable, android.R.attr.persistent, android.R.attr.dependency,
            android.R.attr.defaultValue, android.R.attr.fragment, android.R.attr.layout, android.R.attr.widgetLayout);

    static int[] sorted(int... attrs) {
        Arrays.sort(attrs);
        return attrs;
    }

    static int index(int[] attrs, int attr) {
        return Arrays.binarySearch(attrs, attr);
    }

    private final Context context;
    PreferenceManager manager;
    PreferenceGroup parent;
    private String key;
    private CharSequence title;
    private CharSequence summary;
    private String fragment;
    private Bundle extras;
    private boolean enabled = true;
    private boolean selectable = true;
    private boolean visible = true;
    private boolean persistent = true;
    private boolean dependencyMet = true;
    private boolean parentDependencyMet = true;
    private String dependencyKey;
    private Object defaultValue;
    private int layoutResource;
    private int widgetLayoutResource;
    private boolean attached;
    private OnPreferenceChangeListener changeListener;
    private OnPreferenceClickListener clickListener;
    private final List<Preference> dependents = new ArrayList<>();

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
        key = a.getString(index(ATTRS, android.R.attr.key));
        title = a.getText(index(ATTRS, android.R.attr.title));
        summary = a.getText(index(ATTRS, android.R.attr.summary));
        enabled = a.getBoolean(index(ATTRS, android.R.attr.enabled), true);
        selectable = a.getBoolean(index(ATTRS, android.R.attr.selectable), true);
        persistent = a.getBoolean(index(ATTRS, android.R.attr.persistent), true);
        dependencyKey = a.getString(index(ATTRS, android.R.attr.dependency));
        fragment = a.getString(index(ATTRS, android.R.attr.fragment));
        layoutResource = a.getResourceId(index(ATTRS, android.R.attr.layout), 0);
        widgetLayoutResource = a.getResourceId(index(ATTRS, android.R.attr.widgetLayout), 0);
        int defaultIndex = index(ATTRS, android.R.attr.defaultValue);
        if (a.hasValue(defaultIndex)) {
            defaultValue = onGetDefaultValue(a, defaultIndex);
        }
        a.recycle();
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Preference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Preference(Context context) {
        this(context, null);
    }

    /** The android:defaultValue of the XML, read as this type's value. */
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return null;
    }

    public Context getContext() {
        return context;
    }

    public String getKey() {
        return key;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        if (!TextUtils.equals(this.title, title)) {
            this.title = title;
            notifyChanged();
        }
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        if (!TextUtils.equals(this.summary, summary)) {
            this.summary = summary;
            notifyChanged();
        }
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    /** Its own flag, its dependency's and its parent's. */
    public boolean isEnabled() {
        return enabled && dependencyMet && parentDependencyMet;
    }

    public void setSelectable(boolean selectable) {
        if (this.selectable != selectable) {
            this.selectable = selectable;
            notifyChanged();
        }
    }

    boolean isSelectable() {
        return selectable;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            notifyHierarchyChanged();
        }
    }

    boolean isVisible() {
        return visible;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setLayoutResource(int layoutResource) {
        this.layoutResource = layoutResource;
    }

    int getLayoutResource() {
        return layoutResource;
    }

    int getWidgetLayoutResource() {
        return widgetLayoutResource;
    }

    /** The fragment class a click opens, through the host's OnPreferenceStartFragmentCallback. */
    public String getFragment() {
        return fragment;
    }

    /** Made on first use. */
    public Bundle getExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public Bundle peekExtras() {
        return extras;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        changeListener = listener;
    }

    public OnPreferenceChangeListener getOnPreferenceChangeListener() {
        return changeListener;
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        clickListener = listener;
    }

    /** False when the listener refuses the new value. */
    public boolean callChangeListener(Object newValue) {
        return changeListener == null || changeListener.onPreferenceChange(this, newValue);
    }

    /** What a click does beside the listeners: the value types toggle or ask here. */
    protected void onClick() {
    }

    void performClick() {
        if (!isEnabled() || !selectable) {
            return;
        }
        onClick();
        if (clickListener != null && clickListener.onPreferenceClick(this)) {
            return;
        }
        if (manager != null && manager.treeClickListener != null
                && manager.treeClickListener.onPreferenceTreeClick(this)) {
            return;
        }
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }

    private Intent intent;

    /** The page that a click opens when no listener takes the click (an <intent> child in XML). */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    /** Takes the manager and sets the initial value. */
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        manager = preferenceManager;
        if (shouldPersist() && manager.getSharedPreferences().contains(key)) {
            onSetInitialValue(true, null);
        } else if (defaultValue != null) {
            onSetInitialValue(false, defaultValue);
        }
    }

    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    }

    /** Once in a shown hierarchy: finds the preference named by android:dependency. */
    void onAttached() {
        attached = true;
        if (!TextUtils.isEmpty(dependencyKey) && manager != null) {
            Preference dependency = manager.findPreference(dependencyKey);
            if (dependency == null) {
                throw new IllegalStateException("Dependency \"" + dependencyKey + "\" not found for preference \""
                        + key + "\" (title: \"" + title + "\"");
            }
            dependency.dependents.add(this);
            onDependencyChanged(dependency, dependency.shouldDisableDependents());
        }
    }

    public void onDetached() {
        attached = false;
        if (!TextUtils.isEmpty(dependencyKey) && manager != null) {
            Preference dependency = manager.findPreference(dependencyKey);
            if (dependency != null) {
                dependency.dependents.remove(this);
            }
        }
    }

    boolean isAttached() {
        return attached;
    }

    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        if (dependencyMet == disableDependent) {
            dependencyMet = !disableDependent;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    void onParentChanged(boolean disableChild) {
        if (parentDependencyMet == disableChild) {
            parentDependencyMet = !disableChild;
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public boolean shouldDisableDependents() {
        return !isEnabled();
    }

    public void notifyDependencyChange(boolean disableDependents) {
        for (Preference dependent : new ArrayList<>(dependents)) {
            dependent.onDependencyChanged(this, disableDependents);
        }
    }

    boolean shouldPersist() {
        return manager != null && persistent && !TextUtils.isEmpty(key);
    }

    private SharedPreferences prefs() {
        return manager.getSharedPreferences();
    }

    protected boolean persistString(String value) {
        if (!shouldPersist()) {
            return false;
        }
        if (!TextUtils.equals(value, getPersistedString(null))) {
            prefs().edit().putString(key, value).apply();
        }
        return true;
    }

    protected String getPersistedString(String defaultReturnValue) {
        return shouldPersist() ? prefs().getString(key, defaultReturnValue) : defaultReturnValue;
    }

    boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }
        if (value != getPersistedBoolean(!value)) {
            prefs().edit().putBoolean(key, value).apply();
        }
        return true;
    }

    boolean getPersistedBoolean(boolean defaultReturnValue) {
        return shouldPersist() ? prefs().getBoolean(key, defaultReturnValue) : defaultReturnValue;
    }

    protected Parcelable onSaveInstanceState() {
        return AbsSavedState.EMPTY_STATE;
    }

    protected void onRestoreInstanceState(Parcelable state) {
        if (state != AbsSavedState.EMPTY_STATE && state != null && !(state instanceof AbsSavedState)) {
            throw new IllegalArgumentException("Wrong state class -- expecting Preference State");
        }
    }

    void saveHierarchyState(Bundle container) {
        if (!TextUtils.isEmpty(key)) {
            Parcelable state = onSaveInstanceState();
            if (state != null && state != AbsSavedState.EMPTY_STATE) {
                container.putParcelable(key, state);
            }
        }
    }

    void restoreHierarchyState(Bundle container) {
        if (!TextUtils.isEmpty(key) && container.containsKey(key)) {
            Parcelable state = container.getParcelable(key);
            onRestoreInstanceState(state);
        }
    }

    protected void notifyChanged() {
        if (manager != null) {
            manager.notifyChanged();
        }
    }

    void notifyHierarchyChanged() {
        if (manager != null) {
            manager.notifyChanged();
        }
    }

    /** The row's view: the layout resource if one is set, else title and summary with a widget frame. */
    View createView(ViewGroup parentView) {
        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
        View view;
        if (layoutResource != 0) {
            view = inflater.inflate(layoutResource, parentView, false);
        } else {
            Context c = parentView.getContext();
            float density = c.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(c);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setMinimumHeight((int) (48 * density));
            int pad = (int) (16 * density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(c);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(c);
            titleView.setId(android.R.id.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            texts.addView(titleView);
            TextView summaryView = new TextView(c);
            summaryView.setId(android.R.id.summary);
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            texts.addView(summaryView);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            FrameLayout frame = new FrameLayout(c);
            frame.setId(android.R.id.widget_frame);
            row.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view = row;
        }
        ViewGroup frame = view.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            if (widgetLayoutResource != 0) {
                inflater.inflate(widgetLayoutResource, frame);
            } else {
                View widget = createWidget(frame.getContext());
                if (widget != null) {
                    frame.addView(widget);
                }
            }
            frame.setVisibility(frame.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /** The widget a value type shows at the row's end, or none. */
    View createWidget(Context context) {
        return null;
    }

    /** Shows title and summary, the enabled state, and takes the row's clicks. */
    public void onBindViewHolder(PreferenceViewHolder holder) {
        View titleView = holder.findViewById(android.R.id.title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        View summaryView = holder.findViewById(android.R.id.summary);
        if (summaryView instanceof TextView) {
            CharSequence shown = getSummary();
            ((TextView) summaryView).setText(shown);
            summaryView.setVisibility(TextUtils.isEmpty(shown) ? View.GONE : View.VISIBLE);
        }
        setEnabledTree(holder.itemView, isEnabled());
        holder.itemView.setOnClickListener(v -> performClick());
        holder.itemView.setClickable(selectable);
        holder.itemView.setFocusable(selectable);
    }

    private static void setEnabledTree(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledTree(group.getChildAt(i), enabled);
            }
        }
    }

    @Override
    public String toString() {
        return title + " " + summary;
    }
}
