/*
 * Drives a one-second countdown on a Handler that is built with this object as its callback, so
 * ticks arrive on that handler's thread. Message 1 carries the remaining milliseconds and triggers
 * onTick. Message 2 marks the countdown as finished. Subclasses supply onTick and the three
 * lifecycle hooks, and set splashBean before use.
 */
package com.mall.ui.home2.view;

import android.os.Handler;
import android.os.Message;

import com.mall.domain.home2.bean.HomeSplashBean;

public abstract class CountdownHandler implements Handler.Callback, CountdownCallback {

    protected Handler handler = new Handler(this);
    protected HomeSplashBean splashBean;
    protected boolean finished = false;

    /**
     * Calls the three hooks back to back, synchronously.
     */
    public void start() {
        onPrepare();
        onShow();
        onDismiss();
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                handler.removeMessages(1);
                // A tick with no payload counts as zero remaining, so the finish message is
                // scheduled next.
                long remain = msg.obj == null ? 0L : (long) msg.obj;
                onTick(remain);
                scheduleTick(remain);
                break;
            case 2:
                finished = true;
                handler.removeMessages(2);
                break;
        }

        return true;
    }

    /**
     * With 2500 ms left, a tick carrying 1500 follows one second later, then one carrying 500, and
     * then the finish message is sent with no delay.
     */
    protected void scheduleTick(long remain) {
        long next = remain - 1000L;
        long time = 0;
        Message message = Message.obtain();
        if (next < 0) {
            message.what = 2;
            message.obj = null;
        } else {
            message.what = 1;
            time = 1000L;
            message.obj = next;
        }

        handler.sendMessageDelayed(message, time);
    }

    /**
     * Drops any pending tick or finish message, which stops the countdown without setting
     * finished.
     */
    protected void cancelTimer() {
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    protected abstract void onTick(long leftTime);

    protected void setSplashBean(HomeSplashBean splashBean2) {
        this.splashBean = splashBean2;
    }
}
