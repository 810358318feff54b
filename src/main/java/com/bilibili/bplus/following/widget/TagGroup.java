/*
 * Horizontal row of icon-and-text tags that share the width equally. setTagItems replaces the
 * data, and setTags binds it onto a pool of inflated TextViews. Views are reused by index and new
 * ones are created when there are more tags than views; views beyond the tag count are hidden, not
 * removed. onMeasure then makes the group as tall as its tallest tag plus padding.
 */
package com.bilibili.bplus.following.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AppResources8;
import app.player.DensityUtils8;

import java.util.ArrayList;
import java.util.Arrays;

public class TagGroup extends LinearLayout {
    /**
     * Gap in px between adjacent tags, applied as the left margin of every tag after the first.
     */
    private int tagMargin;
    private int verticalPadding;
    private int measuredHeight;
    /**
     * The pool only grows; the view at index i shows tags[i].
     */
    private ArrayList<TextView> tagViews = new ArrayList<>();
    private ArrayList<Tag2> tags = new ArrayList<>();


    public TagGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);

        tagMargin = (int) DensityUtils8.scaleByDensity(getContext(), 5);
        verticalPadding = (int) DensityUtils8.scaleByDensity(getContext(), 8);

        // Only top padding is set here, while onMeasure adds verticalPadding twice to the height.
        setPadding(0, verticalPadding, 0, 0);
    }

    private TextView createTagView(Context context) {
        // Inflated against this group with attachToRoot false, so the view gets
        // LinearLayout.LayoutParams, which setLeftMargin casts to; adding it is left to setTags.
        return (TextView) LayoutInflater.from(context).inflate(AppResources8.LayoutRes2.item_browser_tag, this, false);
    }

    /**
     * Replaces all tags, and calling it with no arguments hides every pooled view.
     */
    public void setTagItems(Tag2... data) {
        tags.clear();
        tags.addAll(Arrays.asList(data));
        setTags(getContext());
    }

    private void setTags(Context context) {
        boolean isFirst = true;
        // Loops over the larger count so pooled views past the new tag count are bound to null and
        // hidden; e.g. 3 views and 2 tags hide the third, while 1 view and 2 tags create one more.
        int viewSize = Math.max(tags.size(), tagViews.size());

        for (int i = 0; i < viewSize; ++i) {
            TextView tagView = i < tagViews.size() ? tagViews.get(i) : null;
            Tag2 item = i < tags.size() ? tags.get(i) : null;

            if (null == tagView) {
                tagView = createTagView(context);
                tagViews.add(tagView);
                addView(tagView);
            }

            // Every view after the first non-null tag gets the margin, whether it ends up visible
            // or not: tags [A, B] over 3 views give margins 0, tagMargin and tagMargin, and a
            // non-null tag hidden for empty text or a missing icon still counts as first.
            setLeftMargin(tagView, !isFirst);

            isFirst = isFirst && item == null;
            bindTag(item, tagView);
        }
    }

    private void setLeftMargin(TextView tagView, boolean nonzero) {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) tagView.getLayoutParams();
        layoutParams.leftMargin = nonzero ? tagMargin : 0;
    }

    private void bindTag(@Nullable final Tag2 item, TextView tagView) {
        // Shown only with non-empty text and an icon; otherwise the view is set GONE but stays in
        // the pool.
        if (null == item || TextUtils.isEmpty(item.text) || item.getIcon(getContext()) == null) {
            tagView.setVisibility(GONE);
        } else {
            tagView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(getContext()), null, null, null);
            tagView.setVisibility(VISIBLE);
            tagView.setText(item.text);
            // The click passes the tag's data, not the tag, and does nothing when the tag has no
            // listener.
            tagView.setOnClickListener(v -> {
                if (item.listener != null) {
                    item.listener.onTagClick(item.data);
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures and lays out by LinearLayout rules first; the measure calls below replace
        // each tag's measured size, so tags are laid out no wider than tagWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int visibleCount = 0;
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (null == child || child.getVisibility() == GONE) continue;

            ++visibleCount;
        }

        // All tags hidden, e.g. after setTagItems with no arguments, collapses the group to zero
        // height.
        if (visibleCount == 0) {
            measuredHeight = 0;
            setMeasuredDimension(width, measuredHeight);
            return;
        }

        int count = visibleCount;
        // Every tag gets an equal share of the width left after the gaps, e.g. width 300, 3 visible,
        // margin 10: (300 - 2*10)/3 = 93.
        int tagWidth = ((width - (count - 1) * tagMargin) / count);
        int tagHeight = 0;

        // Every pooled view is measured, hidden ones too, so a GONE tag's old text can still set
        // the height.
        for (TextView tagView : tagViews) {
            if (null == tagView) continue;

            int currentHeight = measureTagHeight(tagView, tagWidth);
            tagHeight = Math.max(tagHeight, currentHeight);
        }

        // Tallest tag plus verticalPadding above and below, e.g. tallest 60 with padding 24 gives
        // 108.
        measuredHeight = tagHeight + verticalPadding * 2;

        setMeasuredDimension(width, measuredHeight);
    }

    private int measureTagHeight(TextView tagView, int tagWidth) {
        if (null == tagView) {
            return 0;
        }

        // AT_MOST lets a short tag stay narrower than its share, while an UNSPECIFIED height lets
        // long text take its natural wrapped height.
        int widthSpec = MeasureSpec.makeMeasureSpec(tagWidth, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        tagView.measure(widthSpec, heightSpec);

        return tagView.getMeasuredHeight();
    }

    public interface OnTagClickListener<Data> {
        public void onTagClick(Data data);
    }

    /**
     * Holds either an icon resource or a Drawable; getIcon prefers the resource whenever it is
     * non-zero.
     */
    public static class Tag2<Data> {
        public String text;
        public Data data;
        @DrawableRes
        public int iconRes;
        @Nullable
        public Drawable iconDrawable;
        @Nullable
        public OnTagClickListener<Data> listener;

        public Tag2(@DrawableRes int iconRes, String text, Data data, @Nullable OnTagClickListener<Data> listener) {
            this.iconRes = iconRes;
            iconDrawable = null;
            this.text = text;
            this.data = data;
            this.listener = listener;
        }

        public Tag2(Drawable iconDrawable, String text, Data data, @Nullable OnTagClickListener<Data> listener) {
            iconRes = 0;
            this.iconDrawable = iconDrawable;
            this.text = text;
            this.data = data;
            this.listener = listener;
        }

        @Nullable
        public Drawable getIcon(Context context) {
            if (iconRes != 0) {
                // Loads a new Drawable on every call.
                return ContextCompat.getDrawable(context, iconRes);
            }
            return iconDrawable;
        }
    }
}
