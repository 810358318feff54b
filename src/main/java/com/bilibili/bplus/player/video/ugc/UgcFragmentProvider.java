/*
 * Builds UgcVideoFragment instances for the list player and turns the fragment's numeric player
 * events into calls on a UgcVideoEventListener. Player params and the listener are fixed in the
 * constructor. The fragment callback must be set with setCallback before createFragment, which
 * passes it to newInstance. Every event, handled or not, is then passed on to the optional index
 * listener after the switch.
 */
package com.bilibili.bplus.player.video.ugc;

import android.support.v4.app.Fragment;

import app.player.AdFragmentFactory;
import app.player.FragmentFactory;
import app.player.ListPlayerManager;
import app.player.PlayerEventListener2;
import app.player.PlayerHelper;

import com.bilibili.base.BiliContext;

import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.videoplayer.core.common.AudioFocusManager;

public class UgcFragmentProvider implements AdFragmentFactory {
    private UgcVideoFragment.FragmentCallback callback;
    private PlayerParams playerParams;
    private UgcVideoEventListener listener;

    public UgcFragmentProvider(PlayerParams playerParams, UgcVideoEventListener listener) {
        this.playerParams = playerParams;
        this.listener = listener;
    }

    public interface UgcVideoEventListener {
        void onDanmakuStateChanged(String onOff);

        void onReplay();

        void onRepost();

        void onPlayPositionChanged(int current);

        void onEndShown();

        void onDisplayModeChanged(int mode);

        void onCompleted(int current);
    }

    @Override
    public int getType() {
        return 0;
    }

    public void setCallback(UgcVideoFragment.FragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public Fragment createFragment(AdFragmentFactory.IndexListener indexListener) {
        final UgcVideoFragment fragment = UgcVideoFragment.newInstance(callback);
        fragment.setPlayerParams(playerParams);
        // Cases that read extra[0] expect the event to carry an Integer there (a Boolean for 204);
        // a missing or differently typed value fails the cast.
        fragment.setEventListener(((PlayerEventListener2) (event, extra) -> {
            switch (event) {
                // Codes 200 to 203 are the same ones the end-card adapter feeds for end shown,
                // repost, replay and root click.
                case 203:
                    if (listener != null) {
                        // The list manager's audio focus listener is registered again before
                        // completion and position updates are forwarded, but only when a listener
                        // exists.
                        AudioFocusManager.getInstance().setListener(ListPlayerManager.getInstance().getAudioFocusListener(), true);
                        listener.onCompleted((Integer) extra[0]);
                    }
                    break;
                case 209:
                    // The free-data notice shows whether or not a listener is set.
                    PlayerHelper.initialize(BiliContext.getApplication());
                    break;
                case 102:
                case 207:
                    if (listener != null) {
                        AudioFocusManager.getInstance().setListener(ListPlayerManager.getInstance().getAudioFocusListener(), true);
                        listener.onPlayPositionChanged((Integer) extra[0]);
                    }
                    break;
                // Codes 205 and 206 both report a display-mode change, with the mode in extra[0].
                case 205:
                    if (listener != null) {
                        listener.onDisplayModeChanged((Integer) extra[0]);
                    }
                    break;
                case 206:
                    if (listener != null) {
                        listener.onDisplayModeChanged((Integer) extra[0]);
                    }
                    break;
                case 200:
                    if (listener != null) {
                        listener.onEndShown();
                    }
                    break;
                case 201:
                    if (listener != null) {
                        listener.onRepost();
                    }
                    break;
                case 202:
                    // The fragment resumes even when no listener is set; the listener is told
                    // afterwards.
                    fragment.resumeIfPaused();
                    if (listener != null) {
                        listener.onReplay();
                    }
                    break;
                case 204:
                    if (listener != null) {
                        // The Boolean is inverted into text: true gives "off" and false gives
                        // "on".
                        listener.onDanmakuStateChanged(((Boolean) extra[0]) ? "off" : "on");
                    }
                    break;
                case 1033:
                    // Pausing here does not depend on the listener.
                    fragment.pauseIfPlaying();
                    break;
                default:
                    break;
            }
            if (indexListener != null) {
                indexListener.onIndexChanged(event);
            }
        }));
        return fragment;
    }

    @Override
    public Fragment createFragmentWithListener(PlayerEventListener2 l) {
        // Delegates to FragmentFactory with this provider and the given listener.
        return FragmentFactory.createFragmentFromItem(this, l);
    }

}
