/*
 * Category that follows BLPreference's constructor chain and binds its view through a
 * PreferenceHelper in the same way. It also filters children: a Hideable child whose shouldHide()
 * is true when added is refused.
 */
package tv.danmaku.bili.widget.preference;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import tv.danmaku.bili.widget.WidgetResources;

public class BLPreferenceCategory extends PreferenceCategory {

    private PreferenceHelper helper;

    public BLPreferenceCategory(Context context) {
        this(context, null);
    }

    public BLPreferenceCategory(Context context, AttributeSet attrs) {
        // defStyleAttr comes from StyleResolver.resolveAttr, given the library and the platform
        // preferenceCategoryStyle attributes.
        this(context, attrs, StyleResolver.resolveAttr(context, WidgetResources.AttrIds.preferenceCategoryStyle,
                android.R.attr.preferenceCategoryStyle));
    }

    public BLPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BLPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHelper(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initHelper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        helper = new PreferenceHelper();
        helper.obtainAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The helper adjusts the view only after the base category has bound it.
        helper.bindViewHolder(this, holder);
    }

    @Override
    protected boolean onPrepareAddPreference(Preference preference) {
        // Hidden children are rejected before super.onPrepareAddPreference, so they never join the category.
        if (preference instanceof Hideable && ((Hideable)preference).shouldHide()) {
            // Returning false makes addPreference refuse the child. The check happens once, at the
            // moment the child is added.
            return false;
        }
        return super.onPrepareAddPreference(preference);
    }
}
