package com.bilibili.bangumi.ui.widget.bottomsheet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices from the bottom of the screen (the follow groups, a review's menu): the item
 * whose id is the selected type is marked, an optional cancel row closes it, and a click hands the
 * item's id to the listener and closes the sheet.
 */
public class BangumiBottomSheet extends BottomSheetDialogFragment {

    private static final int COLOR_TEXT = 0xFF212121;
    private static final int COLOR_SELECTED = 0xFFFB7299;

    private final List<SheetItem> items = new ArrayList<>();
    private int selectedType = -1;
    private boolean showCancel;
    @Nullable
    private OnItemClickListener itemClickListener;
    @Nullable
    private OnDismissListener dismissListener;
    private boolean itemClicked;

    public static Builder builder() {
        return new Builder();
    }

    public boolean isItemClicked() {
        return itemClicked;
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (final SheetItem item : items) {
            TextView row = addRow(list, item.title);
            row.setTextColor(item.id == selectedType ? COLOR_SELECTED : COLOR_TEXT);
            if (item.iconRes != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            }
            row.setOnClickListener(v -> {
                itemClicked = true;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(this, v, item.id);
                }
                dismissAllowingStateLoss();
            });
        }
        if (showCancel) {
            TextView cancel = addRow(list, inflater.getContext().getString(android.R.string.cancel));
            cancel.setTextColor(COLOR_TEXT);
            cancel.setOnClickListener(v -> dismissAllowingStateLoss());
        }
        return list;
    }

    private static TextView addRow(LinearLayout list, String text) {
        TextView row = new TextView(list.getContext());
        int padding = (int) (14 * list.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(16);
        row.setText(text);
        list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    public static class SheetItem {
        public final int id;
        public final String title;
        public final int iconRes;

        public SheetItem(int id, String title) {
            this(id, title, 0);
        }

        public SheetItem(int id, String title, int iconRes) {
            this.id = id;
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(DialogFragment dialogFragment, View view, int id);
    }

    public interface OnDismissListener {
        void onDismiss(BangumiBottomSheet bottomSheet);
    }

    public static class Builder {
        private final BangumiBottomSheet sheet = new BangumiBottomSheet();

        public Builder setItems(List<SheetItem> items) {
            sheet.items.clear();
            sheet.items.addAll(items);
            return this;
        }

        public Builder setSelectedType(int type) {
            sheet.selectedType = type;
            return this;
        }

        public Builder setShowCancel(boolean showCancel) {
            sheet.showCancel = showCancel;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            sheet.itemClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            sheet.dismissListener = listener;
            return this;
        }

        public BangumiBottomSheet build() {
            return sheet;
        }
    }
}
