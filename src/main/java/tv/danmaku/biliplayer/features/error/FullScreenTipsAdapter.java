/*
 * Shows two full-screen overlays on the player's root view: an error tip with a reload action, and
 * an upgrade-limit screen. onAttached subscribes to player events and installs a pre-play
 * interceptor. When a resource's extra info has an upgrade limit, the interceptor shows the
 * upgrade screen and reports the resource as intercepted. An error-tips event shows the error
 * layout unless a higher-priority popup is reported. Preparing playback clears both overlays, and
 * onRelease hides the error and removes the interceptor added in onAttached.
 */
package tv.danmaku.biliplayer.features.error;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import app.player.EventHub;
import app.player.PrePlayInterceptor;
import app.player.PlaybackSelection;
import app.player.PlayerContext2;
import app.player.ToastUtils;

import com.bilibili.lib.media.resource.ExtraInfo;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.router.Router;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The adapter acts as the error holder's ReloadListener, so the reload button and the error
 * layout's back button both call back into it.
 */
public final class FullScreenTipsAdapter extends PlayerAdapter implements EventHub.EventListener, ErrorViewHolder.ReloadListener {
    private static final String TAG = "FullScreenTipsAdapter";
    // Shows the upgrade prompt instead of playing when the resource carries an upgrade limit.
    private PrePlayInterceptor mMediaResourceInterceptor = (MediaResource resource) -> {
        ExtraInfo info;
        // A null resource, null extra info or null upgrade limit all lead to false, and the
        // resource plays normally.
        if (resource != null) {
            info = resource.getExtraInfo();
        } else {
            info = null;
        }
        boolean intercepted;
        if (info != null && info.getUpgradeLimit() != null) {
            showUpgradeView(info.getUpgradeLimit());
            intercepted = true;
        } else {
            intercepted = false;
        }
        return intercepted;
    };
    private ErrorViewHolder mErrorViewHolder;
    private UpgradeLimitView mUpgradeLimitViewHolder;

    public FullScreenTipsAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached(PlaybackSelection selection) {
        registerEvent(this, "BasePlayerEventShowErrorTips", "BasePlayerEventShowNewFeature", "BasePlayerEventPlayingPageChanged");
        this.mPlayerController.addPrePlayInterceptor(this.mMediaResourceInterceptor);
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        // When playback is prepared, any error or upgrade screen left over is cleared. Event 20013
        // is sent whenever the upgrade holder exists, even if its view was not attached.
        if (this.mErrorViewHolder != null) {
            this.mErrorViewHolder.hideError();
        }
        if (this.mUpgradeLimitViewHolder != null) {
            this.mUpgradeLimitViewHolder.detach();
            feedExtraEvent(20013, new Object[0]);
        }
    }

    @Override
    public void onRelease() {
        if (this.mErrorViewHolder != null) {
            this.mErrorViewHolder.hideError();
        }
        this.mPlayerController.removePrePlayInterceptor(this.mMediaResourceInterceptor);
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("BasePlayerEventShowErrorTips".equals(event)) {
            // While a higher popup is reported, an error tip already on screen is hidden and no
            // new one is shown.
            if (hasHigherPopupShown()) {
                if (this.mErrorViewHolder != null) {
                    this.mErrorViewHolder.hideError();
                    return;
                }
                return;
            }
            // A missing first argument becomes an empty string, and ErrorViewHolder replaces that
            // with its default message.
            showErrorLayout(String.valueOf((args == null || args.length < 1) ? "" : args[0]));
        } else if ("BasePlayerEventPlayingPageChanged".equals(event) && this.mUpgradeLimitViewHolder != null) {
            this.mUpgradeLimitViewHolder.detach();
        }
    }

    @Override
    public void onReload() {
        // The error layout is hidden before reloading, so a reload that fails again can show it
        // fresh.
        if (this.mErrorViewHolder != null) {
            this.mErrorViewHolder.hideError();
        }
        PageSelector selector = getPlayerParamsHolder();
        PlayerParams params = selector != null ? selector.params : null;
        // The portrait branch needs params, a video, and the bundle flag set to true, and a
        // missing flag counts as false. For example, when hasVideo() is true but the flag was
        // never written, the check fails and the resolver task runs instead.
        if (params != null && params.hasVideo() && ((Boolean) ParamsBundle.fromParams(selector.params).getValue("bundle_key_player_params_view_changed", (Object) Boolean.valueOf(false))).booleanValue()) {
            postEvent("BasePlayerEventRequestPortraitPlaying");
            feedExtraEvent(1042, true);
            return;
        }
        executeResolverTask(getContext(), null);
    }

