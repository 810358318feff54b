/*
 * Hosts a player inside an activity-like host. createView inflates the root from the provider made
 * by createAdapter. onViewCreated then merges saved state into the intent, builds the controller
 * and the player core from the intent's params, and builds and wires the root presenter. If no
 * params can be read, or no core or controller exist afterwards, the host activity is finished
 * when there is one. Lifecycle, touch, back, result and command calls are forwarded to the
 * presenter and do nothing until it has been built. Subclasses supply the presenter and the view
 * provider.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.norraria.blps.playerwrapper.PlayerController;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerLifecycleListener;
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.playerwrapper.context.CodecConfigResolver;
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

public abstract class PlayerActivityDelegate<P extends PlayerFragmentDelegate> implements PlayerLifecycleListener {

    /**
     * Source of the activity, the context and every config handed to the PlayerController; when it
     * is null, getActivity and getContext both return null.
     */
    protected PlayerHost.PlayerHostInfo activityHost;
    protected P rootPresenter;
    protected ViewProvider adapter;
    protected PlayerController playerWrapper;
    protected IntEventCallback extraListener;
    protected boolean useExternalActivity;
    protected PlayerContext playerService;

    public PlayerActivityDelegate(boolean externalActivity, PlayerHost.PlayerHostInfo callback) {
        this.activityHost = callback;
        this.useExternalActivity = externalActivity;
    }

    /**
     * Must run before onViewCreated, because initRootPresenter hands the provider made here to the
     * presenter.
     */
    public final View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.adapter = createAdapter();
        return adapter.inflateRootView(container);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Intent intent = getActivityIntent();
        // Saved state is layered onto a copy of the intent, so restored extras override launch
        // extras with the same key while the activity's own intent stays unchanged.
        if (intent != null && savedInstanceState != null) {
            intent = new Intent(intent);
            intent.putExtras(savedInstanceState);
        }
        parseIntentParams(view, intent);
        // With no activity to finish, the flow goes on to initRootPresenter with whatever core and
        // controller exist.
        if (playerService == null || playerWrapper == null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
                return;
            }
        }
        initRootPresenter(view, savedInstanceState);
        rootPresenter.onViewCreated(view, savedInstanceState);
    }

    protected Intent getActivityIntent() {
        Activity activity = getActivity();
        return activity != null ? activity.getIntent() : null;
    }

    protected int getSessionId() {
        // Picks the first identity available: the activity's hash, then the player context's, then
        // the controller's, then this delegate's. In initPlayer the controller is already assigned
        // when this runs, so without an activity the player context's hash is used.
        int mLocationId = 0;
        Activity activity = getActivity();
        if (activity != null) {
            mLocationId = activity.hashCode();
        } else {
            PageSelector ctx = getPlayerContext();
            if (ctx != null) {
                mLocationId = ctx.hashCode();
            } else if (playerWrapper != null) {
                mLocationId = playerWrapper.hashCode();
            } else {
                mLocationId = hashCode();
            }
        }
        return mLocationId;
    }

    protected void initRootPresenter(View rootView, @Nullable Bundle savedInstanceState) {
        // The presenter is built only once, but services, adapter and listener are pushed to it on
        // every call with the restart flag false, and onFinish runs whenever a core exists.
        if (rootPresenter == null) {
            rootPresenter = buildPresenter(rootView, activityHost);
        }
        rootPresenter.setPlayerService(playerService, false);
        rootPresenter.setPlayerWrapper(playerWrapper, false);
        rootPresenter.setAdapter(adapter);
        rootPresenter.setExtraListener(extraListener);
        if (playerService != null) {
            rootPresenter.onFinish();
        }
    }

    protected void parseIntentParams(View rootView, Intent activityIntent) {
        Context context = getContext();
        if (context != null) {

            // A missing intent or an intent with no extras leaves the params null.
            Bundle bundle = activityIntent != null ? activityIntent.getExtras() : null;
            PlayerParams uri = null;
            if (bundle != null) {
                uri = PlayerParamsBundle.getParams(context, bundle);
            }
            // An existing controller is kept, so only the first pass creates one. That pass needs
            // params; without them the activity is finished and nothing more is done.
            if (playerWrapper == null) {
                if (uri == null) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    return;
                } else {
                    initPlayer(uri);
                }
            }

            // Written even when null, which happens when a controller already exists and the
            // intent carries no params; the check below then finishes the activity.
            getPlayerContext().mParams = uri;

            if (getPlayerParams() == null) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Order matters: the controller is created first so that getSessionId, called while the core
     * is built, can reach its player context. The core is then handed to the controller.
     */
    protected void initPlayer(@NonNull PlayerParams params) {
        PageSelector ctx = new PageSelector(params);
        playerWrapper = new PlayerController(getContext(), ctx, activityHost.getLayoutConfig(), activityHost.getPlayerEvents(), activityHost.getPlayerCallbacks(), activityHost.getPlayerSettings(), activityHost.getSettings(), activityHost.getVideoSource());
        playerService = new DanmakuPlayer(getContext(), params.videoParams, params.danmakuParams, null, getSessionId());
        playerWrapper.setPlayerCore(playerService);
        playerWrapper.setCodecConfigResolver(createPlayerCallback());
        // An existing presenter is told through onFinish at once; on the first pass none exists
        // yet, and initRootPresenter makes the call instead.
        if (rootPresenter != null) {
            rootPresenter.onFinish();
        }
    }

    protected CodecConfigResolver createPlayerCallback() {
        return new PlayerCodecConfigProvider();
    }

    /**
     * Precondition: playerWrapper must be set, since it is dereferenced directly here and in
     * getPlayerParams.
     */
    protected PageSelector getPlayerContext() {
        return playerWrapper.getPlayerContext();
    }

    protected PlayerParams getPlayerParams() {
        return getPlayerContext().mParams;
    }

    @CallSuper
    @Override
    public void onStart() {
        if (rootPresenter != null) {
            rootPresenter.onStart();
        }
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (rootPresenter != null) {
            rootPresenter.onCreate(savedInstanceState);
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (rootPresenter != null) {
            rootPresenter.onSaveInstanceState(outState);
        }
    }

    @CallSuper
    @Override
    public void onPause() {
        if (rootPresenter != null) {
            rootPresenter.onPause();
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        if (rootPresenter != null) {
            rootPresenter.onResume();
        }
    }

    @CallSuper
    @Override
    public void onStop() {
        if (rootPresenter != null) {
            rootPresenter.onStop();
        }
    }

    @CallSuper
    @Override
    public void onDestroy() {
        if (rootPresenter != null) {
            rootPresenter.onDestroy();
        }
    }

    @CallSuper
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns false, and so leaves the event unconsumed, while no presenter exists.
        return rootPresenter != null && rootPresenter.onTouchEvent(ev);
    }

    @CallSuper
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (rootPresenter != null) {
            rootPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @CallSuper
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (rootPresenter != null) {
            rootPresenter.onConfigurationChanged(newConfig);
        }
    }

    @CallSuper
    @Override
    public boolean onBackPressed() {
        return rootPresenter != null && rootPresenter.onBackPressed();
    }

    public int getPlayerState() {
        // 0 is returned while no presenter exists.
        return rootPresenter == null ? 0 : rootPresenter.getPlayerState();
    }

    public void restartPlayer() {
        if (rootPresenter != null) {
            // Forwards to the presenter's pausePlayer, which in PlayerFragmentDelegate calls
            // onPlay on the root adapter.
            rootPresenter.pausePlayer();
        }
    }

    public void releasePlayer() {
        if (rootPresenter != null) {
            rootPresenter.releasePlayer();
        }
    }

    public void invokeCommand(String command, Object... args) {
        if (rootPresenter != null) {
            rootPresenter.invokeCommand(command, args);
        }
    }

    public boolean isPlaying() {
        return rootPresenter != null && rootPresenter.isPlaying();
    }

    public void setExtraListener(IntEventCallback listener) {
        // Stored so initRootPresenter can pass it to a presenter built later; an existing
        // presenter gets it immediately.
        this.extraListener = listener;
        if (rootPresenter != null) {
            rootPresenter.setExtraListener(extraListener);
        }
    }

    protected Activity getActivity() {
        return activityHost == null ? null : activityHost.getActivity();
    }

    protected Context getContext() {
        return activityHost == null ? null : activityHost.getContext();
    }

    /**
     * Called from initRootPresenter only while rootPresenter is null; the result receives the
     * core, controller, provider and listener right afterwards.
     */
    public abstract P buildPresenter(View rootView, PlayerHost.PlayerHostInfo callback);

    /**
     * Called from createView; the returned provider must supply the root view through
     * inflateRootView.
     */
    protected abstract ViewProvider createAdapter();
}
