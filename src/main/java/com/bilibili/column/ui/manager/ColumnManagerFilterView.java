/*
 * Draws a horizontal bar of filter tabs for the manager list: one tab for article state and one
 * for sort order. A tap on a tab opens a drop-down panel of its options inside a dimmed overlay,
 * and a small cursor under the bar slides to that tab. A tap on an option closes the panel, puts
 * the option's text on its tab, and reports the new sort and group to a FilterChangeListener. Each
 * tab and option is a FilterItem that holds its own TextView and a Point position, and click
 * handling, styling and selection all use that position. An animating flag blocks new taps until
 * the running panel or cursor animation ends, and both overlay and cursor are added to other
 * views: the overlay to the view set with setAttachView, the cursor to this view's FrameLayout
 * parent.
 */
package com.bilibili.column.ui.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ColumnRes;

import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.TagsView;

public class ColumnManagerFilterView extends LinearLayout implements View.OnClickListener {

    /**
     * Tabs only, each holding its options in children; replaced by setItemData.
     */
    private List<FilterItem> items = new ArrayList<>();
    private LinearLayout panelLayout;
    private FrameLayout overlayLayout;

    /**
     * sortIndex is the 1-based sort option and groupIndex the 0-based state option; both change
     * only when a selection is dispatched to a listener.
     */
    private int sortIndex = 1;
    private int groupIndex = 0;

    /**
     * Set when a tap is accepted and cleared at the end of the panel or cursor animation, or at
     * once when the panel is already open; taps that arrive in between are dropped.
     */
    private boolean animating;

    /**
     * Index 0 is the tab size and index 1 the option size, in the units TextView.setTextSize uses
     * by default.
     */
    public int[] textSizes = new int[]{14, 13};
    public int mainTextColor = ContextCompat.getColor(getContext(), ColumnRes.ColorRes2.column_manager_top_main_text);
    public int checkTextColor = ContextCompat.getColor(getContext(), ColumnRes.ColorRes2.column_manager_item_text_check);
    public Drawable arrowDownIcon = ContextCompat.getDrawable(getContext(), ColumnRes.DrawableRes2.ic_column_manager_top_down);
    public Drawable arrowPullIcon = ContextCompat.getDrawable(getContext(), ColumnRes.DrawableRes2.ic_column_manager_top_pull);
    /**
     * The first half of the rows are tab titles and the second half are the option lists, paired
     * by offset: row 0 goes with row 2 (four states) and row 1 with row 3 (five sort orders).
     */
    String[][] labels = new String[][]{
            {getContext().getString(ColumnRes.StringRes2.column_mananger_article_state_all)},
            {getContext().getString(ColumnRes.StringRes2.column_mananger_article_sort_type_time)},
            {getContext().getString(ColumnRes.StringRes2.column_mananger_article_state_all),
                    getContext().getString(ColumnRes.StringRes2.column_mananger_article_state_view),
                    getContext().getString(ColumnRes.StringRes2.column_mananger_article_state_pass),
                    getContext().getString(ColumnRes.StringRes2.column_mananger_article_state_no_pass)},
            {getContext().getString(ColumnRes.StringRes2.column_mananger_article_sort_type_time),
                    getContext().getString(ColumnRes.StringRes2.column_mananger_article_sort_type_like),
                    getContext().getString(ColumnRes.StringRes2.column_mananger_article_sort_type_comment),
                    getContext().getString(ColumnRes.StringRes2.column_mananger_article_sort_type_collecte),
                    getContext().getString(ColumnRes.StringRes2.column_mananger_article_sort_type_coin)}
    };

    {
        // Instance initializer: it runs after the superclass constructor and before any
        // constructor body, so the tabs are built whichever constructor is used, and the field
        // initializers above have already run.
        setOrientation(HORIZONTAL);
        // Bounds are needed because setCompoundDrawables draws a drawable only within bounds
        // already set on it.
        arrowDownIcon.setBounds(0, 0, arrowDownIcon.getMinimumWidth(), arrowDownIcon.getMinimumHeight());
        arrowPullIcon.setBounds(0, 0, arrowPullIcon.getMinimumWidth(), arrowPullIcon.getMinimumHeight());
        setItemData(buildItems(textSizes, new int[]{mainTextColor, mainTextColor}, new Drawable[]{arrowDownIcon, null}));
    }

    public ColumnManagerFilterView(@NonNull Context context) {
        this(context, null);
    }

    public ColumnManagerFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnManagerFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Must be set before the first tab tap, because ensureOverlay adds the overlay to this parent
     * only once, when it first creates it.
     */
    private ViewGroup attachParent;

    public void setAttachView(ViewGroup parent) {
        this.attachParent = parent;
    }

    public void setItemData(List<FilterItem> data) {
        if (data != null) {
            this.items = data;
            rebuildItems();
        }
    }

