/*
 * Drives the full-screen ad player's overlay, made of a play icon, a mute toggle and a progress
 * bar, all fed from a PlaybackControl callback. initViews runs once on attach and wires clicks on
 * the status layout and the voice icon. Each tick pulls position, duration and play state from the
 * callback to refresh the bar and the icon. When the cached state is 4 and free data does not
 * allow playback, a tap first asks for confirmation in a dialog, and the answer is remembered for
 * later taps.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bilibili.adcommon.widget.AdDownloadDialogV2;

public class AdImaxControlView extends BaseOverlayController implements View.OnClickListener, AdVoiceListener, AdPlayIconListener, AdDismissListener {

    @Nullable
    private PlaybackControl callback;

    private ViewGroup controlView;
    private ImageView playIcon;
    private ImageView voiceIcon;
    private boolean initialized;
    private ProgressBar progressBar;
    private AdDownloadDialogV2 netDialog;

    /**
     * Last play state drawn by updatePlayState, starting at -2 so the first differing state is
     * drawn. The status tap also reads it to decide whether the network prompt is needed.
     */
    private int lastState = -2;
    /**
     * Set by the dialog's confirm button and cleared by its cancel button; while it is true, later
     * taps skip the prompt.
     */
    private boolean userConfirmedNetwork = false;

    private static final int iconVoiceOn = R.drawable.ic_voice_on;
    private static final int iconVoiceClose = R.drawable.ic_voice_close;


    @Override
    protected ViewGroup createView(Context context, ViewGroup container) {
        controlView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.bili_ad_video_imax_full_control_view, container, false);
        return controlView;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        initViews();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        if (!isAttached()) return;
        showPersistent();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        hide();
    }

    private void initViews() {
        if (initialized || controlView == null) return;

        RelativeLayout statusLayout = (RelativeLayout) controlView.findViewById(R.id.status_layout);
        playIcon = (ImageView) controlView.findViewById(R.id.iv_play);
        voiceIcon = (ImageView) controlView.findViewById(R.id.iv_voice);
        progressBar = (ProgressBar) controlView.findViewById(R.id.progress_bar);

        statusLayout.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);

        initialized = true;
        // showPersistent puts the overlay up at once instead of waiting for onHidden.
        showPersistent();
    }

    @Override
    public void onClick(View view) {
        if (callback == null) return;
        int id = view.getId();

        if (id == R.id.iv_voice) {
            // SoundStateManager holds the global sound state; the callback receives its value just
            // after the toggle.
            SoundStateManager.toggleSound();
            callback.setMuted(SoundStateManager.isSoundEnabled());
        } else if (id == R.id.status_layout) {
            if (callback.isPlaying()) {
                if (lastState == 4) {
                    // In cached state 4 the tap goes to togglePlay only if isFreeDataPlayable
                    // allows it or the user already confirmed. Otherwise the 4G dialog is shown
                    // and playback is left as it is.
                    if (AdPlayerParamsFactory.isFreeDataPlayable(view.getContext()) || userConfirmedNetwork) {
                        callback.togglePlay();
                    } else {
                        showNetworkDialog(view.getContext());
                    }
                } else {
                    callback.togglePlay();
                }
            } else {
                callback.pausePlay();
            }
            // The icon is redrawn right away from the callback's new state rather than waiting for
            // the next tick.
            updatePlayState(callback.getPlayState());
        }
    }

    private void showNetworkDialog(Context context) {
        // The dialog is built once and reused, so it keeps the context passed on the first call.
        if (netDialog == null) {
            netDialog = new AdDownloadDialogV2(context);
            netDialog.setAdMessage(context.getString(R.string.ad_netstate_4G));
            netDialog.setPositiveButton(context.getString(R.string.ad_sure), () -> {
                userConfirmedNetwork = true;
                // Consent is recorded before resuming, so later taps in state 4 go straight to
                // togglePlay.
                resumePlayback();
                netDialog.dismiss();
            });
            netDialog.setNegativeButton(context.getString(R.string.ad_cancel), () -> {
                userConfirmedNetwork = false;
                netDialog.dismiss();
            });
        }

        // Prevents a second show when the user taps again while the dialog is already open.
        if (!netDialog.isShowing()) {
            netDialog.show();
        }
    }

    public void setCallback(PlaybackControl callback) {
        boolean unchanged = this.callback == callback;
        this.callback = callback;
        if (!unchanged) resetTicks();
    }

    @Override
    protected void onTick(int what, long time, boolean check) {
        super.onTick(what, time, check);
        if (callback != null) {
            updateProgress(callback.getCurrentPosition(), callback.getDuration());
            updatePlayState(callback.getPlayState());
            if (!callback.isSeekable()) {
                callback.seekTo(callback.getCurrentPosition(), callback.getDuration());
            } else {
                progressBar.setProgress(callback.getDuration());
            }
        }
    }

    private void updateProgress(int current, int duration) {
        // Negative positions and non-positive durations are ignored. A position past the end is
        // clamped: current 12000 with duration 10000 draws a full bar of 10000.
        if (current < 0 || duration <= 0) return;
        if (current > duration) current = duration;

        if (progressBar != null) {
            progressBar.setMax(duration);
            progressBar.setProgress(current);
        }
    }

    private void updatePlayState(int state) {
        // Repeated ticks with the same state do nothing. States 3 and 5 hide the play icon and
        // state 4 shows it; any other state leaves the icon as it is but still reveals the
        // progress bar and updates lastState.
        if (lastState == state) return;

        if (state == 3) {
            playIcon.setVisibility(View.GONE);
        } else if (state == 4) {
            playIcon.setVisibility(View.VISIBLE);
        } else if (state == 5) {
            playIcon.setVisibility(View.GONE);
        }

        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        lastState = state;
    }

    public void setVoiceIcon(boolean muted) {
        if (voiceIcon != null) {
            if (muted) {
                voiceIcon.setImageResource(iconVoiceClose);
            } else {
                voiceIcon.setImageResource(iconVoiceOn);
            }
        }
    }

    @Override
    public void setPlayIconVisible(boolean visible) {
        if (playIcon != null) {
            playIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setVoiceState(boolean muted) {
        setVoiceIcon(muted);
    }

    @Override
    public void onDismiss() {
        // Closes any open network dialog and then asks the callback to resume, whether or not the
        // user answered the dialog.
        if (netDialog != null && netDialog.isShowing()) {
            netDialog.dismiss();
        }
        if (callback != null) callback.resumePlay();
    }

    public void resumePlayback() {
        if (callback != null) callback.resumePlay();
    }

    /**
     * 播放控制回调接口
     */
    public interface PlaybackControl {
        boolean isPlaying();
        boolean isSeekable();
        int getPlayState();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int position, int duration);
        void pausePlay();
        void resumePlay();
        void togglePlay();
        void setMuted(boolean muted);
    }
}
