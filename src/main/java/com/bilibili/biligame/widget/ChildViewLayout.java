/*
 * Builds a parent ViewGroup's children from an adapter-like contract instead of a RecyclerView.
 * layoutChildren clears the parent and, for each position, creates a child holder from the item
 * type, adds its view and binds it. Subclasses supply count, types, creation and binding. relayout
 * repeats the pass on the remembered parent.
 */
package com.bilibili.biligame.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class ChildViewLayout {

    private ViewGroup parentView;

    /**
     * Reuses the parent stored by layoutChildren, so calling this first throws
     * IllegalStateException because parentView is still null.
     */
    protected void relayout() {
        layoutChildren(parentView);
    }

    void layoutChildren(ViewGroup parent) {
        if (parent == null) {
            throw new IllegalStateException("parent view can not be null!");
        }
        parentView = parent;
        parentView.removeAllViews();
        int type;
        ChildViewHolder childHolder;
        // getItemCount is read on every iteration, and positions whose createView returns null are
        // skipped and get no bindView call.
        for (int i = 0; i < getItemCount(); i++) {
            type = getItemType(i);
            childHolder = createView(parentView, type);
            if (childHolder != null) {
                parentView.addView(childHolder.view);
                bindView(childHolder, i);
            }
        }
        parentView.requestLayout();
    }

    public abstract int getItemCount();

    public abstract int getItemType(int position);

    public abstract ChildViewHolder createView(ViewGroup parent, int type);

    public abstract void bindView(ChildViewHolder holder, int position);



    public static class ChildViewHolder {

        public View view;

        public ChildViewHolder(View view, ChildViewLayout layout) {
            this.view = view;
        }

    }

}
