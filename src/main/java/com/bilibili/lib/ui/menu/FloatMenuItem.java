/*
 * Builds one row of a floating menu. createView picks a plain icon-and-title row when there are no
 * reasons, and otherwise a title, a subtitle and a grid of reason cells laid out two per row. The
 * host passes in its PopupWindow and Dialog through setPopupWindow and setDialog. A click
 * dismisses whichever of them is showing, then reports an index to the ItemClickListener. Both
 * layouts reuse a passed convertView, and the divider field points at the last plain row bound.
 */
package com.bilibili.lib.ui.menu;

import android.app.Dialog;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bilibili.lib.ui.R;
import com.bilibili.magicasakura.widgets.TintImageView;

import java.util.List;

public class FloatMenuItem implements MenuItem2 {
    private String title;
    @DrawableRes
    private int iconResId = 0;

    /**
     * Keeps at most the first eight reasons, so the grid never exceeds four rows. In both branches
     * the stored list is the caller's list or a subList view of it, not a copy. A null or empty
     * list selects the plain row in createView.
     */
    public FloatMenuItem(String title, String subTitle, List<String> reasonList, @Nullable ItemClickListener listener) {
        this.title = title;
        this.subtitle = subTitle;
        if (null != reasonList && reasonList.size() > 8) {
            reasons = reasonList.subList(0, 8);
        } else {
            reasons = reasonList;
        }
        this.listener = listener;
    }

    public interface ItemClickListener {
        // index is 0 for the normal item, otherwise the position of the clicked reason
        void onItemClick(View v, int index);
    }

    @Override
    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public View createView(@Nullable View convertView, @NonNull ViewGroup parent) {
        if (null == reasons || reasons.isEmpty()) {
            return bindNormalView(convertView, parent);
        } else {
            return bindTitleListView(convertView, parent);
        }
    }

    @Override
    public void setDividerVisibility(int visibility) {
        // Only bindNormalView assigns divider, so this does nothing until a plain row has been
        // bound, and then it acts on the last such row only.
        if (null != divider) {
            divider.setVisibility(visibility);
        }
    }

    private View bindNormalView(@Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_layout_list_item_normal_menu, parent, false);
            // The listener is attached only when the row is freshly inflated, so a recycled
            // convertView keeps the listener it got at inflation. It reads popupWindow, dialog and
            // listener at click time, so windows set after binding are still dismissed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both windows are dismissed before the callback runs; each check skips a
                    // window that is null or not showing.
                    if (null != popupWindow && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onItemClick(v, 0);
                    }
                }
            });
        }
        TintImageView iconView = (TintImageView) convertView.findViewById(R.id.menu_icon);
        // A zero resource id means no icon; GONE lets the title take the icon's space.
        if (iconResId != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
        } else {
            iconView.setVisibility(View.GONE);
        }
        iconView.setImageTintList(R.color.theme_color_secondary);
        TextView textView = (TextView) convertView.findViewById(R.id.menu_text);
        textView.setText(title);
        divider = convertView.findViewById(R.id.divider);
        return convertView;
    }
    private Dialog dialog;


    @Override
    public int getType() {
        // Returns the title-list type for both layouts that createView can produce.
        return FloatMenuWindow.MenuType.TYPE_TITLE_LIST.ordinal();
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    private View divider;
    private PopupWindow popupWindow;
    private String subtitle;
    private List<String> reasons;
    private ItemClickListener listener;

    @NonNull
    private View bindTitleListView(@Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_list_item_title_list_menu, parent, false);
        }
        TintImageView iconView = (TintImageView) convertView.findViewById(R.id.menu_icon);
        if (iconResId != 0) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
        } else {
            iconView.setVisibility(View.GONE);
        }
        iconView.setImageTintList(R.color.theme_color_secondary);
        TextView textView1 = (TextView) convertView.findViewById(R.id.menu_text);
        textView1.setText(title);
        TextView textView2 = (TextView) convertView.findViewById(R.id.menu_text_2);
        textView2.setText(subtitle);
        ViewGroup container = (ViewGroup) convertView.findViewById(R.id.dislike_reasons);
        // convertView may be recycled and rows are appended below, so rows from an earlier bind
        // are cleared first.
        container.removeAllViews();
        int size = reasons.size();
        // Makes one row per pair of reasons, with end rounded down. For example, size 5 gives end
        // 2, so rows 0, 1 and 2 hold reasons 0-1, 2-3 and 4.
        for (int i = 0, end = (size - 1) / 2; i <= end; i++) {
            View subConvertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_list_item_text_row, parent, false);
            ((TextView) subConvertView.findViewById(R.id.reason1)).setText(truncateText(reasons.get(i * 2)));
            // The tag holds the reason's position in the list, and reasonClickListener reports it
            // as the click index.
            subConvertView.findViewById(R.id.reason1_layout).setTag(i * 2);
            subConvertView.findViewById(R.id.reason1_layout).setOnClickListener(reasonClickListener);
            // The last row of an odd-sized list has no second reason. INVISIBLE rather than GONE
            // keeps the empty cell's space.
            if (i * 2 + 1 >= size) {
                ((View) subConvertView.findViewById(R.id.reason2_layout)).setVisibility(View.INVISIBLE);
            } else {
                subConvertView.findViewById(R.id.reason2_layout).setTag(i * 2 + 1);
                ((View) subConvertView.findViewById(R.id.reason2_layout)).setVisibility(View.VISIBLE);
                subConvertView.findViewById(R.id.reason2_layout).setOnClickListener(reasonClickListener);
                ((TextView) subConvertView.findViewById(R.id.reason2)).setText(truncateText(reasons.get(i * 2 + 1)));
            }
            container.addView(subConvertView);
        }
        return convertView;
    }

    private String truncateText(String origin) {
        // Only below Android M, and only when the text encodes to more than 12 bytes, it is cut to
        // 12 chars plus "...". Five 3-byte chars make 15 bytes, so substring(0, 12) throws and the
        // catch leaves the text whole.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && null != origin && origin.getBytes().length > 12) {
            try {
                origin = origin.substring(0, 12) + "...";
            } catch (IndexOutOfBoundsException ignored) {

            }
        }
        return origin;
    }

    /**
     * Shared by every reason cell. The cast needs the Integer tag set in bindTitleListView.
     */
    private View.OnClickListener reasonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != popupWindow && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onItemClick(v, (Integer) v.getTag());
            }
        }
    };
}