    /**
     * Makes a TextView for every tab and every option; only the tabs are added to the bar, and
     * options are added to the panel only while it is open.
     */
    private void rebuildItems() {
        removeAllViews();

        for (FilterItem item : items) {
            TextView itemView = createItemView(item);
            item.textView = itemView;
            // Every tab starts with its first option selected, whatever the data passed in says.
            item.selectedIndex = 1;
            // Tabs have an icon, so createItemView wraps them in a LinearLayout, and that wrapper,
            // not the TextView, is what goes into the bar.
            addView((View) item.textView.getParent());

            for (FilterItem subItem : item.children) {
                TextView subView = createItemView(subItem);
                subItem.textView = subView;
            }
        }

        requestLayout();
    }

    @Override
    public void onClick(View v) {
        // Views made by createItemView carry their 1-based FilterItem position as a tag; a tag of
        // another type throws ClassCastException here and the tap is ignored.
        Point pos;
        try {
            pos = (Point) v.getTag();
        } catch (Exception e) {
            //not clicked text view
            Log.d("TAG", "onclick not find tag");
            return;
        }

        FilterItem clickItem;
        // y of 0 marks a tab; otherwise y - 1 indexes that tab's options. For example, (2,3) is
        // the third sort option.
        if (pos.y <= 0) {
            clickItem = items.get(pos.x - 1);
        } else {
            clickItem = items.get(pos.x - 1).children.get(pos.y - 1);
        }

        handleItemClick(clickItem);
    }

    /**
     * Tapping an open tab closes it; tapping a closed tab opens its panel and moves the cursor;
     * tapping an option closes the panel and dispatches only if the choice changed.
     */
    private void handleItemClick(FilterItem item) {
        if (item == null) {
            return;
        }

        if (animating) {
            return;
        }

        animating = true;

        // All texts go back to normal colour and a down arrow first, so only the item styled at
        // the end stands out.
        resetTextStyles();

        if (item.position.y <= 0) {
            boolean open = item.expanded;
            if (open) {
                closeItem(item);
                // Returns before updateItemStyle, so a closed tab keeps the plain style it got
                // from resetTextStyles.
                return;
            }

            setOpen(item);
            animatePanel(item, true);
            // Cursor slots are 0-based, so tab x goes to slot x - 1.
            moveCursor(item.position.x - 1);
        } else {
            closeItem(item);
            FilterItem mainTitle = items.get(item.position.x - 1);
            // Choosing the option that is already selected closes the panel without notifying or
            // restyling.
            if (mainTitle.selectedIndex != item.position.y) {
                mainTitle.selectedIndex = item.position.y;
                dispatchSortChange();
            } else {
                return;
            }
        }

        // Reached after opening a tab or after choosing a new option.
        updateItemStyle(item);
    }

    /**
     * Without a listener, neither index is updated, so getSort and getGroup keep their earlier
     * values.
     */
    private void dispatchSortChange() {
        if (filterListener != null) {
            groupIndex = items.get(0).selectedIndex - 1;
            sortIndex = items.get(1).selectedIndex;

            // Sort options 1 to 3 pass through and 4 or above skip one value: the fourth option
            // sends 5 and the fifth sends 6.
            filterListener.onClick(sortIndex >= 4 ? sortIndex + 1 : sortIndex, groupIndex);
        }
    }

    public int getSort() {
        return sortIndex >= 4 ? sortIndex + 1 : sortIndex;
    }

    public int getGroup() {
        return groupIndex;
    }

    /**
     * Also called with null from the overlay touch handler; animatePanel does not read the item
     * when closing, so that is allowed.
     */
    private void closeItem(FilterItem item) {
        animatePanel(item, false);
        moveCursor(-1);

        for (FilterItem f : items) {
            f.expanded = false;
        }
    }

