/*
 * Shows a list of MenuItem2 rows in a PopupWindow with an arrow background that points at an
 * anchor view. showWithHint is the single entry point; the two show overloads only fill in null
 * for the bound view and the hint. It builds the content, with or without top and bottom hint
 * text, and gives each item the popup so a click can close it. It then measures the rows with
 * measureContent through FloatMenuAdapter, and picks the horizontal alignment and whether the menu
 * opens below or above the anchor. Last, it shows the popup, fixes its width and dims the window
 * behind it.
 */
package com.bilibili.lib.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.StatusBarUtils;

import com.bilibili.lib.ui.R;

import java.util.List;

/**
 * 统一管理的弹出菜单样式
 */

public class FloatMenuWindow {

    /**
     * The floor for the popup width. Like the two fields below, it is converted from dp once,
     * using the system display metrics.
     */
    private static final int minWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, Resources.getSystem().getDisplayMetrics());
    private static int extraWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, Resources.getSystem().getDisplayMetrics());
    private static int bottomOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, Resources.getSystem().getDisplayMetrics());

    /**
     * Returns null only when anchor is null; otherwise returns the popup, already showing.
     */
    @Nullable
    public static PopupWindow showWithHint(Context context, @Nullable View boundView, View anchor, List<MenuItem2> items, String hint) {
        if (anchor == null) {
            return null;
        }
        if (boundView != null) {
            DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();
            int offsetTopMin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
            int[] anchorLocationCheck = new int[2];
            anchor.getLocationOnScreen(anchorLocationCheck);
            // The bound view is kept only when the anchor's top plus 12dp reaches or passes the
            // screen height, that is, when the anchor sits at or below the bottom edge. Otherwise
            // it is ignored.
            if (offsetTopMin + anchorLocationCheck[1] < metrics.heightPixels) {
                boundView = null;//if view is ok.set bounds-view to null
            }
        }

        PopupWindow popup = new PopupWindow(context);
        final FloatMenuAdapter adapter = new FloatMenuAdapter(items);
        View menuViewOrScrollViewContainsMenuView;
        TextView hintTV = null, hintBottomTV = null;
        final int measuredHeight;
        // Without a hint, the ListView itself is the content and measuredHeight stays 0. With a
        // hint, the inflated layout wraps the list between two hint views, and the top hint's
        // unconstrained height is kept so the popup can be raised by it.
        if (TextUtils.isEmpty(hint)) {//means just listview
            measuredHeight = 0;
            ListView listView = new ListView(context);
            menuViewOrScrollViewContainsMenuView = listView;
            listView.setAdapter(adapter);
            listView.setVerticalScrollBarEnabled(false);
            listView.setDivider(null);
            for (MenuItem2 item : items) {
                item.setPopupWindow(popup);//给itembuilder设置popupwindow,点击按钮时可以DISMISS掉
            }
            popup.setContentView(listView);
        } else {//means need hint text in top and bottom
            menuViewOrScrollViewContainsMenuView = LayoutInflater.from(context).inflate(R.layout.bili_app_layout_float_menu_with_hint, null);
            ListView listView = (ListView) menuViewOrScrollViewContainsMenuView.findViewById(R.id.list);
            listView.setAdapter(adapter);
            for (MenuItem2 item : items) {
                item.setPopupWindow(popup);//给itembuilder设置popupwindow,点击按钮时可以DISMISS掉
            }
            hintTV = (TextView) menuViewOrScrollViewContainsMenuView.findViewById(R.id.hint_top);
            hintBottomTV = (TextView) menuViewOrScrollViewContainsMenuView.findViewById(R.id.hint_bottom);
            hintTV.setText(hint);
            hintBottomTV.setText(hint);
            hintTV.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            measuredHeight = hintTV.getMeasuredHeight();
            popup.setContentView(menuViewOrScrollViewContainsMenuView);
        }

        // Width is the widest row plus 25dp, floored at 200dp. For example, a widest row of 150dp
        // gives 175dp, which is raised to 200dp; a row of 190dp gives 215dp. Height is the sum of
        // all row heights.
        Point items_size = measureContent(context, adapter);
        int listRealWidth = items_size.x + extraWidth;
        listRealWidth = (listRealWidth < minWidth) ? minWidth : listRealWidth;
        int itemsRealHeight = items_size.y;

        DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();

        int anchorLocation[] = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int anchorCenterX = anchorLocation[0] + anchor.getWidth() / 2;
        // This is where the menu's bottom would land if it opened below: anchor bottom plus the
        // rows, a 30dp margin and the navigation bar height. If it lands within the screen height,
        // the menu drops down; otherwise it opens upward.
        int anchorBottomY = anchorLocation[1] + anchor.getHeight() + itemsRealHeight + bottomOffset + StatusBarUtils.getNavigationBarHeight(anchor.getContext());

        int distanceFromKnob = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);

        int xoff, yoff;
        int[] resDrawables;
        // Anchors whose centre is past two thirds of the screen width get a right-aligned menu.
        // With this xoff, the popup's right edge sits 12dp right of the anchor's centre. Other
        // anchors get a centred menu, covered in the else branch.
        if (anchorCenterX > metrics.widthPixels * 2 / 3) {
            xoff = anchor.getWidth() / 2 - listRealWidth + distanceFromKnob;
            // right bottom
            if (anchorBottomY <= metrics.heightPixels) {
                resDrawables = new int[]{R.drawable.popup_right_up};
                popup.setAnimationStyle(R.style.Widget_App_FloatMenu_RightTop);
                yoff = 0;

                if (hintTV != null) {
                    hintTV.setVisibility(View.VISIBLE);
                    // Shifts the popup up by the top hint's height, which showAsDropDown would
                    // otherwise leave below the anchor.
                    yoff -= measuredHeight;
                }

            } else { //do not over the screen
                resDrawables = new int[]{R.drawable.popup_right_down};
                popup.setAnimationStyle(R.style.Widget_App_FloatMenu_RightBottom);
                if (boundView == null) {
                    // This moves the popup from just below the anchor to just above it, using the
                    // anchor's height or, when kept, the bound view's height.
                    yoff = 0 - (anchor.getHeight() + itemsRealHeight);
                } else {
                    yoff = 0 - (boundView.getHeight() + itemsRealHeight);
                }
                if (hintBottomTV != null) {
                    hintBottomTV.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // This centres the menu on the anchor, then moves it 4dp right (12dp / 3). For a 100px
            // anchor and a 300px menu with 12dp = 36px, xoff is -(100 - 12) = -88.
            xoff = 0 - ((listRealWidth - anchor.getWidth()) / 2 - distanceFromKnob / 3);
            // middle bottom
            if (anchorBottomY <= metrics.heightPixels) {
                resDrawables = new int[]{R.drawable.popup_middle_up};
                popup.setAnimationStyle(R.style.Widget_App_FloatMenu_CenterTop);
                yoff = 0;

                if (hintTV != null) {
                    hintTV.setVisibility(View.VISIBLE);
                    yoff -= measuredHeight;
                }
            } else {
                resDrawables = new int[]{R.drawable.popup_middle_down};
                popup.setAnimationStyle(R.style.Widget_App_FloatMenu_CenterBottom);
                if (boundView == null) {
                    yoff = 0 - (anchor.getHeight() + itemsRealHeight);
                } else {
                    yoff = 0 - (boundView.getHeight() + itemsRealHeight);
                }
                if (hintBottomTV != null) {
                    hintBottomTV.setVisibility(View.VISIBLE);
                }
            }
        }
        // The drawable chosen above carries the arrow for the side and direction picked.
        Drawable bg = ContextCompat.getDrawable(anchor.getContext(), resDrawables[0]);
        // With a hint, the arrow background goes on the list alone and the popup is transparent,
        // so the hint text shows outside the bubble.
        if (!TextUtils.isEmpty(hint)) {
            ((ListView) menuViewOrScrollViewContainsMenuView.findViewById(R.id.list)).setBackgroundDrawable(bg);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            popup.setBackgroundDrawable(bg);
        }
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // The width is set with update only after showing. dimParentWindow also needs the content
        // to be attached, because before showing it has no window parent to find.
        PopupWindowCompat.showAsDropDown(popup, anchor, xoff, yoff, 0);
        popup.update(listRealWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dimParentWindow(context, menuViewOrScrollViewContainsMenuView);
        return popup;
    }

    @Nullable
    public static PopupWindow show(Context context, View anchor, List<MenuItem2> items) {
        return show(context, null, anchor, items);
    }

    @Nullable
    public static PopupWindow show(Context context, @Nullable View boundView, View anchor, List<MenuItem2> items) {
        return showWithHint(context, boundView, anchor, items, null);
    }

    /**
     * The ordinals are the adapter's view types. The number of constants is the view type count,
     * so every item's getType must return one of these ordinals.
     */
    enum MenuType {
        TYPE_NORMAL,
        TYPE_TITLE_LIST
    }

    /**
     * Adapts the caller's list without copying it. Each row view comes from the item's own
     * createView.
     */
    private static class FloatMenuAdapter extends BaseAdapter {

        private List<MenuItem2> items;

        private FloatMenuAdapter(List<MenuItem2> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty. The other methods index the list directly.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public MenuItem2 getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemAt(position).getType();
        }

        @Override
        public int getViewTypeCount() {
            return MenuType.values().length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemAt(position).createView(convertView, parent);
        }
    }

    /**
     * Walks up from the given view to the first ancestor whose layout params are window params and
     * adds FLAG_DIM_BEHIND to its flags at 0.3 dim. Does nothing if no such ancestor exists.
     */
    private static void dimParentWindow(Context context, View anchor) {
        View root = anchor;
        while (root != null && root.getParent() instanceof View) {
            root = (View) root.getParent();
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            if (lp instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) lp;
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                wlp.dimAmount = 0.3f;
                wm.updateViewLayout(root, wlp);
                break;
            }
        }
    }

    /**
     * Measures each row unconstrained. It reuses one convert view while the view type stays the
     * same, and drops it when the type changes. It returns the widest width and the summed height;
     * for example, rows 150×48, 180×48 and 120×48 give (180, 144).
     */
    private static Point measureContent(Context context, ListAdapter adapter) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int max = 0;
        int height = 0;
        int count = adapter.getCount();
        int lastViewType = 0;
        FrameLayout host = new FrameLayout(context);
        View convertView = null;
        for (int position = 0; position < count; position++) {
            int viewType = adapter.getItemViewType(position);
            if (viewType != lastViewType) {
                lastViewType = viewType;
                convertView = null;
            }
            convertView = adapter.getView(position, convertView, host);
            convertView.measure(widthSpec, heightSpec);
            int itemWidth = convertView.getMeasuredWidth();
            if (itemWidth > max) max = itemWidth;
            height += convertView.getMeasuredHeight();
        }
        return new Point(max, height);
    }
}
