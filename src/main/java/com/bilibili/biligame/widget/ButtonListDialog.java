/*
 * Bottom sheet dialog whose content is a vertical RecyclerView with one button per label passed to
 * setItems. A tap sends the dialog and the tapped position to an optional click listener. A single
 * item decoration spaces the buttons and adds extra space under the last one.
 */
package com.bilibili.biligame.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.player.AppResources6;

public class ButtonListDialog extends BottomSheetDialog {

    private RecyclerView recyclerView;

    public ButtonListDialog(@NonNull Context context) {
        super(context);
        setupRecycler(context);
    }

    public ButtonListDialog(@NonNull Context context, int theme) {
        super(context, theme);
        setupRecycler(context);
    }

    /**
     * Both constructors call this, so the list is the dialog's content before any items are set;
     * it has no adapter until setItems runs.
     */
    private void setupRecycler(Context context){
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.setContentView(recyclerView);
    }

    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        // Keeps at most one decoration by replacing the one at index 0, so repeated setItems calls
        // do not stack spacing.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(decoration);

    }


    public void setItems(@NonNull final CharSequence[] items, @Nullable final DialogInterface.OnClickListener listener) {
        final int smallPadding = getContext().getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_12);
        final int largePadding = getContext().getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_20);
        setItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // super has zeroed outRect. Every item gets the small gap on top, left and right,
                // and only the last position gets the large bottom gap. For example, with 3 items,
                // position 2 gets largePadding below while positions 0 and 1 get 0.
                outRect.top = smallPadding;
                outRect.left = smallPadding;
                outRect.right = smallPadding;
                if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.bottom = largePadding;
                }
            }
        });

        recyclerView.setAdapter(new RecyclerView.Adapter(){

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(getContext())
                        .inflate(AppResources6.LayoutIds.biligame_item_bottom_sheet_dialog_button, viewGroup, false);
                final RecyclerView.ViewHolder holder =  new RecyclerView.ViewHolder(view) {};
                // The position is read at tap time through getAdapterPosition, so it matches the
                // holder's current item. With a null listener a tap does nothing, and the dialog
                // is not dismissed here.
                view.setOnClickListener(
                        v -> {
                            if (listener != null) {
                                listener.onClick(ButtonListDialog.this, holder.getAdapterPosition());
                            }
                        });
                return holder;
            }

            // The root of the item layout must be a Button, because itemView is cast to one
            // directly.
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder v, int i) {
                ((Button)v.itemView).setText(items[i]);
            }

            @Override
            public int getItemCount() {
                // The count is the length of the array captured by setItems.
                return items.length;
            }
        });
    }
}
