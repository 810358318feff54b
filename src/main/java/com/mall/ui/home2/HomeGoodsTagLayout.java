/*
 * A horizontal row of small text tags for goods cards. Callers build TagItem lists with the static
 * addTags and addTag helpers, which look up the color and drawable resources once per call. They
 * then pass the list to setItemTags, which rebuilds the child TextViews only when it differs item
 * by item from the current list. removeLastTag and hideLastTagView drop the final tag at most
 * once, until resetTagRemoval clears the shared tagRemoved flag.
 */
package com.mall.ui.home2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeGoodsTagLayout extends LinearLayout {

    private List<TagItem> itemTags;
    private List<View> tagViews;
    /**
     * A shared guard for removeLastTag and hideLastTagView; setItemTags does not reset it.
     */
    private boolean tagRemoved = false;

    public HomeGoodsTagLayout(Context context) {
        this(context, null);
    }

    public HomeGoodsTagLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeGoodsTagLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemTags = new ArrayList<>();
        tagViews = new ArrayList<>();

        rebuildTags();
    }

    /**
     * A null list is ignored. The list is stored by reference, so removeLastTag later removes from
     * the caller's list.
     */
    public void setItemTags(List<TagItem> itemTags) {
        if (itemTags != null) {
            if (hasTagsChanged(itemTags)) {
                this.itemTags = itemTags;
                rebuildTags();
                invalidate();
            }
        }
    }

    /**
     * Compares the sizes first, then each pair with TagItem.equals, which compares drawables by
     * identity. Equal texts and colors with different Drawable objects therefore count as a
     * change.
     */
    private boolean hasTagsChanged(List<TagItem> itemTags) {
        if (itemTags.size() != this.itemTags.size()) {
            return true;
        }
        for (int i = 0; i < itemTags.size(); i++) {
            TagItem item1 = itemTags.get(i);
            TagItem item2 = this.itemTags.get(i);
            if (!item1.equals(item2)) {
                return true;
            }

        }
        return false;
    }

    private void rebuildTags() {
        // An empty list only hides the layout and returns, which leaves any earlier child views
        // attached but invisible.
        if (itemTags.size() == 0) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        removeAllViews();
        tagViews.clear();
        int i = 0;
        for (TagItem item : itemTags) {
            if (!TextUtils.isEmpty(item.text)) {
                // The counter advances only for tags with text, so the first visible tag has no
                // left margin. Example: texts "", "A", "B" give A no margin and B a 5dp margin.
                View view = createTagView(item, i++ != 0 ? true : false);
                addView(view);
                tagViews.add(view);
            }
        }
    }

    private View createTagView(TagItem item, boolean addLeftMargin) {
        TextView view = new TextView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        if (addLeftMargin) {
            lp.leftMargin = UiUtils.dp2px(getContext(), 5);
        }
        view.setLayoutParams(lp);
        view.setGravity(Gravity.CENTER);
        view.setText(item.text);
        // A bare size is in scaled pixels, the TextView default unit.
        view.setTextSize(10);
        view.setTextColor(item.color);
        ViewCompat.setBackground(view, item.background);
        return view;
    }

    /**
     * Returns the same list it appended to. It returns that list unchanged when tags is null or
     * there is nothing to add. Empty texts are still added and are skipped later by rebuildTags.
     */
    public static List<TagItem> addTags(List<TagItem> tags, List<String> itemTags, int textColorRes, int backgroundDrawableRes) {
        if (tags == null || itemTags == null || itemTags.size() == 0) {
            return tags;
        }
        int color = UiUtils.getColor(textColorRes);
        Drawable background = UiUtils.getDrawable(backgroundDrawableRes);
        for (String text : itemTags) {
            tags.add(new TagItem(text, color, background));
        }
        return tags;
    }

    /**
     * A null text is skipped, but an empty one is added and later hidden by rebuildTags.
     */
    public static List<TagItem> addTag(List<TagItem> tags, String text, int textColorRes, int backgroundDrawableRes) {
        if (tags == null || text == null) {
            return tags;
        }
        int color = UiUtils.getColor(textColorRes);
        Drawable background = UiUtils.getDrawable(backgroundDrawableRes);
        tags.add(new TagItem(text, color, background));
        return tags;
    }

    /**
     * Removes the tag from the data list and rebuilds, so the tag stays gone in later rebuilds of
     * this list.
     */
    public void removeLastTag() {
        if (itemTags.size() == 0 || tagRemoved) {
            return;
        }
        itemTags.remove(itemTags.size() - 1);
        rebuildTags();
        invalidate();
        tagRemoved = true;
    }

    /**
     * Detaches only the view; itemTags keeps the tag, so a later rebuild shows it again.
     */
    public void hideLastTagView() {
        if (tagViews.size() == 0 || tagRemoved) {
            return;
        }
        removeView(tagViews.get(tagViews.size() - 1));
        tagRemoved = true;
    }

    public void resetTagRemoval() {
        tagRemoved = false;
    }

    public static class TagItem {
        public String text;
        public int color;
        public Drawable background;

        public TagItem(String text, @ColorInt int textColor, Drawable bgDrawable) {
            this.text = text;
            this.color = textColor;
            this.background = bgDrawable;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TagItem)) return false;

            TagItem tagItem = (TagItem) o;

            // Text and color are compared by value, and background by reference.
            return (text != null ? text.equals(tagItem.text) : tagItem.text == null)
                    && color == tagItem.color
                    && background == tagItem.background;
        }

        @Override
        public int hashCode() {
            int hashCode = 17;
            hashCode = 37 * hashCode + text.length();
            hashCode = 37 * hashCode + color;
            return hashCode;
        }
    }
}
