/*
 * Shows a bottom sheet of icon-and-label rows plus a cancel control, and reports which row was
 * picked. show builds the adapter, inflates the sheet layout, sets up a vertical list with a
 * divider decoration and wraps it in a BottomSheetDialog. Row taps travel through the adapter's
 * own ItemClickListener to a callback inside show, which forwards the index to the caller's
 * OnSheetItemClickListener and then closes the dialog; cancel only closes it.
 */
package com.bilibili.bplus.painting.widget.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.DividerItemDecoration;
import app.player.DensityUtils3;
import app.player.R2;

import com.bilibili.magicasakura.widgets.TintImageView;

public class ActionSheet {

    /**
     * labels fixes the row count and must not be null; icons is read at the same indexes, so it
     * needs at least labels.length entries. listener may be null, in which case a row tap just
     * dismisses.
     */
    public static void show(final Context context, String[] labels, int[] icons, final OnSheetItemClickListener listener) {
        ActionSheetAdapter adapter = new ActionSheetAdapter(context, labels, icons);
        // Inflated without a parent because setContentView attaches it to the dialog.
        View view = LayoutInflater.from(context).inflate(R2.LayoutRes2.view_painting_bottomsheet, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R2.IdRes2.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Dividers are inset 24 dp from the left and 0.7 dp thick, converted to pixels and
        // truncated to int; at density 2 the thickness is 1.4 px, which becomes 1.
        int leftOffset = (int) DensityUtils3.dpToPx(context, 24f);
        int heightOffset = (int) DensityUtils3.dpToPx(context, 0.7f);
        recyclerView.addItemDecoration(new DividerItemDecoration(leftOffset, heightOffset,
                ContextCompat.getColor(context, R2.ColorRes2.theme_color_bg_gray_2)));

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        // Dismissal runs after the caller's listener returns, and happens whether or not a
        // listener was given.
        adapter.setItemClickListener(position -> {
            if (listener != null) {
                listener.onSelected(position);
            }
            dialog.dismiss();
        });
        ((TextView) view.findViewById(R2.IdRes2.cancel)).setOnClickListener(v -> {
            // Cancel closes the sheet without calling the caller's listener.
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * One row per label; it keeps the arrays it is given and reads them on every bind.
     */
    private static class ActionSheetAdapter extends RecyclerView.Adapter {
        Context context;
        String[] labels;
        int[] icons;
        ItemClickListener itemClickListener;

        public ActionSheetAdapter(Context context, String[] labels, int[] icons) {
            this.context = context;
            this.labels = labels;
            this.icons = icons;
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R2.LayoutRes2.item_painting_bottomsheet_ic_text, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows are filled only when labels has entries, and the same position indexes labels
            // and icons.
            if (holder instanceof ItemViewHolder && labels != null && labels.length > 0) {
                ((ItemViewHolder) holder).label.setText(labels[position]);
                ((ItemViewHolder) holder).icon.setImageResource(icons[position]);
                ((ItemViewHolder) holder).icon.setImageTintList(R2.ColorRes2.theme_color_secondary);
                ((ItemViewHolder) holder).icon.tint();
                // The label is also stored as the row view's tag.
                holder.itemView.setTag(labels[position]);
                // A fresh click listener is set on each bind, capturing this bind's position, so a
                // recycled view reports the row it currently shows.
                holder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return labels.length;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView label;
            TintImageView icon;

            public ItemViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R2.IdRes2.text);
                icon = (TintImageView) itemView.findViewById(R2.IdRes2.icon);
            }
        }


        /**
         * Internal hop from the adapter to show; it carries only the row index.
         */
        interface ItemClickListener {
            void onItemClick(int position);
        }
    }


    public interface OnSheetItemClickListener {
        void onSelected(int position);
    }
}
