package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.upper.manuscript.bean.MenuBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a manuscript's menu sheet (PopMenuBuilder): one cell each, its icon above its
 * name; a disabled one is greyed and does nothing. A tap closes the sheet and hands the entry on.
 */
public class MenuAdapter2 extends RecyclerView.Adapter<MenuAdapter2.MenuHolder> {

    private final Context context;
    private final List<MenuBean> menus = new ArrayList<>();
    @Nullable
    private ItemClickListener3 listener;
    @Nullable
    private BottomSheetDialog dialog;

    public MenuAdapter2(Context context) {
        this.context = context;
    }

    public void setMenus(List<MenuBean> menus) {
        this.menus.clear();
        this.menus.addAll(menus);
        notifyDataSetChanged();
    }

    public void setItemClickListener(@Nullable ItemClickListener3 listener) {
        this.listener = listener;
    }

    public void setDialog(@Nullable BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        final MenuBean menu = menus.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(menu.name);
        view.setCompoundDrawablesWithIntrinsicBounds(0, menu.res, 0, 0);
        view.setEnabled(menu.disable == 0);
        view.setTextColor(ContextCompat.getColor(context, menu.disable == 0 ? R.color.upper_menu_text : R.color.upper_menu_text_disabled));
        view.setOnClickListener(v -> {
            if (menu.disable != 0) {
                return;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            if (listener != null) {
                listener.onItemClick(menu);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    static class MenuHolder extends RecyclerView.ViewHolder {
        MenuHolder(TextView itemView) {
            super(itemView);
        }
    }
}
