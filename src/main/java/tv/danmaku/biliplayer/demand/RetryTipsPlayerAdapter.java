/*
 * Adds a retry prompt to player switching. When the codec-config-changed event reports that no
 * player is left after at least one successful prepare, it shows an action toast. Taking the
 * action resolves a fresh codec config, restores the playback position and restarts resource
 * resolution. A later prepare dismisses any pending toast.
 */
package tv.danmaku.biliplayer.demand;

import android.content.Context;
import android.support.annotation.NonNull;

import app.player.AppResources14.Strings;
import app.player.PlayerContext2;

import com.bilibili.lib.media.resource.PlayerCodecConfig;

import tv.danmaku.biliplayer.basic.context.CodecConfigResolver;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class RetryTipsPlayerAdapter extends SwitchablePlayerAdapter implements
        PlayerToast.ToastActionListener {
    private int mLastPosition;

    private PlayerToast mPlayerToast;
    private boolean mPrepared;

    public RetryTipsPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "BasePlayerEventCodecConfigChanged");
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        mPrepared = true;
        super.onPrepared(iMediaPlayer);
        if (mPlayerToast != null) {
            PlayerToastFactory.postDismiss(this, mPlayerToast);
            mPlayerToast = null;
        }
    }

    @Override
    public void onEvent(String key, Object... args) {
        if ("BasePlayerEventCodecConfigChanged".equals(key)) {
            PlayerCodecConfig config = getPlayerCodecConfig();
            // A toast is shown only when four conditions hold: the config reports player NONE, the
            // player has prepared at least once, and no toast is currently held. An earlier
            // failure before any prepare produces no prompt.
            if (config != null && PlayerCodecConfig.Player.NONE.equals(config.player) && mPrepared &&
                    mPlayerToast == null) {
                mPlayerToast = PlayerToastFactory.createActionToastFromRes(
                        Strings.PlayerReactTips_unknown_error_on_playing,
                        Strings.PlayerReactTips_retry_playing_action, this);
            }
        }

        // Forwarded so the base class still handles its position and play-pause events.
        super.onEvent(key, args);
    }

    @Override
    public void onAction(int actionMode) {
        Context context = getContext();
        CodecConfigResolver codecConfigResolver = getPlayerCodecConfigStrategy();
        PlayerParams params = getPlayerParams();
        if (context == null || mPlayerController == null || codecConfigResolver == null ||
                params == null) {
            return;
        }

        // The toast's action is taken, so a later failure may offer a new one.
        mPlayerToast = null;
        // The position is read before the codec config is replaced, so the retry can resume where
        // playback stopped.
        mLastPosition = getCurrentPosition();
        showBufferingView();

        PlayerCodecConfig codecConfig = codecConfigResolver.resolveCodecConfig(getActivity(),
                        params.videoParams);
        setPlayerCodecConfig(codecConfig);
        // Danmaku is reset for every source except one whose video params key equals "qq",
        // ignoring case.
        if (!"qq".equalsIgnoreCase(params.videoParams.getKey())) {
            mPlayerController.resetDanmaku();
        }
        // A position of 0 or less is not restored, and playback starts from the beginning.
        if (mLastPosition > 0) {
            seek(mLastPosition);
        }
        // Runs resolution again with the new codec config.
        executeResolverTask(context, null);
    }

    @Override
    public void onDismiss() {

    }
}
