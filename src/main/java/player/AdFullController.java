package player;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BaseOverlayController;
import tv.danmaku.bili.R;

/**
 * The controls over an ad that plays before a video in landscape: back, the countdown (a press
 * skips where the ad allows it), a subtitle and "learn more". They stay up while the ad plays and
 * their texts are refreshed on each tick.
 */
public class AdFullController extends BaseOverlayController implements View.OnClickListener {

    private AdActionCallback callback;
    private TextView countdownText;
    private TextView subtitleText;

    @Override
    protected ViewGroup createView(Context context, ViewGroup parent) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bili_player_ad_controller, parent, false);
        countdownText = (TextView) view.findViewById(R.id.ad_countdown);
        subtitleText = (TextView) view.findViewById(R.id.ad_subtitle);
        view.findViewById(R.id.ad_back).setOnClickListener(this);
        view.findViewById(R.id.ad_more).setOnClickListener(this);
        countdownText.setOnClickListener(this);
        View fullscreen = view.findViewById(R.id.ad_fullscreen);
        fullscreen.setOnClickListener(this);
        fullscreen.setVisibility(hasFullscreenButton() ? View.VISIBLE : View.GONE);
        return view;
    }

    /** Only the compact controller offers to go full screen. */
    protected boolean hasFullscreenButton() {
        return false;
    }

    public void setActionCallback(AdActionCallback callback) {
        this.callback = callback;
        refreshTexts();
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        showPersistent();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        if (callback != null) {
            callback.onDismiss();
        }
    }

    @Override
    protected void onTick(int times, long delay, boolean isReset) {
        super.onTick(times, delay, isReset);
        refreshTexts();
    }

    private void refreshTexts() {
        if (callback == null || countdownText == null) {
            return;
        }
        countdownText.setText(callback.getCountdownText());
        CharSequence subtitle = callback.getSubtitle();
        subtitleText.setText(subtitle);
        subtitleText.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (callback == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.ad_back) {
            callback.onBack();
        } else if (id == R.id.ad_countdown) {
            callback.onSkip();
        } else if (id == R.id.ad_more) {
            callback.onAdClick();
        } else if (id == R.id.ad_fullscreen) {
            callback.onFullscreenClick();
        }
    }
}
