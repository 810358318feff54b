/*
 * Extends the support-library preference screen with theme-driven list padding and optionally
 * inset dividers. onCreate builds a themed context from the activity's preferenceTheme.
 * onCreateView reads padding and divider offsets through that context, applies the padding, and
 * reads divider attributes when an offset is set. onViewCreated then replaces the list's first
 * decoration with an inner DividerDecoration, which draws each divider between the left and right
 * offsets. The steps rely on that order: the fields filled in onCreateView are consumed in
 * onViewCreated. setDivider and setDividerHeight switch to the custom decoration once it exists.
 */
package com.bilibili.pegasus.promo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.R;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources;
import app.player.ThemeUtils;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    private Context themedContext;

    private DividerDecoration dividerDecoration;
    private Drawable dividerDrawable;
    private int dividerHeight;

    private int dividerLeftOffset;
    private int dividerRightOffset;
    private boolean allowDividerAfterLastItem;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Both offsets at zero mean the framework's own divider handling is left untouched.
     */
    private boolean hasDividerInsets() {
        return dividerLeftOffset > 0 || dividerRightOffset > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            TypedValue themeValue = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.preferenceTheme, themeValue, true);
            // themedContext stays null when no activity is attached. In that case onCreateView
            // skips all theming, the offsets stay 0, and no custom decoration is installed.
            themedContext = new ContextThemeWrapper(getActivity(), themeValue.resourceId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, parent, savedInstanceState);

        if (themedContext != null) {
            // Each getDimension below defaults to the field's current value, so an attribute the
            // style leaves unset keeps the earlier value (0 on first use). The float result is
            // truncated by the cast, so 12.7 px becomes 12.
            TypedArray a = themedContext.obtainStyledAttributes(
                    null,
                    AppResources.styleable.PreferenceFragmentIosPegasus,
                    R.attr.preferenceFragmentCompatStyle,
                    AppResources.style.AppTheme_PreferenceFragment_Ios);
            dividerLeftOffset =
                    (int) a.getDimension(AppResources.styleable.PreferenceFragmentIosPegasus_dividerLeftOffset,
                            dividerLeftOffset);
            dividerRightOffset =
                    (int) a.getDimension(AppResources.styleable.PreferenceFragmentIosPegasus_dividerRightOffset,
                            dividerRightOffset);

            paddingLeft = (int) a.getDimension(AppResources.styleable.PreferenceFragmentIosPegasus_android_paddingLeft,
                            paddingLeft);
            paddingTop = (int) a.getDimension(AppResources.styleable.PreferenceFragmentIosPegasus_android_paddingTop,
                            paddingTop);
            paddingRight = (int) a.getDimension(AppResources.styleable.PreferenceFragmentIosPegasus_android_paddingRight,
                            paddingRight);
            paddingBottom = (int) a.getDimension(AppResources.styleable.PreferenceFragmentIosPegasus_android_paddingBottom,
                            paddingBottom);

            a.recycle();

            RecyclerView rv = getListView();
            if (rv != null) {
                rv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                // Turning off clipping lets rows scroll through the padded area instead of being
                // cut off at the padding edge.
                rv.setClipChildren(false);
                rv.setClipToPadding(false);
            }

            if (hasDividerInsets()) {
                TypedArray typedArray =
                        themedContext.obtainStyledAttributes(null, R.styleable.PreferenceFragmentCompat,
                                R.attr.preferenceFragmentCompatStyle, 0);
                // The resource id is resolved to a theme color and wrapped in a ColorDrawable, so
                // the divider is a solid fill sized by the bounds set in onDraw.
                int dividerId =
                        typedArray.getResourceId(AppResources.styleable.PreferenceFragmentCompat_android_divider, 0);
                Drawable dividerDrawable =
                        new ColorDrawable(
                                ThemeUtils.getThemeColor(
                                        getActivity(),
                                        dividerId));
                this.dividerDrawable = dividerDrawable;
                // -1 marks "no height given" and is checked in onViewCreated before the height is
                // applied.
                this.dividerHeight =
                        typedArray.getDimensionPixelSize(R.styleable.PreferenceFragmentCompat_android_dividerHeight,
                                -1);
                this.allowDividerAfterLastItem =
                        typedArray.getBoolean(R.styleable.PreferenceFragmentCompat_allowDividerAfterLastItem,
                                true);
                typedArray.recycle();
            }
        }
        return result;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (hasDividerInsets()) {
            RecyclerView listView = getListView();
            // Removes the decoration at index 0 before adding the inset one. RecyclerView throws
            // IndexOutOfBoundsException if the list has no decorations at that point.
            listView.removeItemDecorationAt(0);
            dividerDecoration = new DividerDecoration();
            listView.addItemDecoration(dividerDecoration);
            // setDivider sets the height from the drawable's intrinsic height, so the themed
            // height has to be applied after it to take effect.
            setDivider(dividerDrawable);
            if (dividerHeight != -1) {
                setDividerHeight(dividerHeight);
            }
            dividerDecoration.setDrawLastDivider(allowDividerAfterLastItem);
        }
    }

    @Override
    public void setDividerHeight(int height) {
        if (dividerDecoration != null) {
            dividerDecoration.setDividerHeight(height);
        } else {
            super.setDividerHeight(height);
        }
    }

    @Override
    public void setDivider(Drawable divider) {
        if (dividerDecoration != null) {
            dividerDecoration.setDivider(divider);
        } else {
            super.setDivider(divider);
        }
    }

    /**
     * Draws a divider under qualifying rows and reserves matching space in the layout. It reads
     * the outer fragment's left and right offsets, so changing those fields moves the divider
     * edges.
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable divider;
        private int dividerHeight;
        private boolean drawLastDivider;

        DividerDecoration() {
            this.drawLastDivider = true;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (divider != null) {
                final int childCount = parent.getChildCount();
                final int width = parent.getWidth();
                for (int childViewIndex = 0; childViewIndex < childCount; childViewIndex++) {
                    final View view = parent.getChildAt(childViewIndex);
                    if (shouldDrawDivider(view, parent)) {
                        // For a child at y=100 with height 48, a list width of 1080, offsets of 16
                        // each and a height of 2, the bounds are (16, 148, 1064, 150).
                        int top = (int) view.getY();
                        int bottom = top + view.getHeight();
                        divider.setBounds(
                                dividerLeftOffset,
                                bottom,
                                width - dividerRightOffset,
                                bottom + dividerHeight);
                        divider.draw(c);
                    }
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            if (shouldDrawDivider(view, parent)) {
                // Reserving dividerHeight below the row keeps the divider from overlapping the
                // next row. Rows with no divider get no extra space.
                outRect.bottom = dividerHeight;
            }
        }

        /**
         * A divider is drawn only if this row allows one below it. For the last attached child,
         * drawLastDivider decides. For any other child, the next attached child must allow one
         * above it. "Last" means last child view currently laid out, not the adapter's last item.
         */
        private boolean shouldDrawDivider(View view, RecyclerView parent) {
            final RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            final boolean dividerAllowedBelow = holder instanceof PreferenceViewHolder
                    && ((PreferenceViewHolder)holder).isDividerAllowedBelow();
            if (dividerAllowedBelow) {
                boolean nextAllowed = drawLastDivider;
                int index = parent.indexOfChild(view);
                if (index < parent.getChildCount() - 1) {
                    final View nextView = parent.getChildAt(index + 1);
                    RecyclerView.ViewHolder nextHolder = parent.getChildViewHolder(nextView);
                    nextAllowed = nextHolder instanceof PreferenceViewHolder
                            && ((PreferenceViewHolder)nextHolder).isDividerAllowedAbove();
                }
                return nextAllowed;
            }
            return false;
        }

        public void setDivider(Drawable divider) {
            if (divider != null) {
                // The drawable's intrinsic height replaces any earlier explicit height, so
                // setDividerHeight must follow setDivider when a specific height is wanted.
                dividerHeight = divider.getIntrinsicHeight();
            } else {
                dividerHeight = 0;
            }
            this.divider = divider;
            // invalidateItemDecorations re-runs getItemOffsets, so a height change also changes
            // row spacing, not only the drawing.
            BasePreferenceFragment.this.getListView().invalidateItemDecorations();
        }

        public void setDividerHeight(int dividerHeight) {
            this.dividerHeight = dividerHeight;
            BasePreferenceFragment.this.getListView().invalidateItemDecorations();
        }

        /**
         * Unlike the other setters this does not invalidate; the flag is read on the next draw and
         * layout pass.
         */
        public void setDrawLastDivider(boolean drawDividerBelowLastItem) {
            this.drawLastDivider = drawDividerBelowLastItem;
        }
    }
}
