package tv.danmaku.biliplayer.demand;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.player.AbsPlayerPresenter;
import app.player.EventArgs;
import app.player.EventReporter2;
import app.player.PlaybackSelection;
import app.player.PlayerEventListener2;
import app.player.PlayerSettings;
import app.player.VideoInfo2;

import com.bilibili.lib.ui.BaseFragment;

import java.util.HashMap;

import tv.danmaku.biliplayer.api.PlayerApiWrapper;
import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.remote.RemotePlayerFactory;
import tv.danmaku.biliplayer.features.remote.RemotePresenterPlayer;
import tv.danmaku.biliplayer.features.remote.helper.RemoteCastHelper;

/**
 * Owns one player presenter and passes lifecycle, input and playback calls to it. While the
 * presenter is null, every call does nothing or returns a default.
 */
public class DemandPlayerFragment extends BaseFragment {
    private AbsPlayerPresenter mPlayerCore;
    private PlaybackSelection mPlayerInfo;
    /**
     * -1 means no page has been reported yet. Only EventForwarder changes it, when event 10001
     * arrives.
     */
    private int mCurrentPage = -1;
    private PlayerParams mPlayerParams;
    private PlayerDelegateHolder.Delegate mAdapterCallback;
    private PlayerEventListener2 mEventListener = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // Options come from the hosting activity's intent extras, not fragment arguments. With no
        // extras the activity is finished and no presenter is built, so every later call meets a
        // null presenter.
        Bundle arguments = activity.getIntent().getExtras();
        if(arguments == null) {
            activity.finish();
            return;
        }
        // A second onCreate on the same instance reuses the existing presenter and skips the
        // report and listener setup below.
        if(this.mPlayerCore == null) {
            boolean orientationEnabled = arguments.getBoolean("intent_bundle_params_can_auto_landscape", true);
            boolean keepAutoRotate = PlayerSettings.PlaybackSettings.isLandscapePlaying(getContext());
            HashMap<String, String> extra = new HashMap<>();
            // Reports only the landscape-playing setting as "1" or "0"; the intent flag plays no
            // part here.
            extra.put("result", keepAutoRotate?"1":"0");
            EventReporter2.report(true,5,"002222","public.player.autolandscape.track",extra,1);
            // Portrait needs both the setting and the intent flag (default true), and the
            // presenter receives the negation. E.g. setting on, flag false gives showPortrait
            // false, so the presenter gets true.
            boolean showPortrait = keepAutoRotate && orientationEnabled;
            // The remote presenter does not receive mAdapterCallback. The callback reaches only
            // the local presenter, and only if set before onCreate.
            if(RemoteCastHelper.instance.isActive()) {
                this.mPlayerCore = new RemotePresenterPlayer(this.getActivity(), !showPortrait, new RemotePlayerFactory(this.getActivity()));
            } else {
                this.mPlayerCore = new AbsPlayerPresenter(this.getActivity(), !showPortrait, this.mAdapterCallback);
            }
            // The wrapper lets mCurrentPage follow event 10001 even while mEventListener is still
            // null.
            this.mPlayerCore.setEventListener(new DemandPlayerFragment.EventForwarder(this.mEventListener));
        }

