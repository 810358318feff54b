/*
 * Inline controller that shows a mute icon over a list player: tapping the icon toggles the global
 * sound state and tapping anywhere else on the view is forwarded to a host. Its view is inflated
 * in createView and wired once on attach. When a new host is set it reads the list-origin
 * parameter: with 1 the icon stays gone, with 0 the icon turns invisible on markHidden and visible
 * again on markShown. markHidden also asks the base to show permanently while attached, so the
 * controller view itself stays and only the icon follows hide and show.
 */
package com.bilibili.norraria.listplayer.live.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.player.BaseMediaController;
import app.player.R;
import app.player.SoundStateManager;

public class InlineMuteController extends BaseMediaController implements View.OnClickListener {

    @Nullable
    private ViewGroup controllerView;
    @Nullable
    private ImageView muteIcon;
    @Nullable
    private ControllerHost host;
    private boolean initialized;

    /**
     * List origin read from the host; 0 ties the icon to hide and show, 1 keeps it gone.
     */
    private int listFrom = 0;

    @Nullable
    @Override
    protected ViewGroup createView(Context context, @Nullable ViewGroup container) {
        controllerView = (ViewGroup) LayoutInflater.from(context).
                inflate(R.layout.bili_app_layout_tm_inline_controller_view, container, false);
        return controllerView;
    }

    @Override
    protected void onAttached2() {
        super.onAttached2();
        initViews();
    }

    private void initViews() {
        // Guards against wiring listeners again on repeated attaches; if the view is not created
        // yet it returns without marking initialized, so the next attach retries.
        if (!initialized) {
            if (controllerView == null) {
                return;
            }

            muteIcon = (ImageView) controllerView.findViewById(R.id.mute_icon);
            setMuted(SoundStateManager.isSoundEnabled());
            if (listFrom == 1) {
                muteIcon.setVisibility(View.GONE);
            }
            muteIcon.setOnClickListener(this);
            controllerView.setOnClickListener(this);
            initialized = true;
        }
    }

    public void setMuted(boolean mute) {
        if (muteIcon != null) {
            if (mute) {
                muteIcon.setImageResource(R.drawable.ic_vol_mute);
            } else {
                muteIcon.setImageResource(R.drawable.ic_vol_normal);
            }
        }
    }

    @Override
    protected void onHide(ViewGroup container) {
    }

    @Override
    public void markHidden() {
        super.markHidden();
        if (isAttached()) {
            showPermanently();
        }
        // Only for origin 0; with origin 1 the icon is already gone and must stay so.
        if (listFrom == 0 && muteIcon != null) {
            muteIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void markShown() {
        super.markShown();
        // isShown also checks ancestors, so the icon is made visible whenever it or a parent is
        // not showing.
        if (listFrom == 0 && muteIcon != null && !muteIcon.isShown()) {
            muteIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDetached2() {
        super.onDetached2();
        hide();
    }

    void setHost(ControllerHost host) {
        // Parameter lookup and hideNow run only when a different host is set; setting the same
        // host again only reassigns it.
        final boolean sameHost = this.host == host;
        this.host = host;
        if (!sameHost) {
            Integer from = this.host.getParam("bundle_key_player_params_live_list_from", 0);
            if (from != null) {
                listFrom = from;
                // Applies origin 1 to an icon that already exists; a later initViews handles the
                // case where it does not yet.
                if (muteIcon != null && listFrom == 1) {
                    muteIcon.setVisibility(View.GONE);
                }
            }
            hideNow();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The icon toggles sound; any other clicked view, which here is the controller view
        // itself, goes to the host.
        if (id == R.id.mute_icon) {
            SoundStateManager.toggleSound();
        } else if (host != null) {
            host.onControllerClick();
        }
    }

    public interface ControllerHost {
        @Nullable
        <T> T getParam(String key, T defaultValue);

        void onControllerClick();
    }
}
