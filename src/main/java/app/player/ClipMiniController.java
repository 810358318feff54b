package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Runs a compact list overlay with a state button, a progress bar, a total-time label and a mute
 * icon tied to SoundStateManager. Each onTick copies position and duration from the
 * ClipMiniCallback into the progress bar. While playing, it hides the state button and text and
 * shows the bar instead of the time label. Outside callers use showControls, hideControls and
 * showLoading to switch layouts; showControls(true) shows a replay layout with the full duration.
 * The mute icon appears each time the overlay is shown and hides itself after 3000 ms, unless
 * forceHidden keeps it invisible.
 */
public class ClipMiniController extends BaseOverlayController
        implements View.OnClickListener {

    @Nullable
    private ViewGroup rootView;

    @Nullable
    private ImageView statueButton;

    @Nullable
    private TextView statueText;

    @Nullable
    private ProgressBar progressBar;
    @Nullable
    private TextView totalTimeText;

    @Nullable
    private ImageView muteIcon;

    @Nullable
    private ClipMiniCallback callback;

    private boolean initialized;
    @Nullable
    private SimpleDateFormat timeFormat;

    private boolean forceHidden = false;
    /**
     * Bound to the main looper, so hideRunnable always runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // isShown also requires every ancestor to be visible, so onHideComplete fires only
            // when the icon was really on screen.
            if (muteIcon != null && muteIcon.isShown()) {
                muteIcon.setVisibility(View.INVISIBLE);
                onHideComplete();
            }
        }
    };

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        rootView = (ViewGroup) LayoutInflater.from(context)
                                             .inflate(ClipRes.LayoutIds.bili_app_layout_list_clip_controller_view2,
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

        // The mute icon is hidden on every onHidden, whether or not the overlay was shown again
        // above.
        if (muteIcon != null) {
            muteIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        hide();
    }

    @Override
    public void onShown() {
        super.onShown();
        scheduleHide();
    }

    private void scheduleHide(){
        // forceHidden takes precedence: the icon is made invisible and no timer is queued.
        if (forceHidden && muteIcon != null) {
            muteIcon.setVisibility(View.INVISIBLE);
            return;
        }

        if (muteIcon != null && !muteIcon.isShown()) {
            muteIcon.setVisibility(View.VISIBLE);
        }

        // Removing before posting keeps a single pending hide, so repeated onShown calls restart
        // the 3000 ms countdown instead of stacking.
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 3000);
        }
    }

    /**
     * Empty hook, run after hideRunnable hides the mute icon; subclasses may override it.
     */
    protected void onHideComplete() {

    }

    @Override
    protected void onHideView(ViewGroup rootView) {

    }

    public void setForceHidden(boolean forceHidden) {
        this.forceHidden = forceHidden;
        // Clearing the flag does not show the icon again; that waits for the next scheduleHide.
        if (muteIcon != null && forceHidden) {
            muteIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
        if (initialized || rootView == null) {
            return;
        }

        statueButton = (ImageView) rootView.findViewById(ClipRes.ViewIds.statue_button);
        statueText = (TextView) rootView.findViewById(ClipRes.ViewIds.statue_text);
        progressBar = (ProgressBar) rootView.findViewById(ClipRes.ViewIds.pb);
        totalTimeText = (TextView) rootView.findViewById(ClipRes.ViewIds.total_time_tv);
        muteIcon = (ImageView) rootView.findViewById(ClipRes.ViewIds.mute_icon);

        // The image is set from SoundStateManager once at bind time. This class's onClick only
        // toggles the manager and leaves the image to later setMuted calls.
        setMuted(SoundStateManager.isSoundEnabled());
        muteIcon.setOnClickListener(this);

        // GMT makes a millisecond count format as elapsed mm:ss. No locale is given, so the
        // default locale's digits are used.
        timeFormat = new SimpleDateFormat("mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        initialized = true;
        statueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onStatueClick();
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRootClick();
                }
            }
        });
    }

    public void setMuted(boolean isMuted) {
        if (muteIcon != null) {
            if (isMuted == true) {
                muteIcon.setImageResource(ClipRes.DrawableIds.ic_vol_mute);
            } else {
                muteIcon.setImageResource(ClipRes.DrawableIds.ic_vol_normal);
            }
        }
    }

    public void showControls(boolean showReplay) {
        if (rootView == null || statueButton == null
                || statueText == null || progressBar == null
                || totalTimeText == null || callback == null) {
            return;
        }

        rootView.setBackgroundResource(ClipRes.DrawableIds.shape_toolbar_gradient_shadow_reverse);

        statueButton.setVisibility(View.VISIBLE);
        // The replay layout hides the bar but sets its progress to the duration, and shows the
        // total time: a 42000 ms clip shows 00:42.
        if (showReplay) {
            statueButton.setImageResource(ClipRes.DrawableIds.ic_clip_video_replay);
            statueText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(callback.getDuration());
            totalTimeText.setVisibility(View.VISIBLE);
            totalTimeText.setText(formatTime(callback.getDuration()));
        }

        // showControls(true) sets forceHidden, keeping the mute icon hidden in the replay layout;
        // showControls(false) clears it.
        setForceHidden(showReplay);
    }

    public void hideControls() {
        if (rootView == null || statueButton == null || statueText == null) {
            return;
        }

        // Resource 0 removes the background drawable.
        rootView.setBackgroundResource(0);
        statueButton.setVisibility(View.GONE);
        statueText.setVisibility(View.GONE);
    }

    public void showLoading() {
        if (progressBar == null || totalTimeText == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        showPersistent();
        totalTimeText.setVisibility(View.GONE);
    }

    @Override
    protected void onTick(int msg, long time, boolean fromUser) {
        super.onTick(msg, time, fromUser);
        if (callback != null) {
            updateProgress(callback.getPosition(), callback.getDuration());
            // -1 makes updateStatueIcon derive the level from isPlaying.
            updateStatueIcon(-1);
        }
    }

    private void updateProgress(int currentPosition, int duration) {
        if (currentPosition < 0 || duration <= 0) {
            return;
        }

        if (currentPosition > duration) {
            currentPosition = duration;
        }

        if (progressBar != null) {
            progressBar.setMax(duration);
            progressBar.setProgress(currentPosition);
        }
    }

    public void setCallback(ClipMiniCallback callback) {
        final boolean isTheSame = this.callback == callback;
        this.callback = callback;
        if (!isTheSame) {
            resetTicks();
        }
    }

    private String formatTime(long timeMs) {
        if (timeFormat == null) {
            return "";
        }
        long time = (long) Math.round(timeMs / 1000.0) * 1000;
        return timeFormat.format(time);
    }


    private void updateStatueIcon(int state) {
        if (callback == null) {
            return;
        }

        // -1 means: derive the level from the current playing state
        if (state == -1) {
            // For example, playing gives image level 1 and paused gives 0. The button's drawable
            // decides what each level shows.
            state = callback.isPlaying() ? 1 : 0;
        }

        if (statueButton != null) {
            statueButton.setImageLevel(state);
        }

        if (callback != null) {
            // Only the playing case changes visibility. A pause leaves whatever showControls or
            // showLoading last set.
            if (callback.isPlaying()) {
                hideControls();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (totalTimeText != null) {
                    totalTimeText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the mute icon is routed here; the state button and the root have their own
        // listeners.
        if (id == ClipRes.ViewIds.mute_icon) {
            SoundStateManager.toggleSound();
        }
    }

    public interface ClipMiniCallback {
        boolean isPlaying();

        int getDuration();

        int getPosition();

        void onStatueClick();

        void onRootClick();
    }
}