    /**
     * Opening fills the panel with the tab's options, and closing empties it at once; the overlay
     * fades its background alpha and the panel grows or shrinks between 0 and 40dp over 200 ms.
     */
    private void animatePanel(FilterItem item, final boolean open) {
        ensureOverlay();
        panelLayout.removeAllViews();

        float fromAlpha = 0, toAlpha = 1;

        final int panelHeight = ColumnUtils.dpToPx(getContext(), 40);
        if (open) {
            for (FilterItem subItem : item.children) {
                panelLayout.addView(subItem.textView);
            }

            // Switching from one open tab to another only swaps the panel contents, with no
            // animation.
            if (overlayLayout.getVisibility() == VISIBLE) {
                // no need for animation
                overlayLayout.requestLayout();
                animating = false;
                return;
            }

            overlayLayout.setVisibility(VISIBLE);
        } else {
            fromAlpha = 1;
            toAlpha = 0;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(fromAlpha, toAlpha).setDuration(200);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            FloatEvaluator evaluator = new FloatEvaluator();
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (overlayLayout != null) {
                    float fraction = animation.getAnimatedFraction();
                    // FloatEvaluator gives the panel height for the current fraction, from 0 to
                    // 40dp when opening and the reverse when closing.
                    Float height = evaluator.evaluate(fraction, open ? 0 : panelHeight, open ? panelHeight : 0);
                    panelLayout.getLayoutParams().height = height.intValue();
                    float currentAlpha = (float) animator.getAnimatedValue();
                    // The animated value runs 0 to 1 when opening and 1 to 0 when closing, scaled
                    // here to a 0–255 background alpha.
                    overlayLayout.getBackground().setAlpha((int) (currentAlpha * 255));
                    overlayLayout.requestLayout();
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (overlayLayout != null) {
                    // Only a closing panel hides the overlay, and only after the fade ends, so the
                    // fade can still be seen.
                    if (!open) {
                        overlayLayout.setVisibility(GONE);
                    }
                }
                animating = false;
            }
        });

