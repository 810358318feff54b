/*
 * Overlay shown at the end of a video. It inflates the end layout, binds one click listener to the
 * whole view and to the go-to-detail view on attach, and forwards clicks to an EndCallback. When
 * hidden while still attached it shows itself again persistently, and it hides itself on detach.
 */
package com.bilibili.bplus.player.video.pgc;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources7;
import app.player.BaseOverlayController;

public class PgcEndController extends BaseOverlayController {

    @Nullable
    private ViewGroup endView;
    /**
     * Guards bindClickListeners so the listeners and the 1000 ms auto-hide delay are set once per
     * instance across repeated attaches.
     */
    private boolean initialized;

    @Nullable
    private EndCallback callback;

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        endView = (ViewGroup) LayoutInflater.from(context).inflate(AppResources7.layout.bili_app_layout_following_pgc_list_player_end_controller_view, parent, false);
        return endView;
    }

    @Override
    protected void onHideView(ViewGroup view) {

    }

    @Override
    protected void onAttached() {
        super.onAttached();
        bindClickListeners();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // Re-showing only while attached keeps the overlay on screen for as long as it sits in the
        // container.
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
    public void onShown() {
        super.onShown();
    }

    private void bindClickListeners() {
        // endView is null until createView has run; initialized then stays false, so a later
        // attach retries the binding.
        if (!initialized && endView != null) {
            autoHideDelay = 1000L;
            endView.setOnClickListener(clickListener);
            View view = endView.findViewById(AppResources7.id.go_to_detail);
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
            initialized = true;
        }
    }

    @Override
    protected void onTick(int tickType, long currentPosition, boolean trackTouch) {
        super.onTick(tickType, currentPosition, trackTouch);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onEndClick();
            }
        }
    };


    public void setCallback(EndCallback callback) {
        // Ticks are reset only when a different callback object is set; setting the same one
        // again, as repeated controller changes do, keeps them.
        boolean isSame = this.callback == callback;
        this.callback = callback;
        if (!isSame) {
            resetTicks();
        }
    }


    public interface EndCallback {
        void onEndClick();

        void onEndShown();
    }
}
