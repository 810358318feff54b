package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * The portrait controls of the clip page: play/pause (replay once the clip has ended; state 3 is
 * playing), a seek bar and a button to go full screen.
 */
public class ClipDetailControllerLayer extends BaseOverlayController implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    @Nullable
    private ClipDetailControllerCallback callback;
    @Nullable
    private ImageView playButton;
    @Nullable
    private SeekBar seekBar;

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(ClipRes.LayoutIds.bili_app_layout_clip_detail_controller_view, parent, false);
        playButton = rootView.findViewById(ClipRes.ViewIds.play_pause_toggle);
        seekBar = rootView.findViewById(ClipRes.ViewIds.seekbar);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        rootView.findViewById(ClipRes.ViewIds.full_screen).setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onTick(int times, long delay, boolean isReset) {
        super.onTick(times, delay, isReset);
        if (callback != null && seekBar != null) {
            seekBar.setMax(callback.getDuration());
            seekBar.setProgress(callback.getCurrentPosition());
            updatePlayButton();
        }
    }

    private void updatePlayButton() {
        if (callback != null && playButton != null) {
            playButton.setImageResource(callback.isPlayingComplete() ? ClipRes.DrawableIds.ic_clip_video_replay
                    : callback.getState() == 3 ? ClipRes.DrawableIds.ic_clip_video_pause : ClipRes.DrawableIds.ic_clip_video_play);
        }
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v == playButton) {
            if (callback.isPlayingComplete()) {
                callback.onReplay();
            } else {
                callback.onTogglePlay();
            }
            updatePlayButton();
        } else {
            callback.onEnterFullscreen();
        }
    }

    /**
     * Playback has started again: the button shows pause.
     */
    public void onPlayClicked() {
        if (playButton != null) {
            playButton.setImageResource(ClipRes.DrawableIds.ic_clip_video_pause);
        }
    }

    public void hideController() {
        hide();
    }

    public void setCallback(ClipDetailControllerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (callback != null) {
            callback.onSeekStop(seekBar.getProgress(), seekBar.getMax());
        }
    }

    public interface ClipDetailControllerCallback {
        boolean isPlayingComplete();

        int getDuration();

        int getCurrentPosition();

        void onReplay();

        void onTogglePlay();

        void onSeekStop(int progress, int max);

        void onResume();

        void onEnterFullscreen();

        boolean canResume();

        int getState();

        boolean isPlayNext();
    }
}
