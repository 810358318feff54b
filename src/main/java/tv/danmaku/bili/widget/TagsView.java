/*
 * Shows one clickable TextView per item of a TagsAdapter inside a flow layout and keeps at most
 * one of them selected. Each view is tagged with its adapter position under R.id.tag_position; the
 * click listener, setSelectedPosition and getSelectedPosition all rely on that tag. When the
 * tagCollapseIcon attribute is set, an ImageView is inserted as child 0 at construction and stays
 * there across adapter changes. createRow hands back a TagRow for row 0, and that row moves the
 * icon to the end of the row. Styling set through the setters reaches only the views built by a
 * later setTagsAdapter call.
 */
package tv.danmaku.bili.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;

import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class TagsView extends FlowLayout {

    /**
     * Zero means no override; the adapter's or the text appearance's color is kept.
     */
    private int textColor;
    @Nullable
    private TagsAdapter adapter;

    /**
     * When false, a click still reports its position to the listener, but no view stays selected.
     */
    private boolean selectable = true;

    @Nullable
    private View selectedView;

    @Nullable
    private ImageView collapseView;
    @Nullable
    private OnTagSelectedListener tagSelectedListener;

    /**
     * Clears the previous selection before marking the clicked view, so only one tag is selected
     * at a time. For example, after tag 0 is selected, a click on tag 2 deselects tag 0, selects
     * tag 2 and calls onTagSelected(this, 2). The listener is notified even when selection is
     * disabled.
     */
    private View.OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The Integer position was attached in setTagsAdapter.
            int position = (Integer) view.getTag(R.id.tag_position);

            if (selectedView != null)
                selectedView.setSelected(false);

            if (selectable) {
                view.setSelected(true);
                selectedView = view;
            } else {
                selectedView = null;
            }

            if (tagSelectedListener != null)
                tagSelectedListener.onTagSelected(TagsView.this, position);
        }
    };

    /**
     * Zero keeps whatever background the adapter's view already has.
     */
    @DrawableRes
    private int tagBackground;
    @StyleRes
    private int tagTextAppearance;


    public TagsView(Context context) {
        this(context, null);
    }

    public TagsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.FILL);
        setWeightDefault(1);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagsView);
        @DrawableRes
        int collapseIcon = a.getResourceId(R.styleable.TagsView_tagCollapseIcon, 0);
        tagBackground = a.getResourceId(R.styleable.TagsView_tagBackground, 0);
        // Falls back to the app subtitle appearance when the attribute is absent.
        tagTextAppearance = a.getResourceId(R.styleable.TagsView_tagTextAppearance, R.style.TextAppearance_App_Subtitle);
        a.recycle();
        if (collapseIcon != 0) {
            collapseView = new ImageView(context);
            collapseView.setImageResource(collapseIcon);
            collapseView.setClickable(true);
            // Half of the layout spacing goes on each side of the icon horizontally.
            collapseView.setPadding(getSpacing() / 2, 0, getSpacing() / 2, 0);
            collapseView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            FlowLayoutParams lp = (FlowLayoutParams) newLayoutParams();
            // Overrides the default weight of 1 set above, for the icon only.
            lp.weight = 0;
            // Index 0 keeps the icon as the first child; setTagsAdapter relies on this when it
            // removes tag views from index 1 onward.
            addViewInLayout(collapseView, 0, lp, true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child goes to lp.x/lp.y plus its margins; for row 0 with an icon, TagRow.layoutRow
        // supplies those x values.
        for (int row = 0; row < ColumnRuntime.size(); row++) {
            FlowRow record = ColumnRuntime.get(row);
            for (int i = 0; i < record.childCount; i++) {
                View child = record.children[i];
                FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                child.layout(lp.x + lp.leftMargin,
                        lp.y + lp.topMargin,
                        lp.x + lp.leftMargin + child.getMeasuredWidth(),
                        lp.y + lp.topMargin + child.getMeasuredHeight());
            }
        }
    }

    /**
     * Clears the current selection first, then selects the first child whose position tag equals
     * position. The icon has no position tag and is skipped by the null check. An unmatched
     * position such as -1 leaves nothing selected. The selectable flag is not checked and the
     * listener is not called.
     */
    public void setSelectedPosition(int position) {
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            Object positionTag = view.getTag(R.id.tag_position);
            if (positionTag != null && (Integer) positionTag == position) {
                selectedView = view;
                view.setSelected(true);
                break;
            }
        }
    }

    public int getSelectedPosition() {
        // Returns -1 when nothing is selected.
        return selectedView == null ? -1 : (Integer) selectedView.getTag(R.id.tag_position);
    }


    @Override
    protected FlowRow createRow(int row, int maxWidth) {
        // the first row holds the collapse icon and is laid out by TagRow
        if (row == 0 && collapseView != null) {
            TagRow record;

            // Row 0 is created once and reused on later passes. The cast assumes the row already
            // at index 0 was added by this branch; clearChildren drops the previous pass's views
            // before the row is refilled.
            if (ColumnRuntime.isEmpty()) {
                record = new TagRow();
                ColumnRuntime.add(record);
            } else {
                record = (TagRow) ColumnRuntime.get(row);
                record.clearChildren();
            }
            // Refreshed on every pass so the row checks fit against the current width.
            record.maxWidth = maxWidth;
            return record;
        }
        return super.createRow(row, maxWidth);
    }

    public void setOnCollapseClickListener( @Nullable OnCollapseClickListener collapseClickListener) {
        // Does nothing when no icon was configured.
        if (collapseView != null) {
            collapseView.setOnClickListener(collapseClickListener);
        }
    }

    /**
     * Removes rows start..end-1, clamping end to the row count and starting the iterator at most
     * at the end of the list. Each removed row has its children cleared. For example, with 3 rows,
     * removeTagRange(1, 5) clamps end to 3 and removes rows 1 and 2, keeping row 0.
     */
    void removeTagRange(int start, int end) {
        if (end > ColumnRuntime.size()) {
            end = ColumnRuntime.size();
        }
        ListIterator<FlowRow> iterator = ColumnRuntime.listIterator(Math.min(start, ColumnRuntime.size()));
        int count = start;
        while (count < end && iterator.hasNext()) {
            FlowRow row = iterator.next();
            row.clearChildren();
            iterator.remove();
            count++;
        }

    }

    public void setTagsAdapter(TagsAdapter adapter) {
        // Passing the adapter that is already set does nothing, so the views are not rebuilt.
        if (this.adapter != adapter) {
            if (this.adapter != null) {
                if (collapseView == null) {
                    removeAllViewsInLayout();
                } else {
                    // Removes getChildCount() - 1 views starting at index 1, so the icon survives.
                    removeViewsInLayout(1, getChildCount() - 1);
                }
            }
            if (adapter == null) {
                if (collapseView == null) {
                    // Rows are dropped only when the adapter is cleared; with an icon, row 0 (the
                    // TagRow) is kept.
                    removeTagRange(0, ColumnRuntime.size());
                } else {
                    removeTagRange(1, ColumnRuntime.size());
                }
                this.adapter = null;
            } else {
                this.adapter = adapter;
                // Builds every tag view once, up front, with no recycling.
                for (int position = 0; position < adapter.getCount(); position++) {
                    TextView view = adapter.createView(position, this);
                    // This position is what the click listener reports and what the selection
                    // methods match.
                    view.setTag(R.id.tag_position, position);
                    view.setOnClickListener(tagClickListener);
                    view.setGravity(Gravity.CENTER);
                    if (tagTextAppearance != 0) {
                        // The text appearance is applied before textColor so that an explicit
                        // color wins over the appearance's color.
                        view.setTextAppearance(getContext(), tagTextAppearance);
                    }
                    if (tagBackground != 0) {
                        view.setBackgroundResource(tagBackground);
                    }
                    if (textColor != 0) {
                        view.setTextColor(textColor);
                    }

                    LayoutParams lp = view.getLayoutParams();
                    // Keeps FlowLayoutParams supplied by the adapter's view; anything else is
                    // replaced with the default params.
                    if (!(lp instanceof FlowLayoutParams)) {
                        lp = newLayoutParams();
                    }
                    // Index -1 appends, so tags follow the icon in adapter order.
                    addViewInLayout(view, -1, lp, true);
                }
            }
            // The *InLayout add and remove calls do not request layout themselves.
            requestLayout();
            invalidate();
        }
    }

    /**
     * Affects only tag views created by a later setTagsAdapter call.
     */
    public void setTagBackground(@DrawableRes int tagBackground) {
        this.tagBackground = tagBackground;
    }

    public void clearTagTextAppearance() {
        // With zero, setTagsAdapter skips setTextAppearance for views built afterwards.
        tagTextAppearance = 0;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setOnTagSelectedListener(OnTagSelectedListener onTagSelectedListener) {
        this.tagSelectedListener = onTagSelectedListener;
    }

    @Nullable
    public CharSequence getTagText(int position) {
        // Returns null when there is no adapter or the position is out of range.
        return adapter == null ? null : adapter.getTagText(position);
    }


    public interface OnCollapseClickListener extends View.OnClickListener {

    }

    public interface OnTagSelectedListener {
        void onTagSelected(TagsView view, int position);
    }

    /**
     * A BaseAdapter over a list of T, where toText turns each item into its label. TagsView calls
     * createView directly; getView delegates to createView as well.
     */
    public static abstract class TagsAdapter<T> extends BaseAdapter {

        private List<T> items;

        public TagsAdapter() {
            items = new ArrayList<>();
        }

        public TagsAdapter(List<T> items) {
            // A null or empty list is replaced with a new ArrayList; a non-empty list is kept by
            // reference, not copied.
            if (items == null || items.isEmpty()) {
                this.items = new ArrayList<>();
            } else {
                this.items = items;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        @Nullable
        public Object getItem(int position) {
            // Returns the label text, not the T item; getItemAt returns the item itself.
            return getTagText(position);
        }

        @Nullable
        public CharSequence getTagText(int position) {
            // An out-of-range position yields null instead of throwing.
            if (position < items.size() && position >= 0) {
                T item = items.get(position);
                return toText(item);
            }
            return null;
        }

        public abstract CharSequence toText(T item);

        @Nullable
        public T getItemAt(int position) {
            if (position < items.size() && position >= 0) {
                T item = items.get(position);
                return item;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call creates a new view.
            return createView(position, parent);
        }

        public TextView createView(int position, ViewGroup parent) {
            // Subclasses can override this to return a different TextView; TagsView then applies
            // its own styling and click handling to it.
            TextView tagView = new TintTextView(parent.getContext());
            tagView.setText(getTagText(position));

            return tagView;
        }

        public void setItems(List<T> items) {
            // Stores the list as given, without a copy or the null and empty handling done by the
            // constructor.
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the raw TagsAdapter type; each item's label is its toString().
     */
    public static class ObjectTagsAdapter extends TagsAdapter {
        public ObjectTagsAdapter(List<? extends CharSequence> items) {
            super(items);
        }

        public ObjectTagsAdapter() {
        }

        @Override
        public CharSequence toText(Object item) {
            return item.toString();
        }
    }

    @Nullable
    public ImageView getCollapseView() {
        return collapseView;
    }

    public void setTagSelectable(boolean selectable) {
        this.selectable = selectable;
        // Disabling selection also clears the current selection; enabling it again does not
        // restore anything.
        if (!this.selectable && this.selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }
    }


    /**
     * Row 0 when a collapse icon exists: it accepts the icon without checking width and lays it
     * out last.
     */
    class TagRow extends FlowRow {

        @Override
        void addChild(int position, View child) {
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            addChildView(position, child);
            // The cursor advances by margin start, width and spacing. For example, with cursorX 0,
            // marginStart 4, width 50 and spacing 8, childX becomes 4 and cursorX becomes 62.
            childX = cursorX + lp.marginStart();
            cursorX = childX + lp.measuredWidth() + getSpacing();
            // lineExtent includes the bottom margin, while lineHeight uses the measured height
            // alone.
            lineExtent = Math.max(lineExtent, lp.measuredHeight() + lp.marginBottom());
            lineHeight = Math.max(lineHeight, lp.measuredHeight());
        }

        @Override
        boolean canFit(View view) {
            // the collapse icon always fits into its row
            if (collapseView != null && collapseView == view) {
                return true;
            }
            // Orientation 0 compares widths; any other orientation compares heights. For example,
            // with cursorX 62, width 40 and maxWidth 100, the sum 102 does not fit.
            int next = getOrientation() == 0 ? view.getMeasuredWidth() : view.getMeasuredHeight();
            return cursorX + next <= maxWidth;
        }

        @Override
        protected void layoutRow() {
            if (collapseView == null) {
                super.layoutRow();
            } else {
                // move the collapse icon to the end of the row
                for (int i = 0; i < childCount - 1; i++) {
                    // A single forward pass swaps the icon with its neighbour until it is last.
                    // For example, [icon, A, B] becomes [A, icon, B] at i=0 and [A, B, icon] at
                    // i=1.
                    if (children[i] == collapseView) {
                        View next = children[i + 1];
                        children[i + 1] = collapseView;
                        children[i] = next;
                    }
                }
                // Lays children out from x = 0; onLayout adds leftMargin on top of the stored x.
                int currentX = 0;
                int height = lineHeight;
                for (int i = 0; i < childCount; i++) {
                    View child = children[i];
                    FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
                    // When the icon is in this row it ends up last, so the final height is the
                    // larger of lineHeight and the icon's measured height.
                    height = Math.max(lineHeight, lp.measuredHeight());
                    lp.setX(currentX);
                    currentX += lp.marginStart() + lp.measuredWidth() + getSpacing();
                }

                ViewGroup.LayoutParams lp = collapseView.getLayoutParams();
                ((FlowLayoutParams) lp).setRowHeight(height);
            }
        }


    }

    public Drawable getCollapseIcon() {
        // Returns null when no collapse icon was configured.
        return collapseView == null ? null : collapseView.getDrawable();
    }
}
