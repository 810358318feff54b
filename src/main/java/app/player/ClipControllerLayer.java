package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The controls of a clip played outside the clip pages: the clip's title and a play/pause button;
 * a tap elsewhere opens the clip's page.
 */
public class ClipControllerLayer extends BaseOverlayController implements View.OnClickListener {

    @Nullable
    private ClipControllerCallback callback;
    @Nullable
    private TextView titleText;
    @Nullable
    private ImageView playButton;

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(context).inflate(ClipRes.LayoutIds.bili_app_layout_list_clip_controller_view, parent, false);
        titleText = rootView.findViewById(ClipRes.ViewIds.title);
        playButton = rootView.findViewById(ClipRes.ViewIds.play_pause_toggle);
        playButton.setOnClickListener(this);
        rootView.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        updateViews();
    }

    @Override
    public void onShown() {
        super.onShown();
        updateViews();
    }

    private void updateViews() {
        if (callback != null && titleText != null && playButton != null) {
            titleText.setText(callback.getTitle());
            playButton.setImageResource(callback.isPlaying() ? ClipRes.DrawableIds.ic_clip_video_pause : ClipRes.DrawableIds.ic_clip_video_play);
        }
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v == playButton) {
            callback.onTogglePlay();
            updateViews();
        } else {
            callback.onGoToClipVideo();
        }
    }

    public void setCallback(ClipControllerCallback callback) {
        this.callback = callback;
        updateViews();
    }

    public interface ClipControllerCallback {
        boolean isPlaying();

        String getTitle();

        int getDuration();

        int getCurrentPosition();

        void onTogglePlay();

        void onGoToClipVideo();
    }
}