        animator.start();
    }

    /**
     * For a tab, it gets the pull arrow and its selected option is tinted; for an option, its
     * title is copied onto its parent tab.
     */
    private void updateItemStyle(FilterItem item) {
        item.textView.setTextColor(checkTextColor);

        if (item.position.y <= 0) {
            item.textView.setCompoundDrawables(null, null, arrowPullIcon, null);
            item.children.get(item.selectedIndex - 1).textView.setTextColor(checkTextColor);
        } else {
            FilterItem mItem = items.get(item.position.x -1);
            mItem.textView.setText(item.title);
        }
    }

    private void resetTextStyles() {
        for (FilterItem item : items) {
            item.textView.setTextColor(mainTextColor);
            item.textView.setCompoundDrawables(null, null, arrowDownIcon, null);

            for (FilterItem sub : item.children) {
                sub.textView.setTextColor(mainTextColor);
            }
        }
    }

    /**
     * Exactly one tab ends up marked expanded, so the next tap on that tab closes it.
     */
    public void setOpen(FilterItem item) {

        for (FilterItem f : items) {
            if (f == item) {
                f.expanded = true;
                continue;
            }
            f.expanded = false;
        }
    }

    /**
     * Made on the first call to moveCursor; its tag holds the slot it last moved to.
     */
    public ImageView cursorView;

    // -1 for hide the cursor
    private void moveCursor(int pos) {
        if (pos == -1 && cursorView != null) {
            cursorView.setVisibility(GONE);
            return;
        }

        // move the cursor to designate pos
        int count = items.size();

        FrameLayout.LayoutParams params;
        // Slots split the screen width evenly. With a width of 1080px and two tabs, avgWidth is
        // 540 and center 270, so slot 0 has a left margin of 270 and slot 1 of 810.
        int avgWidth = ColumnUtils.getScreenWidth(getContext()) / count;
        int center = avgWidth / 2;

        if (cursorView != null) {
            cursorView.setVisibility(VISIBLE);

            int fromCenter = (int) cursorView.getTag();

            // Moving to the slot the cursor already holds only shows it again, with no animation.
            if (fromCenter == pos) {
                return;
            }

            int moveOffset = avgWidth * pos + center;

            cursorView.setTag(pos);
            animateCursor(moveOffset);
        } else {
            // The first call places the cursor straight at its slot, 32dp from the top and 12×8dp
            // in size, with no animation.
            cursorView = new ImageView(getContext());
            params = new FrameLayout.LayoutParams(ColumnUtils.dpToPx(getContext(), 12), ColumnUtils.dpToPx(getContext(), 8));
            params.topMargin = ColumnUtils.dpToPx(getContext(), 32);
            params.leftMargin = avgWidth * pos + center;

            cursorView.setImageResource(ColumnRes.DrawableRes2.ic_column_manager_cursor);
            cursorView.setLayoutParams(params);
            attachCursor(cursorView);

            cursorView.setTag(pos);
        }
    }

    /**
     * Slides the cursor's left margin from where it is now to the target over 200 ms, and clears
     * animating when it ends.
     */
    private void animateCursor(final int pos) {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cursorView.getLayoutParams();

        final int startPos = params.leftMargin;
        ValueAnimator animator = ValueAnimator.ofFloat(startPos, pos).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                int current = evaluator.evaluate(fraction, startPos, pos);
                params.leftMargin = current;
                cursorView.setLayoutParams(params);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });

        animator.start();
    }

    /**
     * The cursor is attached only when this bar's parent is a FrameLayout; otherwise it is never
     * added to any view.
     */
    private void attachCursor(View view) {
        ViewParent p = getParent();
        if (p instanceof FrameLayout) {
            ((FrameLayout) p).addView(view);
        }
    }

    /**
     * Every item gets weight 1 with zero width, so tabs share the bar equally and options share
     * the panel equally.
     */
    private TextView createItemView(FilterItem item) {
        TintTextView tv = new TintTextView(getContext());

        tv.setTextSize(item.textSize);
        tv.setTextColor(item.textColor);
        tv.setText(item.title);
        tv.setCompoundDrawables(null, null, item.icon, null);

        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);

        params.weight = 1;
        tv.setGravity(Gravity.CENTER);

        if (item.icon != null) {
            // wrap the text in a container so the icon stays next to the text
            LinearLayout l = new LinearLayout(getContext());
            l.setGravity(Gravity.CENTER);
            l.setLayoutParams(params);
            l.addView(tv);

            // A tap on the wrapper's empty space is forwarded to the TextView inside, so the whole
            // tab area runs the same click path.
            l.setOnClickListener(new TagsView.OnCollapseClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup container = (ViewGroup) v;
                    View child = container.getChildAt(0);
                    child.callOnClick();
                }
            });
            tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            tv.setLayoutParams(params);
        }

        // buildItems gives every item an x of 1 or more, so all of them get the tag and this view
        // as click handler.
        if (item.position.x > 0) {
            tv.setTag(item.position);
            tv.setOnClickListener(this);
        }

        return tv;
    }

    /**
     * Built once and then reused: a dim full-size overlay starting 40dp down, holding a 40dp
     * option panel, attached to attachParent and hidden until a tab opens.
     */
    private void ensureOverlay() {
        int bgColor = ColumnRes.ColorRes2.black_alpha40;
        if (overlayLayout == null) {
            overlayLayout = new FrameLayout(getContext());
            overlayLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                    switch (action) {
                        // A touch on the dimmed area closes the open panel, unless an animation is
                        // already running.
                        case MotionEvent.ACTION_DOWN:
                            if (!animating) {
                                animating = true;
                                resetTextStyles();
                                closeItem(null);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                    }
                    // Returning true consumes every touch on the overlay, so nothing behind it
                    // gets the event while it is shown.
                    return true;
                }
            });

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.topMargin = ColumnUtils.dpToPx(getContext(), 40);
            overlayLayout.setLayoutParams(params);

            overlayLayout.setBackgroundColor(ContextCompat.getColor(getContext(), bgColor));

            panelLayout = new LinearLayout(getContext());
            FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ColumnUtils.dpToPx(getContext(), 40));
            panelLayout.setLayoutParams(panelParams);

            int panelBgColor = ColumnRes.ColorRes2.column_manager_bottom_bg;
            panelLayout.setBackgroundColor(ContextCompat.getColor(getContext(), panelBgColor));

            overlayLayout.addView(panelLayout);

            if (attachParent != null) {
                attachParent.addView(overlayLayout);
            }

            overlayLayout.setVisibility(GONE);
        }
    }


    /**
     * The tab count is half the labels rows. The tab for row i gets position (i+1, 0), and option
     * j gets position (i+1, j+1), taken from row i + len.
     */
    public List<FilterItem> buildItems(int[] sizes, int[] colors, Drawable[] drawables) {
        List<FilterItem> fList = new ArrayList<>();

        int len = labels.length / 2;
        for (int i = 0; i < len; i++) {
            List<FilterItem> children = new ArrayList<>();

            String title = labels[i][0];
            // Tabs use index 0 of sizes, colours and drawables, and options use index 1 for size
            // and colour but never get an icon.
            FilterItem root = new FilterItem(title, sizes[0], colors[0], drawables[0]);
            root.position = new Point(i + 1, 0);
            root.children = children;

            int pos = i + len;
            for (int j = 0; j < labels[pos].length; j++) {
                FilterItem childItem = new FilterItem(labels[pos][j], sizes[1], colors[1], null);
                childItem.position = new Point(i + 1, j + 1);
                children.add(childItem);
            }
            fList.add(root);
        }

        return fList;
    }

    public static class FilterItem {

        String title;
        int textSize;
        Drawable icon;
        TextView textView;
        int textColor;

        Point position;
        List<FilterItem> children;
        /**
         * For a tab, the 1-based index of its chosen option; options do not use it.
         */
        int selectedIndex;
        boolean expanded;

        public FilterItem(String title, int textSize, int textColor, Drawable icon) {
            this.title = title;
            this.textSize = textSize;
            this.textColor = textColor;
            this.icon = icon;
        }
    }

    private FilterChangeListener filterListener;

    public void setClickListener(FilterChangeListener listener) {
        this.filterListener = listener;
    }

    /**
     * sort is the mapped value described at dispatchSortChange, and group is the 0-based state
     * option.
     */
    interface FilterChangeListener {
        void onClick(int sort, int group);
    }
}
