/*
 * Builds PgcPlayerFragment instances wired to the given player params and turns each fragment's
 * numeric player events into calls on a PgcPlayerEventCallback. Every created fragment gets the
 * fragment callback that was set before its creation. Every event, handled or not, is also passed
 * to the IndexListener, and createFragmentWithListener defers to FragmentFactory with this
 * factory.
 */
package com.bilibili.bplus.player.video.pgc;

import android.support.v4.app.Fragment;

import app.player.AdFragmentFactory;
import app.player.FragmentFactory;
import app.player.PlayerEventListener2;
import app.player.PlayerHelper;

import com.bilibili.base.BiliContext;

import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class PgcFragmentFactory implements AdFragmentFactory {
    private PlayerParams playerParams;
    private PgcPlayerEventCallback eventCallback;
    private PgcPlayerFragment.PlayerCallback fragmentCallback;

    public PgcFragmentFactory(PlayerParams playerParams, PgcPlayerEventCallback eventCallback) {
        this.playerParams = playerParams;
        this.eventCallback = eventCallback;
    }

    /**
     * Must be called before createFragment, since the callback is read at creation time and is not
     * pushed to fragments already made.
     */
    public void setFragmentCallback(PgcPlayerFragment.PlayerCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public Fragment createFragment(final IndexListener index) {
        // The lambda captures this fragment, so event 1033 resumes the same fragment that raised
        // it.
        final PgcPlayerFragment fragment = PgcPlayerFragment.newInstance(fragmentCallback);
        fragment.setPlayerParams(playerParams);
        fragment.setEventListener((event, extra) -> {
            switch (event) {
                case 200:
                    // Each case checks eventCallback before casting extra, so a null callback also
                    // skips the argument cast.
                    if (eventCallback != null) {
                        eventCallback.onEnd();
                    }
                    break;
                case 204:
                    if (eventCallback != null) {
                        boolean isSwitchOn = (boolean) extra[0];
                        // A true flag in extra[0] is reported as "off" and false as "on".
                        eventCallback.onDanmakuSwitched(isSwitchOn ? "off" : "on");
                    }
                    break;
                case 203:
                    if (eventCallback != null) {
                        // extra[0] must be an Integer here; the int widens to the long parameter.
                        eventCallback.onDurationReport((int) extra[0]);
                    }
                    break;
                case 205:
                case 206:
                    if (eventCallback != null) {
                        eventCallback.onFeedbackEvent((int) extra[0]);
                    }
                    break;
                case 102:
                case 207:
                    if (eventCallback != null) {
                        // extra[0] must be a boxed Integer; a Long would fail this cast.
                        eventCallback.onSeek(((Integer) extra[0]).longValue());
                    }
                    break;
                case 1033:
                    fragment.resumeIfPaused();
                    break;
                case 209:
                    // Event 209 initializes PlayerHelper with the application and needs no
                    // callback.
                    PlayerHelper.initialize(BiliContext.getApplication());
                    break;
            }
            // Runs after the switch for every event code, including codes the switch does not
            // list.
            if (index != null) {
                index.onIndexChanged(event);
            }
        });
        return fragment;
    }

    @Override
    public Fragment createFragmentWithListener(PlayerEventListener2 listener) {
        return FragmentFactory.createFragmentFromItem(this, listener);
    }

    public interface PgcPlayerEventCallback {

        void onDurationReport(long duration);

        void onSeek(long position);

        void onEnd();

        void onDanmakuSwitched(String isShow);

        void onFeedbackEvent(int eventType);
    }
}
