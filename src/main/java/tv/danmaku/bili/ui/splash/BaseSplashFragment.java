/*
 * Base for splash screens. After the view is created it runs the SplashViewContract setup steps in
 * a fixed order, reports the show and, for some splash kinds, starts a background preload. It then
 * runs a countdown on a Handler: what 1 is a tick carrying the remaining millis, and what 2 means
 * time is up and dismisses through the activity when it is a SplashHost. finishSplash and
 * launchIntent both cancel pending messages before handing off, so no later tick or time-up fires
 * after the host reacts. setSplash must be called before the view is created, since onViewCreated
 * reads splash.
 */
package tv.danmaku.bili.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.PerfTracer;

import com.bilibili.lib.ui.BaseFragment;

import tv.danmaku.bili.AppResources;

public abstract class BaseSplashFragment extends BaseFragment
        implements Handler.Callback, SplashViewContract {

    /**
     * Handler(this) binds to the creating thread's looper and routes every message to
     * handleMessage below.
     */
    private Handler handler = new Handler(this);
    protected long startTime;
    protected Splash splash;
    protected boolean timeUp = false; //展示时间结束

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes2.bili_app_fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Order matters for subclasses: setupCountDown builds the skip text that each later
        // updateCountdown tick needs.
        bindImage();
        setupLogo();
        bindLabel();
        setupCountDown();
        setupClickListener();

        //开屏上报
        SplashNavigator.reportAdShow(splash);

        preloadSplash();

        // Set after setup, so elapsedMillis and elapsedSeconds measure from the start of the
        // countdown.
        startTime = SystemClock.elapsedRealtime();
        // Example: duration 5 shows 5, then ticks show 4, 3, 2 and 1 a second apart, and time up
        // follows a second after the 1 tick, about 5 s in. Duration 0 or less ends at once.
        handler.post( () -> {
            // Posted rather than run inline, so the countdown starts only after onViewCreated has
            // returned.
            scheduleCountdown( splash.duration * 1000L );
        });
    }

    /**
     * BD 开屏或生日开屏时，在后台预加载。
     */
    private void preloadSplash() {
        if (splash.isBDSplash() || splash.isBirthSplash()) {
            bolts.Task.callInBackground(()->{
                SplashFragments.preload(getApplicationContext(), splash);
                return null;
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending ticks and time-up, so no callback touches the destroyed view or dismisses
        // the splash afterwards.
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // tick
                handler.removeMessages(1);
                // A tick with no obj counts as 0 ms left, which makes scheduleCountdown send time
                // up at once.
                long countInMillis = msg.obj == null ? 0L : (Long)msg.obj;
                updateCountdown(countInMillis);
                scheduleCountdown(countInMillis);
                break;

            case 2: // time up
                timeUp = true;
                handler.removeMessages(2);
                // Real shown time is recorded here on time up; a skip tap in
                // CountDownSplashFragment records it instead.
                PerfTracer.recordDuration("SplashRealDuration", elapsedMillis());

                finishSplash((Splash) null);
                break;
        }

        return true;
    }

    protected void scheduleCountdown(long countInMillis) {
        final long nextTickInMillis = countInMillis - 1000L;
        Message message = Message.obtain();
        long delay = 0;
        // At 1000 ms or less left, time up is sent after the remaining time instead of another tick.
        if (nextTickInMillis <= 0L) { // time up
            message.what = 2;
            message.obj = null;
            delay = Math.max(countInMillis, 0L);
        } else { // tick
            message.what = 1;
            message.obj = nextTickInMillis;
            delay = 1000L;
        }
        handler.sendMessageDelayed(message, delay);
    }

    protected void finishSplash(@Nullable Splash gotoClicked) {
        // 取消事件
        handler.removeMessages(1);
        handler.removeMessages(2);

        FragmentActivity activity = getActivity();
        // The host callback is skipped when the fragment is detached or the activity is not a
        // SplashHost, but pending messages are still cleared.
        if (activity != null && activity instanceof SplashHost) {
            SplashHost host = (SplashHost) activity;
            host.onSplashDismissed(gotoClicked);
        }
    }

    protected boolean launchIntent(@NonNull Intent intent) {
        // 取消事件
        handler.removeMessages(1);
        handler.removeMessages(2);

        boolean handled = false;
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof SplashHost) {
            SplashHost host = (SplashHost) activity;
            handled = host.onSplashIntent(intent);
        }
        // False when no SplashHost is attached, which callers treat as a failed launch.
        return handled;
    }

    /**
     * 获取开屏播放的第几秒，返回小数的秒数，而不是一个整数
     *
     * @return 开屏播放到第几秒
     */
    protected float elapsedSeconds() {
        // Float division keeps the fraction: 2500 ms elapsed gives 2.5 seconds.
        return ((float)(SystemClock.elapsedRealtime() - startTime))  / 1000;
    }

    protected long elapsedMillis() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    public void setSplash(Splash splash) {
        this.splash = splash;
    }

    protected abstract void updateCountdown(long countInMillis);
}
