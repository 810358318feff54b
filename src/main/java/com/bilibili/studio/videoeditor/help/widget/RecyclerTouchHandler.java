/*
 * Turns raw touches on a RecyclerView into item taps and long presses. Each intercepted event goes
 * through a GestureDetector whose callbacks hit-test the list with findChildViewUnder and pass the
 * child and its adapter position to the ItemEventListener.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchHandler implements RecyclerView.OnItemTouchListener {
    GestureDetector gestureDetector;
    private ItemEventListener itemEventListener;
    public RecyclerTouchHandler(Context context, final RecyclerView recyclerView,ItemEventListener itemEventListener){
        this.itemEventListener = itemEventListener;
        this.gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());

                boolean eventConsumed = false;

                if (view != null && RecyclerTouchHandler.this.itemEventListener != null) {
                    // The adapter position can be RecyclerView.NO_POSITION when the child is being
                    // removed or is not yet bound.
                    RecyclerTouchHandler.this.itemEventListener.onItemTap(e, view, recyclerView.getChildAdapterPosition(view));
                    eventConsumed = true;
                }

                // Returning false when no child or listener is hit lets the detector report the
                // tap as unhandled.
                return eventConsumed;
            }

            @Override
            public void onLongPress(MotionEvent e) {

                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());


                // Long presses report no result, so they never cause interception by themselves.
                if(view != null && RecyclerTouchHandler.this.itemEventListener != null){
                    RecyclerTouchHandler.this.itemEventListener.onItemLongPress(view, recyclerView.getChildAdapterPosition(view));
                }

            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector is fed every event, but one is intercepted only when it lands on a
        // child while a listener is set.
        View view = rv.findChildViewUnder(e.getX(), e.getY());
        boolean handled = gestureDetector.onTouchEvent(e);
        // With SimpleOnGestureListener, onDown returns false, so in practice this is true on the
        // up event of a single tap, which then stops reaching the child.
        return view != null && itemEventListener != null && handled;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
    public interface ItemEventListener{
        void onItemTap(MotionEvent e,View v,int position);
        void onItemLongPress(View v,int position);
    }
}
