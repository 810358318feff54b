/*
 * Owns the root adapter chain for one player view and relays host calls to it. The constructor
 * builds the chain at once, a RootPlayerAdapter followed by a PlaybackMessageAdapter, so the
 * setters always have a root to pass their argument to. onViewCreated attaches the controls
 * provider, listener and host before letting the chain create its views. Public commands map onto
 * differently named root calls, for example pausePlayer to onPlay, releasePlayer to onSuspend and
 * invokeCommand to logEvent.
 */
package app.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.bilibili.norraria.blps.playerwrapper.PlayerController;
import com.bilibili.norraria.blps.playerwrapper.adapter.AdapterChainHolder;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost;
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;

public abstract class PlayerFragmentDelegate<R extends RootPlayerAdapter> implements PlayerHost {

    protected PlayerController playerWrapper;
    protected PlayerContext playerService;
    protected R rootPresenter;
    protected View rootView;
    protected ViewProvider adapter;
    protected PlayerHost.PlayerHostInfo hostCallback;
    private IntEventCallback extraListener;

    public PlayerFragmentDelegate(View rootView, PlayerHost.PlayerHostInfo callback) {
        this.rootView = rootView;
        this.hostCallback = callback;
        // buildPresenter runs from the constructor, before any subclass field initializers have
        // run, so an override must not rely on its own fields.
        if (rootPresenter == null) {
            rootPresenter = buildPresenter(AdapterChainHolder.builder);
        }
    }

    @CallSuper
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Provider, listener and host are attached before the chain's onViewCreated; attachHost on
        // the root also creates its handler.
        MediaControllerProvider provider = getPlayer();
        rootPresenter.attachControlsProvider(provider);
        rootPresenter.setEventListener(extraListener);
        rootPresenter.attachHost(hostCallback);
        rootPresenter.onViewCreated(view, savedInstanceState);
    }

    public R buildPresenter(AdapterChainHolder.AdapterChainBuilder builder) {
        // Chain order is the root first, then the message adapter. The result is cast to R
        // unchecked, so a narrower R needs an override that builds that type.
        return (R) builder.append(new RootPlayerAdapter()).append(new PlaybackMessageAdapter()).build();
    }

    public void setPlayerService(PlayerContext service, boolean restart) {
        // restart reaches the root as keepAlive; true stops onViewDestroy from releasing the core
        // and the controller.
        this.playerService = service;
        rootPresenter.attachPlayerService(this.playerService, restart);
    }

    public void setPlayerWrapper(PlayerController wrapper, boolean restart) {
        // RootPlayerAdapter.attachPlayerWrapper does not store the flag, so here restart has no
        // effect on release.
        this.playerWrapper = wrapper;
        rootPresenter.attachPlayerWrapper(this.playerWrapper, restart);
    }

    public void setAdapter(ViewProvider adapter) {
        this.adapter = adapter;
        rootPresenter.attachAdapter(this.adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (rootPresenter != null) {
            rootPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        if (rootPresenter != null) {
            rootPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        if (rootPresenter != null) {
            rootPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        if (rootPresenter != null) {
            rootPresenter.onPause();
        }
    }

    @Override
    public void onStop() {
        if (rootPresenter != null) {
            rootPresenter.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (rootPresenter != null) {
            rootPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        if (rootPresenter != null) {
            rootPresenter.onDestroy();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return rootPresenter != null && rootPresenter.onTouchEvent(ev);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (rootPresenter != null) {
            rootPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (rootPresenter != null) {
            rootPresenter.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onBackPressed() {
        return rootPresenter != null && rootPresenter.onBackPressed();
    }

    public int getPlayerState() {
        // 0 is returned while no presenter exists.
        return rootPresenter == null ? 0 : rootPresenter.getCurrentState();
    }

    public void pausePlayer() {
        if (rootPresenter != null) {
            rootPresenter.onPlay();
        }
    }

    public void releasePlayer() {
        if (rootPresenter != null) {
            rootPresenter.onSuspend();
        }
    }

    public boolean isPlaying() {
        return rootPresenter != null && rootPresenter.isPlaying();
    }

    public void invokeCommand(String command, Object... args) {
        if (rootPresenter != null) {
            // Commands go out as events through logEvent, with args as the event's payload.
            rootPresenter.logEvent(command, args);
        }
    }

    public void setExtraListener(IntEventCallback listener) {
        this.extraListener = listener;
        if (rootPresenter != null) {
            rootPresenter.setEventListener(extraListener);
        }
    }

    @CallSuper
    public void onFinish() {
        if (rootPresenter != null) {
            rootPresenter.onRelease();
        }
    }
}
