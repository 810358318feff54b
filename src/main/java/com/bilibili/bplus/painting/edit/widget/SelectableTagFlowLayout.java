/*
 * A wrapping row of tappable tag chips, each with a check icon, that allows several selections or
 * only one. Two ArrayMaps keyed by the same tags hold each chip's text view, whose view tag under
 * the selected id records the state, and its icon, whose visibility getTag reads to report the
 * selection. Taps toggle a chip and notify the listener. setSingleSelect makes a selecting tap
 * clear the others first, while setSelected and clearSelection change state without notifying.
 */
package com.bilibili.bplus.painting.edit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.AppResources3;
import android.support.v4.util.ArrayMap;

import com.bilibili.bplus.painting.api.entity.PaintingPublishTag;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.List;

import tv.danmaku.bili.widget.FlowLayout;

public class SelectableTagFlowLayout extends FlowLayout {

    /**
     * Both maps are filled in createTagView with the same keys in the same order, so index i names
     * the same tag in each. setSelected and clearSelection rely on this.
     */
    private ArrayMap<PaintingPublishTag, View> selectedIcons = new ArrayMap<>();
    private ArrayMap<PaintingPublishTag, View> tagTexts = new ArrayMap<>();
    /**
     * When true, a tap that selects a chip first clears every other selection.
     */
    private boolean singleSelect = false;
    private TagSelectedListener tagSelectedListener;

    public SelectableTagFlowLayout(Context context) {
        super(context);
    }

    public SelectableTagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableTagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public interface TagSelectedListener {

        void onTagSelected(PaintingPublishTag tag);

        void onTagDeselected(PaintingPublishTag tag);
    }

    public void setTagSelectedListener(TagSelectedListener listener) {
        this.tagSelectedListener = listener;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /**
     * 获取第一个选中的标签，没有选中时返回 null
     */
    @Override
    public PaintingPublishTag getTag() {
        // Selection is read from icon visibility, not from the text view's tag. Because this
        // overrides View.getTag(), callers of the plain getTag() get a tag object instead of the
        // view's own tag.
        for (int i = 0; i < selectedIcons.size(); i++) {
            View v = selectedIcons.valueAt(i);
            if (v.getVisibility() == VISIBLE) {
                PaintingPublishTag tag = selectedIcons.keyAt(i);
                return tag;
            }
        }
        return null;
    }

    /**
     * The listener is not notified. When several names match ignoring case, the last match wins,
     * and an unknown name leaves every chip cleared.
     */
    public void setSelected(String tagName) {
        clearSelection();
        View tagView = null;
        View iconView = null;
        for (int i = 0; i < tagTexts.size(); i++) {
            PaintingPublishTag tag = tagTexts.keyAt(i);
            if (tag.getTagName().equalsIgnoreCase(tagName)) {
                tagView = tagTexts.valueAt(i);
                iconView = selectedIcons.valueAt(i);
            }
        }
        if (tagView != null && iconView != null) {
            tagView.setTag(AppResources3.IdRes2.selected, true);
            iconView.setVisibility(VISIBLE);
        }
    }


    /**
     * Both maps are cleared so stale tags are neither reported by getTag nor matched by
     * setSelected after a reset.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        selectedIcons.clear();
        tagTexts.clear();
    }

    /**
     * Null or empty input returns without touching the current chips. Otherwise every chip is
     * rebuilt and the selection starts empty, since new icons start hidden.
     */
    public void setTags(List<PaintingPublishTag> tags) {
        if (tags == null || tags.isEmpty()) {
            return;
        }
        removeAllViews();

        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i) == null) {
                continue;
            }
            View tagView = createTagView(tags.get(i));
            addView(tagView);

        }
        requestLayout();
    }

    private View createTagView(final PaintingPublishTag tag) {
        View tagView = LayoutInflater.from(getContext())
                .inflate(AppResources3.LayoutRes2.view_painting_edit_activity_tag, this, false);
        final TintTextView tagText = (TintTextView) tagView.findViewById(AppResources3.IdRes2.text);

        final ImageView selectedIcon = (ImageView) tagView.findViewById(AppResources3.IdRes2.selected_icon);
        selectedIcons.put(tag, selectedIcon);
        tagTexts.put(tag, tagText);
        selectedIcon.setVisibility(View.GONE);
        if (tag != null) {
            tagText.setText(tag.getTagName());
            tagText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chip with no selected mark, or a false one, becomes selected and sends
                    // onTagSelected. A second tap deselects it and sends onTagDeselected.
                    if (v.getTag(AppResources3.IdRes2.selected) == null || v.getTag(AppResources3.IdRes2.selected).equals(false)) {
                        if (singleSelect) {
                            clearSelection();
                        }
                        v.setTag(AppResources3.IdRes2.selected, true);

                        selectedIcon.setVisibility(VISIBLE);
                        if (tagSelectedListener != null) {
                            tagSelectedListener.onTagSelected(tag);
                        }
                    } else {
                        v.setTag(AppResources3.IdRes2.selected, false);
                        selectedIcon.setVisibility(GONE);
                        if (tagSelectedListener != null) {
                            tagSelectedListener.onTagDeselected(tag);
                        }
                    }
                }
            });
        }
        return tagView;
    }

    /**
     * Hides the visible icons and marks every text view unselected, without calling the listener.
     */
    private void clearSelection() {
        for (int i = 0; i < selectedIcons.size(); i++) {
            View icon = selectedIcons.valueAt(i);
            if (icon.getVisibility() == VISIBLE) {
                icon.setVisibility(GONE);
            }
            View tagText = tagTexts.valueAt(i);
            tagText.setTag(AppResources3.IdRes2.selected, false);
        }
    }
}