        // Hands over whatever setPlayerData stored before this point; later setPlayerData calls do
        // not reach the presenter this way.
        this.mPlayerCore.setSharedContext(this.mPlayerInfo);
        this.mPlayerCore.onCreate(savedInstanceState);
    }

    public void setAdapterCallback(PlayerDelegateHolder.Delegate delegate) {
        this.mAdapterCallback = delegate;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.mPlayerCore != null?this.mPlayerCore.onCreateView(inflater, container, savedInstanceState):null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(this.mPlayerCore != null) {
            this.mPlayerCore.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(this.mPlayerCore != null) {
            this.mPlayerCore.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(this.mPlayerCore != null) {
            this.mPlayerCore.onActivityCreate(savedInstanceState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(this.mPlayerCore != null) {
            this.mPlayerCore.onActivityPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.mPlayerCore != null) {
            this.mPlayerCore.onActivityResume();
        }
    }

    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        return this.mPlayerCore != null && this.mPlayerCore.onKeyDown(keyCode, event);
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        return this.mPlayerCore != null && this.mPlayerCore.onKeyUp(keyCode, event);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return this.mPlayerCore != null && this.mPlayerCore.onTouchEvent(ev);
    }

    public void setControllerShown(boolean show) {
        if(this.mPlayerCore != null) {
            this.mPlayerCore.onWindowFocusChanged(show);
        }
    }

    /**
     * The presenter sees the change before the base fragment, as in onActivityResult. Most other
     * forwarders call super first.
     */
    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        if(this.mPlayerCore != null) {
            this.mPlayerCore.onMultiWindowModeChanged(inMultiWindowMode);
        }

        super.onMultiWindowModeChanged(inMultiWindowMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(this.mPlayerCore != null) {
            this.mPlayerCore.onActivityStart();
        }
    }

    @Override
    public void onStop() {
        // Stop is forwarded as beforeActivityFinish; this fragment sends the presenter no other
        // stop call.
        super.onStop();
        if(this.mPlayerCore != null) {
            this.mPlayerCore.beforeActivityFinish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(this.mPlayerCore != null) {
            this.mPlayerCore.onActivityDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(this.mPlayerCore != null) {
            this.mPlayerCore.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(this.mPlayerCore != null) {
            this.mPlayerCore.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null selection, or one without playerParams, clears mPlayerInfo but keeps the previous
     * mPlayerParams.
     */
    public void setPlayerData(PlaybackSelection player) {
        this.mPlayerInfo = player;
        if(this.mPlayerInfo != null && this.mPlayerInfo.params != null) {
            this.mPlayerParams = this.mPlayerInfo.params;
        }
    }

    /**
     * page is used both as an index into the resolve params and as the value passed to seekTo. If
     * the indexed entry's mPage equals mCurrentPage, playback restarts from 0 instead. E.g.
     * rrp[2].mPage == 3 with mCurrentPage 3 restarts.
     */
    public void playPage(int page) {
        if(this.mPlayerParams != null && this.mPlayerParams.videoParams != null) {
            ResolveResourceParams[] rrp = this.mPlayerParams.videoParams.getResolveParamsArray();
            // The range check guards the array access; negative or out-of-range pages go on to
            // seekTo.
            if(rrp != null && page >= 0 && page < rrp.length && this.mCurrentPage == rrp[page].mPage) {
                this.postEvent("PlayerMethodsSeek", new Object[]{Integer.valueOf(0)});
                this.restartPlayback();
                return;
            }
        }

        if(this.mPlayerCore != null) {
            this.mPlayerCore.seekTo(page);
        }

    }

    public void restartPlayback() {
        if(this.mPlayerCore != null) {
            this.mPlayerCore.reload();
        }

    }

    public void pausePlayback() {
        if(this.mPlayerCore != null) {
            this.mPlayerCore.stopPlayback();
        }

    }

    /**
     * Compares by reference, so an equal but distinct instance counts as new. This does not reach
     * the presenter; bindPlayerParams does that.
     */
    public boolean updatePlayerParams(PlayerParams playerParams) {
        boolean isNewPlayerParams = false;
        if(this.mPlayerParams != playerParams) {
            this.mPlayerParams = playerParams;
            isNewPlayerParams = true;
        }

        return isNewPlayerParams;
    }

    public void bindPlayerParams(PlayerParams params) {
        if(this.mPlayerCore != null) {
            this.mPlayerCore.refreshParams(params);
        }

    }

    /**
     * Installs a new forwarder rather than changing the old one. Before onCreate only the field is
     * stored, and onCreate wraps it.
     */
    public void setEventListener(PlayerEventListener2 eventListener) {
        this.mEventListener = eventListener;
        if(this.mPlayerCore != null) {
            this.mPlayerCore.setEventListener(new DemandPlayerFragment.EventForwarder(this.mEventListener));
        }

    }

    public void showTip(CharSequence errorMsg) {
        if(this.mPlayerCore != null) {
            this.mPlayerCore.setTitle(errorMsg);
        }

    }

    public boolean isPlayingMedia() {
        return this.mPlayerCore != null && this.mPlayerCore.isMediaPlaying();
    }

    public void showMediaInfo() {
        if(this.mPlayerCore != null) {
            this.mPlayerCore.sendEvent("BasePlayerEventShowMediaInfo", new Object[0]);
        }

    }

    public int getCurrentPosition() {
        return this.mPlayerCore != null?this.mPlayerCore.getPosition():0;
    }

    public VideoInfo2 getPlaybackInfo() {
        return this.mPlayerCore != null?this.mPlayerCore.getPlayerExtras():null;
    }

    public int getVideoWidth() {
        return this.mPlayerCore == null?0:this.mPlayerCore.getVideoWidth();
    }

    public int getVideoHeight() {
        return this.mPlayerCore == null?0:this.mPlayerCore.getVideoHeight();
    }

    public boolean isAutoRotateEnabled() {
        return this.mPlayerCore != null?PlayerSettings.PlaybackSettings.isLandscapePlaying(getContext()):true;
    }

    public PlayerScreenMode getScreenMode() {
        return this.mPlayerCore == null?null:this.mPlayerCore.getScreenMode();
    }

    public boolean isVerticalFullScreen() {
        return this.mPlayerCore != null && this.mPlayerCore.isControllerShowing();
    }

    public boolean isThumbnailMode() {
        return this.mPlayerCore != null && this.mPlayerCore.isInFullscreen();
    }

    public boolean isLocked() {
        return this.mPlayerCore != null && this.mPlayerCore.isLocked();
    }

    public boolean isBuffering() {
        return this.mPlayerCore != null && this.mPlayerCore.isBuffering();
    }

    public boolean isSeeking() {
        return this.mPlayerCore != null && this.mPlayerCore.isSeeking();
    }

    public void play() {
        if(this.mPlayerCore != null) {
            this.mPlayerCore.reload();
        }
    }

    public void stop() {
        if(this.mPlayerCore != null) {
            this.mPlayerCore.stop();
        }
    }

    /**
     * Returns the position sought (ms), or 0 without a presenter.
     */
    public int seekTo(long position) {
        if(this.mPlayerCore == null) {
            return 0;
        }
        this.mPlayerCore.seekToPosition((int) position);
        return (int) position;
    }

    /**
     * mode is a PlayerScreenMode's ordinal: 0 vertical thumb, 1 landscape, 2 vertical full screen.
     */
    public void setPlayerMode(int mode) {
        if(this.mPlayerCore != null) {
            this.mPlayerCore.setScreenMode(PlayerScreenMode.values()[mode]);
        }
    }

    public AbsPlayerPresenter getPlayerCore() {
        return this.mPlayerCore;
    }

    public int getPageByAvid(long avid) {
        return this.mPlayerParams != null && this.mPlayerParams.videoParams.getResolveParams().mAvid == avid?this.mCurrentPage:-1;
    }

    /**
     * Page 0 sends nothing; any other page requests portrait playing.
     */
    public void requestPortrait(int page) {
        if(this.mPlayerCore != null) {
            if(page != 0) {
                this.mPlayerCore.sendEvent("BasePlayerEventRequestPortraitPlaying", new Object[0]);
            }
        }

    }

    /**
     * Always returns null because the presenter's result is not passed back; T only spares callers
     * a cast.
     */
    public <T> T postEvent(String event, Object... args) {
        if(this.mPlayerCore != null) {
            this.mPlayerCore.sendEvent(event, args);
        }

        return null;
    }

    public PlayerApiWrapper getService(String key) {
        return this.mPlayerCore != null?PlayerApiWrapper.wrap(this.mPlayerCore.getEventInvoker(key)):null;
    }

    // Remembers the current page from event 10001 and passes every event on to the delegate.
    private class EventForwarder implements PlayerEventListener2 {
        private PlayerEventListener2 mDelegate;

        /**
         * The delegate is fixed for this forwarder's life; replacing the listener means building a
         * new forwarder.
         */
        public EventForwarder(PlayerEventListener2 delegate) {
            this.mDelegate = delegate;
        }

        @Override
        public void onEvent(int event, Object... args) {
            if(event == 10001) {
                // The new page is read from args index 1.
                int nextPage = EventArgs.getInt(1, args);
                DemandPlayerFragment.this.mCurrentPage = nextPage;
            }

            if(this.mDelegate != null) {
                this.mDelegate.onEvent(event, args);
            }

        }
    }
}
