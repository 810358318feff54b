/*
 * Shows a status layout over the inline feed ad player whose animated icon follows the player's
 * target state. Once the view is inflated and attached, initViews looks up the views a single
 * time, wires a throttled click on the status layout and loads the animated drawable. Each tick
 * then reads the callback's target state and starts or stops the animation. Hiding while still
 * attached shows the overlay again, so it stays up until detach hides it.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class AdFeedControlView extends BaseOverlayController implements View.OnClickListener {

    @Nullable
    private PlaybackCallback callback;

    private ViewGroup controlView;
    private SimpleDraweeView statusIcon;
    /**
     * Set once initViews has run, so repeated attaches do not rebind the click listener or reload
     * the icon.
     */
    private boolean initialized;

    @Override
    protected ViewGroup createView(Context context, ViewGroup container) {
        controlView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.bili_ad_video_feed_control_view, container, false);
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
        // Showing again is limited to the attached state, so the overlay does not come back once
        // it is detached.
        if (!isAttached()) return;
        showPersistent();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        hide();
    }

    private void initViews() {
        // Skips when setup already ran or when createView has not produced a view yet.
        if (initialized || controlView == null) return;

        RelativeLayout statusLayout = (RelativeLayout) controlView.findViewById(R.id.status_layout);
        statusIcon = (SimpleDraweeView) controlView.findViewById(R.id.play_status);

        // Clicks go through ThrottledClickListener2, which is built around this view as its
        // listener.
        statusLayout.setOnClickListener(new ThrottledClickListener2(this));
        initialized = true;
        loadPlayIcon();
    }

    private void loadPlayIcon() {
        // The res scheme with the drawable's numeric id as its path lets Fresco load a local
        // resource. Auto-play starts the animation once it is ready, and onTick later stops or
        // restarts it.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.bili_ad_inline_playing))
                .build();

        AbstractDraweeController controller = ImageRequestBuilder2.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
        statusIcon.setController(controller);
    }

    @Override
    public void onClick(View view) {
        if (callback != null && view.getId() == R.id.status_layout) {
            callback.setPlayerState(callback.getPlayerState());
        }
    }

    public void setCallback(PlaybackCallback callback) {
        boolean unchanged = this.callback == callback;
        this.callback = callback;
        // Ticks are reset only when a different callback instance is set; passing the same one
        // again leaves the tick state alone.
        if (!unchanged) resetTicks();
    }

    @Override
    protected void onTick(int what, long time, boolean check) {
        super.onTick(what, time, check);
        if (callback != null) {
            updateStatusIcon(callback.getTargetState());
        }
    }

    /**
     * The animatable stays null until the controller has loaded the drawable, so early ticks do
     * nothing. Target state 3 or 5 keeps the animation running and any other state stops it; the
     * isRunning checks avoid starting or stopping it twice.
     */
    private void updateStatusIcon(int state) {
        Animatable animatable = null;
        if (statusIcon.getController() != null) {
            animatable = statusIcon.getController().getAnimatable();
        }

        if (state == 3 || state == 5) {
            if (animatable != null && !animatable.isRunning()) {
                animatable.start();
            }
        } else {
            if (animatable != null && animatable.isRunning()) {
                animatable.stop();
            }
        }
    }

    /**
     * statusIcon is assigned in initViews, so call this only after the overlay has been attached.
     */
    public void setIconVisible(boolean visible) {
        statusIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 播放控制回调接口
     */
    public interface PlaybackCallback {
        void setPlayerState(int state);
        int getPlayerState();
        int getTargetState();
    }
}
