/*
 * Adds drag-to-reorder to a list of publish images. When setAdapter receives a
 * PublishImageAdapter, the view attaches an ItemTouchHelper driven by DragCallback. It also
 * registers a long-press listener on the adapter that starts a drag for the pressed holder. During
 * a drag, each move is forwarded to adapter.moveMedia, and the picked item scales to 1.2 and fades
 * to half alpha. When the item is released, the animation reverses and exitEditMode is called on
 * the adapter once it ends.
 */
package com.bilibili.bplus.following.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import app.player.ItemTouchHelper;

import com.bilibili.bplus.following.publish.adapter.PublishImageAdapter;

public class GragRecyclerView extends RecyclerView {
    /**
     * Set only when setAdapter receives a PublishImageAdapter, and read by clearView's animation
     * listener.
     */
    private PublishImageAdapter adapter;

    public GragRecyclerView(Context context) {
        this(context, null);
    }

    public GragRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GragRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ItemTouchHelper itemTouchHelper;

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter type is set without a touch helper or long-press listener.
        if (adapter instanceof PublishImageAdapter) {
            this.adapter = (PublishImageAdapter) adapter;
            DragCallback dragCallback = new DragCallback(this.adapter);
            itemTouchHelper = new ItemTouchHelper(dragCallback);
            itemTouchHelper.attachToRecyclerView(this);
            // This replaces any long-press listener the adapter held, so long-pressing an image
            // always starts a drag through the helper.
            this.adapter.setLongClickListener(new PublishImageAdapter.OnImageLongClickListener() {
                @Override
                public void onItemLongPress(PublishImageAdapter.ImageViewHolder viewHolder, int position) {
                    itemTouchHelper.startDrag(viewHolder);
                }
            });
        }
    }

    class DragCallback extends ItemTouchHelper.Callback {
        private PublishImageAdapter adapter;

        public DragCallback(PublishImageAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Disabling the helper's own long-press detection leaves the adapter's long-press
            // callback as the only way to start a drag.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            // 15: up, down, left and right; 3: up and down
            int dragFlags = (recyclerView.getLayoutManager() instanceof GridLayoutManager) ?
                    15 : 3;
            // No swipe directions are granted.
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
            // Forwards the adapter positions of the dragged and target holders so the adapter
            // reorders its media; returning true tells the helper that the move happened.
            adapter.moveMedia(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }


        @Override
        public void onMoved(RecyclerView recyclerView, ViewHolder viewHolder, int fromPos, ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);

        }

        @Override
        public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
            // 0 is the idle state
            if (actionState != 0) {
                // Enlarges the picked item by 20% and halves its alpha over 200 ms to mark it as
                // held.
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f);
                PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 1f, .5f);

                ObjectAnimator
                        .ofPropertyValuesHolder(viewHolder.itemView, pvhX, pvhY, pvhA)
                        .setDuration(200).start();

            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
            // Reverses the pick-up animation, from scale 1.2 and alpha 0.5 back to 1, over the
            // same 200 ms.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.0f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1.0f);
            PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", .5f, 1f);

            ObjectAnimator animator = ObjectAnimator
                    .ofPropertyValuesHolder(viewHolder.itemView, pvhX, pvhY, pvhA)
                    .setDuration(200);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // exitEditMode runs only after the release animation ends, on the outer view's
                    // adapter, which is the same instance the callback holds.
                    GragRecyclerView.this.adapter.exitEditMode();
                }
            });
            animator.start();

        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
            // Removes the media at the holder's current adapter position.
            adapter.removeMedia(viewHolder.getAdapterPosition());
        }
    }
}
