package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bilibili.bplus.player.adapter.BackgroundAutoPauseAdapter;
import com.bilibili.bplus.player.adapter.ClipDetailFreeDataNetworkStatePlayerAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Drives a landscape playback overlay with back, play/pause/replay and expand buttons, a seek bar
 * and mm:ss time labels, all bound once by initViews after onAttached. Each onTick copies position
 * and duration from the ClipControllerCallback into the seek bar and labels, then resyncs the
 * state button through applyState. It then reports progress back unless the clip is finished.
 * While playing, the status layout hides 5000 ms after it is shown, through hideRunnable posted on
 * rootView; touching the seek bar cancels that timer and releasing it restarts it. A true
 * onAlertResult locks the overlay, so state changes are only recorded and the status layout stays
 * hidden.
 */
public class ClipDetailController extends BaseOverlayController
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        BackgroundAutoPauseAdapter.PlayingStateCallback,
        ClipDetailFreeDataNetworkStatePlayerAdapter.ClipDetailAlertCallback {

    private static final int ICON_PLAY = ClipRes.DrawableIds.ic_clip_video_play;
    private static final int ICON_PAUSE = ClipRes.DrawableIds.ic_clip_video_pause;
    private static final int ICON_REPLAY = ClipRes.DrawableIds.ic_clip_video_replay;

    @Nullable
    private ViewGroup rootView;

    @Nullable
    private RelativeLayout statusLayout;

    @Nullable
    private ImageView backButton;

    @Nullable
    private ImageView statueButton;

    @Nullable
    private TextView currentTimeText;

    @Nullable
    private TextView totalTimeText;

    @Nullable
    private SeekBar seekBar;

    @Nullable
    private ImageView expandButton;

    @Nullable
    private ClipControllerCallback callback;

    private boolean viewsBound;
    /**
     * Holds -2 before any state is applied, so the first unlocked applyState with a callback set
     * sees a change and redraws.
     */
    private int lastState = -2;
    @Nullable
    private SimpleDateFormat timeFormat;

    private boolean locked;

    /**
     * Hides the status layout only while the clip is playing, so a paused or finished clip keeps
     * its controls on screen.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (callback != null && callback.isPlaying()) {
                hideStatus();
            }
        }
    };

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        rootView = (ViewGroup) LayoutInflater.from(context)
                                             .inflate(ClipRes.LayoutIds.bili_app_layout_list_clip_controller_view_landscape,
                                                     parent,
                                                     false);
        return rootView;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        initViews();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        //修正player内部被自动隐藏的逻辑。
        if (isAttached()) {
            showPersistent();
        }
    }

    private void initViews() {
        // rootView comes from createView. Without it nothing is bound and viewsBound stays false,
        // so a later attach can try again.
        if (viewsBound || rootView == null) {
            return;
        }

        statusLayout = (RelativeLayout) rootView.findViewById(ClipRes.ViewIds.status_layout);
        backButton = (ImageView) rootView.findViewById(ClipRes.ViewIds.back);
        currentTimeText = (TextView) rootView.findViewById(ClipRes.ViewIds.current_time);
        statueButton = (ImageView) rootView.findViewById(ClipRes.ViewIds.statue_button);
        totalTimeText = (TextView) rootView.findViewById(ClipRes.ViewIds.total_time);
        seekBar = (SeekBar) rootView.findViewById(ClipRes.ViewIds.seekbar);
        expandButton = (ImageView) rootView.findViewById(ClipRes.ViewIds.expand);

        // Fixing the zone to GMT formats a millisecond count as elapsed time: 65000 gives 01:05.
        // mm counts only minutes within the hour, so 3600000 gives 00:00.
        timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        viewsBound = true;
        expandButton.setOnClickListener(this);
        statueButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // The first auto-hide is queued at bind time. hideRunnable checks isPlaying only when it
        // fires.
        rootView.postDelayed(hideRunnable, 5000L);
        // Tapping the background toggles the status layout. Showing it goes through showStatus, so
        // the replay icon and the auto-hide timer follow isFinished.
        rootView.setOnClickListener(v -> {
            if (callback == null || statusLayout == null) {
                return;
            }

            if (statusLayout.getVisibility() == View.VISIBLE) {
                statusLayout.setVisibility(View.INVISIBLE);
            } else {
                showStatus(callback.isFinished());
            }
        });
        // Posted rather than called, so resetProgress runs on a later pass of the main thread's
        // queue instead of inside onAttached.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                resetProgress();
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (rootView != null) {
            // Cancels the pending auto-hide so the controls stay up while the user drags.
            rootView.removeCallbacks(hideRunnable);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (currentTimeText != null) {
            // updateProgress sets the seek bar's max to the duration, so progress is in
            // milliseconds and the label follows the thumb directly.
            currentTimeText.setText(formatTime(seekBar.getProgress()));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (statusLayout == null || rootView == null || callback == null) {
            return;
        }

        // The timer restarts only if the layout is still showing and the clip is playing. The seek
        // is then sent in milliseconds.
        if (statusLayout.getVisibility() == View.VISIBLE && callback.isPlaying()) {
            rootView.postDelayed(hideRunnable, 5000L);
        }
        callback.seekTo(seekBar.getProgress());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (callback == null) {
            return;
        }

        if (id == ClipRes.ViewIds.back) {
            callback.onBackClick();
        } else if (id == ClipRes.ViewIds.statue_button) {
            // Reads the player's live state rather than lastState. Storing it in lastState means a
            // later applyState with the same value will not redraw.
            lastState = callback.getPlayerState();
            if (statueButton == null) {
                return;
            }

            // State 3 pauses and shows the play icon. States 4 and 0 play and show the pause icon.
            // State 5 replays, shows the pause icon and hides the status layout. Any other state
            // changes nothing.
            if (lastState == 3) {
                callback.pause();
                statueButton.setImageResource(ICON_PLAY);
            } else if (lastState == 4 || lastState == 0) {
                callback.play();
                statueButton.setImageResource(ICON_PAUSE);
            } else if (lastState == 5) {
                callback.replay();
                statueButton.setImageResource(ICON_PAUSE);
                hideStatus();
            }
        } else if (ClipRes.ViewIds.expand == id) {
            callback.onBackClick();
        }
    }

    private void showStatus(boolean finished) {
        if (statusLayout == null || statueButton == null || rootView == null || callback == null) {
            return;
        }

        statusLayout.setVisibility(View.VISIBLE);
        statusLayout.removeCallbacks(hideRunnable);
        // A finished clip gets the replay icon and no timer, so the layout stays until tapped. A
        // playing clip gets the 5000 ms auto-hide.
        if (finished) {
            statueButton.setImageResource(ICON_REPLAY);
        } else {
            if (callback.isPlaying()) {
                rootView.postDelayed(hideRunnable, 5000L);
            }
        }
    }

    public void hideStatus() {
        if (statusLayout == null) {
            return;
        }

        statusLayout.setVisibility(View.INVISIBLE);
    }

    public void resetProgress() {
        if (seekBar == null || currentTimeText == null) {
            return;
        }

        seekBar.setProgress(0);
        currentTimeText.setText(formatTime(0));
        showPersistent();
    }

    public void updateStatueButton(int state) {
        if (statueButton == null) {
            return;
        }

        // The icon reflects the state rather than the next action: 3 shows pause, 4 or 0 show
        // play, 5 shows replay, and other values leave it unchanged.
        if (state == 3) {
            statueButton.setImageResource(ICON_PAUSE);
        } else if (state == 4 || state == 0) {
            statueButton.setImageResource(ICON_PLAY);
        } else if (state == 5) {
            statueButton.setImageResource(ICON_REPLAY);
        }
    }

    @Override
    public void onAlertResult(boolean valid) {
        // A true result locks state handling. The status layout is hidden whatever the result.
        locked = valid;
        hideStatus();
    }

    @Override
    protected void onTick(int msg, long time, boolean fromUser) {
        super.onTick(msg, time, fromUser);
        if (callback != null) {
            // Progress is drawn first, then the state is synced. Progress is passed back to the
            // callback only while isFinished is false.
            updateProgress(callback.getCurrentPosition(), callback.getDuration());
            syncState();

            if (callback != null && !callback.isFinished()) {
                callback.updateProgress(callback.getCurrentPosition(), callback.getDuration());
            }
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        if (rootView != null) {
            rootView.removeCallbacks(hideRunnable);
            hide();
        }
    }

    private void syncState() {
        if (callback == null) {
            return;
        }

        applyState(callback.getPlayerState());
    }

    private void updateProgress(int currentPosition, int duration) {
        // Uses the same clamp as the other controllers: position 9000 with duration 8000 fills the
        // bar and shows 00:08 in both labels.
        if (currentPosition < 0 || duration <= 0) {
            return;
        }

        if (currentPosition > duration) {
            currentPosition = duration;
        }

        if (seekBar == null || currentTimeText == null || totalTimeText == null) {
            return;
        }

        // Max is set before progress because SeekBar clamps progress to the current max; otherwise
        // a longer clip's position could be cut short.
        seekBar.setMax(duration);
        seekBar.setProgress(currentPosition);
        currentTimeText.setText(formatTime(currentPosition));
        totalTimeText.setText(formatTime(duration));
    }

    public void setCallback(ClipControllerCallback callback) {
        final boolean isTheSame = this.callback == callback;
        this.callback = callback;
        if (!isTheSame) {
            resetTicks();
        }
        applyState(this.callback.getPlayerState());
    }

    @Override
    public void onPlayingStateChanged(int state) {
        applyState(state);
    }

    private String formatTime(long timeMs) {
        if (timeFormat == null) {
            return "";
        }

        // Rounds to the nearest whole second before formatting: 65499 ms becomes 65000 (01:05) and
        // 65500 becomes 66000 (01:06).
        long time = (long) Math.round(timeMs / 1000.0) * 1000;
        return timeFormat.format(time);
    }

    private void applyState(int state) {
        // While locked only lastState changes. Once unlocked, a state equal to the stored one will
        // not redraw the button or status.
        if (locked) {
            lastState = state;
            hideStatus();
            return;
        }

        // Nothing is redrawn when the state is unchanged or no callback is set, and lastState is
        // left as it was.
        if (lastState == state || callback == null) {
            return;
        }

        updateStatueButton(state);
        // State 5 counts as finished: the replay icon shows and no auto-hide is queued.
        showStatus(state == 5);

        lastState = state;
    }

    public interface ClipControllerCallback {
        void seekTo(int progress);

        void updateProgress(int position, int duration);

        boolean isPlaying();

        boolean isFinished();

        void onBackClick();

        int getCurrentPosition();

        int getDuration();

        void replay();

        void pause();

        void play();

        int getPlayerState();
    }

}
