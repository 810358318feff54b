package app.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视频播放完毕的view
 */
public class ClipEndController extends FollowingVideoController {

    private ViewGroup rootView;
    private ViewGroup endController;
    private boolean bound;

    private ClipEndCallback callback;

    /**
     * One listener serves all three views. Any id other than repost or replay_text, including the
     * end_controller container, goes to onEndClick. Nothing happens while no callback is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == ClipRes.ViewIds.repost) {
                if (callback != null) {
                    callback.onRepost();
                }
            } else if (id == ClipRes.ViewIds.replay_text) {
                if (callback != null) {
                    callback.onReplay();
                }
            } else {
                if (callback != null) {
                    callback.onEndClick();
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return ClipRes.LayoutIds.bili_app_layout_following_list_clip_player_controller_view;
    }

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        rootView = super.createView(context, parent);
        return this.rootView;
    }

    @Override
    protected void findViews() {
        super.findViews();

        // findViews may run more than once, and bound keeps the listeners from being wired twice.
        // If rootView is still null, the method returns without setting bound, so a later call can
        // still bind.
        if (bound || rootView == null) {
            return;
        }

        this.autoHideDelay = 1000L;

        endController = (ViewGroup) rootView.findViewById(ClipRes.ViewIds.end_controller);
        endController.setOnClickListener(this.clickListener);
        View repostView = this.rootView.findViewById(ClipRes.ViewIds.repost);
        View replayText = this.rootView.findViewById(ClipRes.ViewIds.replay_text);
        if (repostView != null) {
            repostView.setOnClickListener(this.clickListener);
        }

        if (replayText != null) {
            replayText.setOnClickListener(this.clickListener);
        }

        bound = true;
    }

    /**
     * Does nothing until findViews has found end_controller. The end view and the mute icon are
     * never shown together; the icon becomes INVISIBLE rather than GONE, so it keeps its layout
     * space.
     */
    public void setEndVisible(boolean show) {
        if (endController != null) {
            endController.setVisibility(show ? View.VISIBLE : View.GONE);
            setControlsHidden(show);

            if (muteIcon != null) {
                muteIcon.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    public void setCallback(ClipEndCallback callback) {
        this.callback = callback;
    }

    public interface ClipEndCallback {
        void onRepost();

        void onReplay();

        void onEndClick();
    }

}
