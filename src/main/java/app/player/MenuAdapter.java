/*
 * Shows menu rows, each a title with an optional icon, in a RecyclerView and forwards taps to one
 * OnMenuClickListener. Callers fill the public items and disabledMenus lists directly, and set the
 * dialog, drop-down item and menu type through setters. onClick passes whatever those fields hold
 * at tap time, so they should be set before the list is shown. Rows whose id is in disabledMenus
 * are drawn dimmed and disabled on each bind.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuItem;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {
    private OnMenuClickListener listener;
    private BottomSheetDialog dialog;
    private DropDownMenuItem dropDownItem;
    private int menuType;

    private final LayoutInflater inflater;
    /**
     * Read by getItemCount and onBindViewHolder on each layout pass; nothing here notifies the
     * adapter, so a caller that changes this list has to notify it.
     */
    public final ArrayList<MenuItem> items = new ArrayList<>();
    /**
     * Ids of rows to dim; contains is checked against the boxed item id, so matching is by value.
     */
    public final ArrayList<Integer> disabledMenus = new ArrayList<>();

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public MenuAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuHolder(inflater.inflate(R.layout.bili_app_list_item_upper_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
        // Guards against a bind for a position beyond the current list, which leaves that row's
        // previous content in place.
        if (position < items.size()) {
            holder.bindItem(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public void setDialog(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    public void setDropDownItem(DropDownMenuItem dropDownItem) {
        this.dropDownItem = dropDownItem;
    }

    class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TintTextView nameView;
        final ImageView iconView;
        MenuItem menuItem;

        MenuHolder(View itemView) {
            super(itemView);
            nameView = (TintTextView) itemView.findViewById(R.id.menu_name);
            iconView = (ImageView) itemView.findViewById(R.id.menu_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (MenuAdapter.this.listener != null) {
                MenuAdapter.this.listener.onMenuItemClick(menuItem.id, dialog, dropDownItem, menuType);
            }
        }

        public void bindItem(MenuItem item) {
            menuItem = item;
            nameView.setText(item.getTitle());
            // An icon resource of -1 means no icon; INVISIBLE rather than GONE keeps the icon's
            // space in the row layout.
            if (item.getIconRes() == -1) {
                iconView.setVisibility(View.INVISIBLE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(item.getIconRes());
            }
            // Both branches set enabled state and alpha because holders are reused. A disabled
            // itemView does not deliver taps to onClick, so a dimmed row (alpha 0.3) never reaches
            // the listener.
            if (MenuAdapter.this.disabledMenus.contains(item.id)) {
                iconView.setEnabled(false);
                itemView.setEnabled(false);
                itemView.setAlpha(0.3f);
            } else {
                iconView.setEnabled(true);
                itemView.setEnabled(true);
                itemView.setAlpha(1f);
            }
        }
    }

    public interface OnMenuClickListener {
        void onMenuItemClick(int id, Dialog bsd, DropDownMenuItem ddmi, int menuType);
    }

    public static class MenuItem {
        private String title;
        private int iconRes;
        private int id;

        public MenuItem(String title, int iconRes, int id) {
            this.title = title;
            this.iconRes = iconRes;
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