    @Override
    public void onBackClicked() {
        performBackPressed();
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldScreenMode, PlayerScreenMode newScreenMode) {
        // The mode is only applied while the error layout is shown, because showErrorLayout sets
        // the current mode each time it shows the layout.
        if (this.mErrorViewHolder != null && this.mErrorViewHolder.isLayoutShown()) {
            this.mErrorViewHolder.setScreenMode2(newScreenMode);
        }
        if (this.mUpgradeLimitViewHolder != null) {
            this.mUpgradeLimitViewHolder.updateBackVisibility(newScreenMode);
        }
        // This matches the 20012 event in showUpgradeView, so switching to VERTICAL_THUMB with the
        // upgrade screen up sends the same event.
        if (newScreenMode == PlayerScreenMode.VERTICAL_THUMB && this.mUpgradeLimitViewHolder != null && this.mUpgradeLimitViewHolder.isShown()) {
            feedExtraEvent(20012, new Object[0]);
        }
    }

    private void showUpgradeView(ExtraInfo.UpgradeLimit data) {
        final ViewGroup parent = getRootView();
        final Context context = getContext();
        if (parent != null && context != null) {
            if (getCurrentScreenMode() == PlayerScreenMode.VERTICAL_THUMB) {
                feedExtraEvent(20012, new Object[0]);
            }
            // The holder and its listener are created once, and the listener keeps the context
            // from that first call. Later intercepts only rebind the data and reattach the view.
            if (this.mUpgradeLimitViewHolder == null) {
                this.mUpgradeLimitViewHolder = new UpgradeLimitView();
                this.mUpgradeLimitViewHolder.inflateView(parent);
                this.mUpgradeLimitViewHolder.setListener(new UpgradeLimitListener() {

                    @Override
                    public void onJump(@NotNull String url) {
                        try {
                            BLog.i(FullScreenTipsAdapter.TAG, "goto upgrade...");
                            Router.getGlobal().withContext(FullScreenTipsAdapter.this.getActivity()).open(url);
                        } catch (Exception e) {
                            // Any exception from routing the URL is caught and shown as a short
                            // toast instead of being propagated.
                            ToastUtils.showShort(context, "检查更新失败");
                        }
                    }

                    @Override
                    public void onBack() {
                        FullScreenTipsAdapter.this.performBackPressed();
                    }
                });
            }
            hideBufferingView();
            this.mUpgradeLimitViewHolder.bind(data);
            this.mUpgradeLimitViewHolder.attachTo(parent);
            // The back button's visibility is synced with the current mode after each attach and
            // again on every screen-mode change.
            this.mUpgradeLimitViewHolder.updateBackVisibility(getCurrentScreenMode());
        }
    }

    private void showErrorLayout(String errorContent) {
        if (this.mErrorViewHolder == null) {
            this.mErrorViewHolder = new ErrorViewHolder();
            this.mErrorViewHolder.setReloadListener(this);
        }
        this.mErrorViewHolder.showError(getContext(), getRootView(), errorContent);
        // The mode is set after showError because setScreenMode2 has no effect until the layout
        // has been inflated.
        this.mErrorViewHolder.setScreenMode2(getCurrentScreenMode());
    }

    private boolean hasHigherPopupShown() {
        DemandPlayerEvent.PopupQueryResult<Boolean> result = new DemandPlayerEvent.PopupQueryResult<>();
        // The query result is passed along with the event to be filled in. An empty item list
        // means no higher popup, and a single TRUE is enough to suppress the error tip.
        postEvent("DemandPlayerEventIsHigherPopupShown", DemandPlayerEvent.DemandPopupWindows.ErrorTip, result);
        return result.items.contains(Boolean.TRUE);
    }
}
