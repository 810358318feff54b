/*
 * Cycles notices through a two-view ViewSwitcher. The adapter supplies the item layout, the count
 * and the binding, and showNextNotice binds the hidden view to the next position and animates it
 * in. startLoop posts a delayed message to SwitcherHandler, which shows the next notice and posts
 * again, so the loop repeats every loopTime ms until stopLoop, detachment or an empty adapter
 * stops it.
 */
package com.bilibili.biligame.ui.gamedetail.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import app.player.AppResources6;

import java.lang.ref.WeakReference;

public class NoticeViewSwitcher extends ViewSwitcher {

    public static abstract class NoticeViewAdapter {

        @LayoutRes
        public abstract int getLayoutResId();

        public abstract int getCount();

        public abstract void bindView(@NonNull View view, int position);
    }

    private NoticeViewAdapter adapter;

    private int index;
    private SwitcherHandler handler;
    private int loopTime = 4000;


    public NoticeViewSwitcher(Context context) {
        super(context);
        init();
    }

    public NoticeViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        handler = new SwitcherHandler(this);
        setInAnimation(getContext(), AppResources6.AnimRes.translate_in_notice);
        setOutAnimation(getContext(), AppResources6.AnimRes.translate_out_notice);
    }

    public void setAdapter(NoticeViewAdapter adapter) {
        this.adapter = adapter;
        if (this.adapter != null) {
            // ViewSwitcher.setFactory creates both child views immediately, so this must be called
            // before any notice is shown, and only once.
            setFactory(() -> LayoutInflater.from(getContext()).inflate(this.adapter.getLayoutResId(), NoticeViewSwitcher.this, false));
        }
    }

    public void showNextNotice() {
        if (adapter == null || adapter.getCount() == 0) {
            stopLoop();
            return;
        }

        View nextView = getNextView();
        index++;
        // The index grows without limit and is reduced modulo the count. With 3 items, index 1, 2,
        // 3, 4 binds positions 1, 2, 0, 1.
        int nextIndex = index % adapter.getCount();
        adapter.bindView(nextView, nextIndex);
        showNext();
    }

    /**
     * Rebinds position 0 into the visible view without stopping the loop.
     */
    public void resetNotice() {
        index = 0;
        View currentView = getCurrentView();
        if (currentView != null && adapter != null) {
            adapter.bindView(currentView, 0);
        }
    }

    /**
     * Pending messages are removed first, so repeated calls never stack. A loop with 0 or 1 item
     * does not start.
     */
    public void startLoop() {
        handler.removeMessages(0);
        if (adapter == null || adapter.getCount() <= 1){
            return;
        }
        handler.sendEmptyMessageDelayed(0, loopTime);
    }

    public void setLoopTime(int loopTime) {
        this.loopTime = loopTime;
    }

    public void stopLoop() {
        handler.removeMessages(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoop();
    }

    private static class SwitcherHandler extends Handler {

        /**
         * A weak reference, so a pending delayed message does not keep the view alive.
         */
        private WeakReference<NoticeViewSwitcher> switcherRef;

        public SwitcherHandler(NoticeViewSwitcher switcher) {
            switcherRef = new WeakReference<>(switcher);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NoticeViewSwitcher switcher = switcherRef.get();
            switcher.showNextNotice();
            switcher.startLoop();
        }
    }
}
