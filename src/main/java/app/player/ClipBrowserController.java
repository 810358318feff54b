/*
 * Shows an overlay that stays on screen and passes playback progress on to a ClipBrowserCallback.
 * On each onTick the overlay reads position and duration from the callback, clamps them and hands
 * them back to it while its isPlaying returns false. onHidden shows the overlay again for as long
 * as it is attached. Playing-state changes from the player and from setCallback go through
 * applyState, which records them in lastState.
 */
package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.bplus.player.adapter.BackgroundAutoPauseAdapter;
import com.bilibili.bplus.player.adapter.ClipLightBrowserFreeDataNetworkStatePlayerAdapter;

public class ClipBrowserController extends BaseOverlayController
        implements BackgroundAutoPauseAdapter.PlayingStateCallback,
        ClipLightBrowserFreeDataNetworkStatePlayerAdapter.ClipLightBrowserAlertCallback {

    private boolean locked;
    private boolean initialized;

    private ClipBrowserCallback callback;
    /**
     * Starts at -2, so the first state given to applyState differs from it unless that state is
     * itself -2.
     */
    private int lastState = -2;

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        return (ViewGroup) LayoutInflater.from(context)
                .inflate(ClipRes.LayoutIds.bili_app_layout_list_browser_clip_controller_view, parent, false);
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        initViews();
    }

    private void initViews() {
        // onAttached may run many times; only the first call sets initialized.
        if (initialized) {
            return;
        }
        initialized = true;
    }

    @Override
    public void onAlertResult(boolean valid) {
        locked = valid;
    }

    @Override
    public void onHidden() {
        super.onHidden();
        //修正player内部被自动隐藏的逻辑。
        if (isAttached()) {
            showPersistent();
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        hide();
    }

    @Override
    protected void onTick(int msg, long time, boolean fromUser) {
        super.onTick(msg, time, fromUser);
        if (callback != null) {
            updateProgress(callback.getPosition(), callback.getDuration());
        }
    }

    private void updateProgress(int currentPosition, int duration) {
        // Negative positions and durations of zero or less are dropped. Otherwise a position past
        // the end is clamped: 12000 with duration 10000 is sent as 10000.
        if (currentPosition < 0 || duration <= 0) {
            return;
        }

        if (currentPosition > duration) {
            currentPosition = duration;
        }

        if (callback != null) {
            // The callback's isPlaying answers whether the clip has played to its end; position
            // and duration reach the callback until then.
            if (callback.isPlaying()) {
                return;
            }

            callback.updateProgress(currentPosition, duration);
        }
    }

    public void setCallback(ClipBrowserCallback callback) {
        final boolean isTheSame = this.callback == callback;
        this.callback = callback;
        // showPersistent runs on every call. A different callback restarts ticking through
        // resetTicks. Passing the same callback again instead reapplies its current getState.
        showPersistent();
        if (!isTheSame) {
            resetTicks();
        } else {
            applyState(this.callback.getState());
        }
    }

    @Override
    public void onPlayingStateChanged(int state) {
        applyState(state);
    }

    private void applyState(int state) {
        if (locked) {
            lastState = state;
            return;
        }

        if (lastState == state) {
            return;
        }

        lastState = state;
    }


    public interface ClipBrowserCallback {
        void updateProgress(int position, int duration);

        boolean isPlaying();

        int getDuration();

        int getPosition();

        int getState();
    }
}
