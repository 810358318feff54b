/*
 * A wrapping row of category chips built from Pair2 entries of an integer key and a label.
 * Selection state lives in each chip view's tag under the selected id, not in a field. The
 * ArrayMap from pair to view lets setSelected, getCategoryValue and clearSelection walk every
 * chip. Taps and setSelected clear the previous selection before marking a chip, which gets white
 * text and a solid capsule; clearing restores the secondary text color and a gray capsule. The
 * pair whose first value is 6 uses a two-line layout, and every other pair uses a single text
 * view.
 */
package com.bilibili.bplus.painting.edit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.AppResources3;
import android.support.v4.util.ArrayMap;
import app.player.Pair2;

import java.util.List;

import tv.danmaku.bili.widget.FlowLayout;

public class SelectableCategoryFlowLayout extends FlowLayout {

    /**
     * Maps each category pair to its chip view. The selection loops and getCategoryValue walk it
     * by index, so the map's order decides which chip is found first, not the order on screen.
     */
    private ArrayMap<Pair2, View> categoryViews = new ArrayMap<>();

    public SelectableCategoryFlowLayout(Context context) {
        super(context);
    }

    public SelectableCategoryFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableCategoryFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * New chips are appended to any already present, and nothing is removed first. Null or empty
     * input returns without a layout pass.
     */
    public void setCategories(List<Pair2<Integer, String>> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        View v;
        for (Pair2<Integer, String> category : categories) {
            v = createCategoryView(category);
            addView(v);

        }
        requestLayout();
    }

    /**
     * The current selection is cleared first, then every chip whose pair has this first value is
     * marked, because the loop does not stop at a match. If nothing matches, no chip stays
     * selected. The Integer first value is unboxed for the comparison.
     */
    public void setSelected(int category) {
        clearSelection();
        for (int i = 0; i < categoryViews.size(); i++) {
            View v = categoryViews.valueAt(i);
            Pair2<Integer, String> real = categoryViews.keyAt(i);
            if (real.first == category) {
                v.setTag(AppResources3.IdRes2.selected, true);
                // Plain chips are TextViews themselves, since createCategoryView casts them so.
                // Any other chip has its title and sub_title children recolored instead.
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(getResources().getColor(AppResources3.ColorRes2.white));
                } else {
                    ((TextView) v.findViewById(AppResources3.IdRes2.title)).setTextColor(getResources().getColor(AppResources3.ColorRes2.white));
                    ((TextView) v.findViewById(AppResources3.IdRes2.sub_title)).setTextColor(getResources().getColor(AppResources3.ColorRes2.white));
                }
                v.setBackgroundResource(AppResources3.DrawableRes2.shape_tag_activity_solid_capsule);
            }
        }
    }

    /**
     * Returns the first value of the first chip marked selected, or -1 when none is. Example:
     * after setSelected(3) on a row that holds a pair with first value 3, this returns 3.
     */
    public int getCategoryValue() {
        int value = -1;

        for (int i = 0; i < categoryViews.size(); i++) {
            View v = categoryViews.valueAt(i);
            if (v.getTag(AppResources3.IdRes2.selected) != null && v.getTag(AppResources3.IdRes2.selected).equals(true)) {
                Pair2<Integer, String> real = categoryViews.keyAt(i);
                value = real.first;
                break;
            }
        }
        return value;
    }


    /**
     * Builds a chip and records it in categoryViews. A null category returns null and records
     * nothing.
     */
    private View createCategoryView(Pair2<Integer, String> category) {
        View v = null;
        if (category != null) {
            // The pair whose first value is 6 gets the two-line layout. Its title and subtitle
            // come from string resources rather than from the pair's second value.
            if (category.first == 6) {
                v = LayoutInflater.from(getContext()).inflate(AppResources3.LayoutRes2.view_painting_edit_category_sifu_item, this, false);
                final TextView title = (TextView) v.findViewById(AppResources3.IdRes2.title);
                final TextView subTitle = (TextView) v.findViewById(AppResources3.IdRes2.sub_title);
                title.setText(getResources().getString(AppResources3.StringRes2.painting_edit_category_sifu));
                subTitle.setText(getResources().getString(AppResources3.StringRes2.painting_edit_category_sifu_subtitle));
                categoryViews.put(category, v);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a chip that is already selected does nothing, so a tap never
                        // deselects a chip.
                        if (v.getTag(AppResources3.IdRes2.selected) == null || v.getTag(AppResources3.IdRes2.selected).equals(false)) {
                            clearSelection();
                            v.setTag(AppResources3.IdRes2.selected, true);
                            title.setTextColor(getResources().getColor(AppResources3.ColorRes2.white));
                            subTitle.setTextColor(getResources().getColor(AppResources3.ColorRes2.white));
                            v.setBackgroundResource(AppResources3.DrawableRes2.shape_tag_activity_solid_capsule);
                        }

                    }
                });
            } else {
                v = LayoutInflater.from(getContext()).inflate(AppResources3.LayoutRes2.view_painting_edit_category_item, this, false);
                final TextView textView = (TextView) v;
                textView.setText(category.second);
                categoryViews.put(category, v);
                // Plain chips use the same select-only behavior as the two-line chip, but recolor
                // the view itself.
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag(AppResources3.IdRes2.selected) == null || v.getTag(AppResources3.IdRes2.selected).equals(false)) {
                            clearSelection();
                            v.setTag(AppResources3.IdRes2.selected, true);
                            ((TextView) v).setTextColor(getResources().getColor(AppResources3.ColorRes2.white));
                            v.setBackgroundResource(AppResources3.DrawableRes2.shape_tag_activity_solid_capsule);
                        }
                    }
                });
            }
        }

        return v;
    }

    /**
     * Only chips marked true are restyled back to the secondary text color and the gray capsule.
     * Unmarked chips keep their current look.
     */
    public void clearSelection() {
        for (int i = 0; i < categoryViews.size(); i++) {
            View v = categoryViews.valueAt(i);
            if (v.getTag(AppResources3.IdRes2.selected) != null && v.getTag(AppResources3.IdRes2.selected).equals(true)) {
                v.setTag(AppResources3.IdRes2.selected, false);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(getResources().getColor(AppResources3.ColorRes2.theme_color_painting_card_second_text));
                } else {
                    ((TextView) v.findViewById(AppResources3.IdRes2.title)).setTextColor(getResources().getColor(AppResources3.ColorRes2.theme_color_painting_card_second_text));
                    ((TextView) v.findViewById(AppResources3.IdRes2.sub_title)).setTextColor(getResources().getColor(AppResources3.ColorRes2.theme_color_painting_card_second_text));
                }
                v.setBackgroundResource(AppResources3.DrawableRes2.shape_tag_gray_solid_capsule);
            }
        }
    }

}
