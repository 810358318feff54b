/*
 * An inline player controller for feed cards that stays on screen and offers a mute toggle. Taps
 * on the mute icon flip the global mute setting, and any other tap on the panel goes to the
 * callback. The views are bound once on attach. A list-from value read from the callback's bundle
 * sets the mute icon's behaviour: 1 removes it, and 0 lets it follow the shown and hidden states.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.player.BaseMediaController;
import app.player.R;
import app.player.MuteManager;

public class CardInlineController extends BaseMediaController implements View.OnClickListener {

    @Nullable
    private ViewGroup rootView;
    @Nullable
    private ImageView muteIcon;

    @Nullable
    private ControllerCallback callback;
    private boolean initialized;

    /**
     * 0 by default; 1 hides the mute icon for good, and only 0 lets markHidden and markShown
     * toggle it.
     */
    private int listFrom = 0;

    @Override
    protected ViewGroup createView(Context c, ViewGroup parent) {
        rootView = (ViewGroup) LayoutInflater.from(c)
                .inflate(R.layout.bili_app_layout_card_inline_controller_view, parent, false);
        return rootView;
    }

    @Override
    protected void onAttached2() {
        super.onAttached2();
        initViews();
    }

    private void initViews() {
        // Guards against binding twice and against an attach before createView has inflated the
        // layout.
        if (initialized || rootView == null) {
            return;
        }
        muteIcon = (ImageView) rootView.findViewById(R.id.mute_icon);
        setMuted(MuteManager.isEnabled());

        if (listFrom == 1) {
            muteIcon.setVisibility(View.GONE);
        }

        //监听声音控制按钮
        muteIcon.setOnClickListener(this);
        rootView.setOnClickListener(this);
        initialized = true;
    }

    public void setMuted(boolean muted) {
        if (muteIcon == null) {
            return;
        }
        if (muted) {
            muteIcon.setImageResource(R.drawable.ic_vol_mute);
        } else {
            muteIcon.setImageResource(R.drawable.ic_vol_normal);
        }
    }

    @Override
    protected void onHide(ViewGroup container) {
        //keep controller showing
    }

    @Override
    public void markHidden() {
        super.markHidden();
        // When attached, a hide request is turned back into permanent display, so only the mute
        // icon reacts to hiding.
        if (isAttached()) {//面板已经attached了,则强制设置为常显状态
            showPermanently();
        }

        if (listFrom == 0 && muteIcon != null) {
            muteIcon.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void markShown() {
        super.markShown();
        if (listFrom != 0 || muteIcon == null || muteIcon.isShown()) {
            return;
        }

        muteIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetached2() {
        super.onDetached2();
        hide();
    }

    void setCallback(ControllerCallback callback) {
        // Only a different callback re-reads the list-from value and forces an immediate hide;
        // that new callback must be non-null because it is queried right away.
        boolean sameCallback = this.callback == callback;
        this.callback = callback;
        if (!sameCallback) {
            Integer integer = this.callback.getBundleValue(
                    "bundle_key_player_params_live_list_from"
                    , 0);

            if (integer != null) {
                listFrom = integer;

                if (muteIcon != null && listFrom == 1) {
                    muteIcon.setVisibility(View.GONE);
                }
            }

            hideNow();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mute_icon) {
            MuteManager.toggleEnabled();
        } else {
            if (callback != null) {
                callback.onControllerClick();
            }
        }
    }

    public interface ControllerCallback {
        void onControllerClick();

        @Nullable
        <T> T getBundleValue(String key, T defaultValue);
    }
}
