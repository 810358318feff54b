/*
 * A RecyclerView that attaches its own ItemTouchHelper whenever it is given a DraggableAdapter.
 * setAdapter builds a DragCallback around the adapter and passes the helper into the adapter's
 * drag-end listener. The callback then animates items while they are held, forwards moves and
 * swipes to the adapter, and calls the adapter once the release animation ends. Other adapters get
 * no touch handling.
 */
package com.bilibili.bplus.painting.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import app.player.DraggableAdapter;
import app.player.ItemTouchHelper;

public class GragRecyclerView extends RecyclerView {

    /**
     * Set only by setAdapter when the adapter is a DraggableAdapter; the drag-end listener reads
     * it when it fires.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Read by DragCallback.d after the release animation, so it must be the same adapter the
     * callback wraps.
     */
    private DraggableAdapter adapter;

    public GragRecyclerView(Context context) {
        this(context, null);
    }

    public GragRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GragRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * super.setAdapter runs first, for every adapter. With a non-draggable adapter, both fields
     * keep whatever an earlier draggable adapter set.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DraggableAdapter) {
            this.adapter = (DraggableAdapter) adapter;
            DragCallback callback = new DragCallback((DraggableAdapter) adapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.a(this);
            ((DraggableAdapter) adapter).setDragEndListener(new DraggableAdapter.DragEndListener() {
                @Override
                public void onItemDrag(DraggableAdapter.DraggableViewHolder holder, int count) {
                    itemTouchHelper.b(holder);
                }
            });

        }
    }

    /**
     * Wraps the adapter given to setAdapter; its move and swipe overrides call that adapter
     * directly.
     */
    class DragCallback extends ItemTouchHelper.ItemTouchHelperCallback {

        private DraggableAdapter adapter;

        public DragCallback(DraggableAdapter adapter) {
            this.adapter = adapter;
        }


        @Override
        public void a(RecyclerView recyclerView, RecyclerView.ViewHolder from,
                      int fromPos, RecyclerView.ViewHolder to, int toPos, int x, int y) {
            super.a(recyclerView, from, fromPos, to, toPos, x, y);
        }

        @Override
        public boolean b() {
            return false;
        }

        /**
         * Only a non-zero actionState starts the animation; 0 does nothing. The 1.2 scale and 0.5
         * alpha reached here are the start values that d reverses from.
         */
        @Override
        public void b(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Scale up and fade the item once it is picked up
            if (actionState != 0) {
                {
                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f);
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f);
                    PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f);
                    ObjectAnimator.ofPropertyValuesHolder(viewHolder.itemView, pvhX, pvhY, pvhA)
                            .setDuration(200).start();
                }
            }
        }

        /**
         * Restores scale and alpha over 200 ms, starting from the values b reaches. It calls
         * adapter.c() only after the animation ends, so that call comes once the item is back at
         * full size and opacity.
         */
        @Override
        public void d(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            {
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1.0f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1.0f);
                PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 0.5f, 1.0f);
                ObjectAnimator viewHolderAnimator =
                        ObjectAnimator.ofPropertyValuesHolder(viewHolder.itemView, pvhX, pvhY, pvhA)
                                .setDuration(200);
                viewHolderAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Uses the outer view's adapter field rather than the callback's own;
                        // setAdapter sets both to the same object.
                        GragRecyclerView.this.adapter.c();
                    }
                });
                viewHolderAnimator.start();

            }
        }

        @Override
        public boolean c() {
            return true;
        }

        /**
         * Swipe flags are 0, and the chosen drag flags are passed with them to b.
         */
        @Override
        public int a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags;
            // all four drag directions in a grid, up and down otherwise
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = 15;
            } else {
                dragFlags = 3;
            }
            int swipeFlags = 0;
            return b(dragFlags, swipeFlags);
        }

        /**
         * Passes h() of the source and the target to adapter.e and always returns true.
         */
        @Override
        public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                         RecyclerView.ViewHolder target) {
            adapter.e(source.h(), target.h());
            return true;
        }

        /**
         * Passes h() of the holder to adapter.c; direction is not used.
         */
        @Override
        public void a(RecyclerView.ViewHolder viewHolder, int direction) {
            adapter.c(viewHolder.h());
        }
    }
}
