/*
 * Keeps the player's danmaku and playback options in step with cloud-stored key/value options.
 * When the view is created, a KVOCloudSync is asked to sync, and its callback writes the returned
 * JSON into the current PlayerParams. Where a player controller exists, the callback also pushes
 * the values into the live danmaku player. Options-changed events only set a dirty flag, and a
 * later commit event turns any number of recorded changes into a single refresh call. Both paths
 * share one lazily created sync service.
 */
package tv.danmaku.biliplayer.features.options;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import app.player.EventHub;
import app.player.PlayerContext2;

import com.alibaba.fastjson.JSONObject;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.biliplayer.features.options.cloud.KVOCloudSync;
import tv.danmaku.biliplayer.features.options.cloud.KVOData;
import tv.danmaku.biliplayer.features.options.cloud.KVOKeyMap;
import tv.danmaku.biliplayer.features.options.cloud.KVOSyncService;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;

public final class KVOPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {
    private static final String TAG = "KVO";
    /**
     * Dirty flag that onChange sets for keys found in the key map and commit reads and clears. It
     * starts false, so a commit with no qualifying change does nothing.
     */
    private boolean mKVOChanged;
    /**
     * Whichever of syncKVO or commit runs first creates it, and both then reuse that one instance.
     */
    private KVOSyncService mKVOManager;

    public KVOPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
        this.mKVOChanged = false;
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Both events are routed to onEvent: a change is only recorded there, and the commit event
        // is what acts on it.
        registerEvent(this, "DemandPlayerEventKVOOptionsChanged", "DemandPlayerEventKVOOptionsCommit");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pulls the cloud options each time the view is created, after the base class has set the
        // view up.
        syncKVO();
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("DemandPlayerEventKVOOptionsChanged".equals(event)) {
            // Needs a String key in args[0] and a value in args[1]; shorter or mistyped payloads
            // are dropped without notice.
            if (args.length >= 2 && (args[0] instanceof String)) {
                onChange((String) args[0], args[1]);
            }
        } else if ("DemandPlayerEventKVOOptionsCommit".equals(event)) {
            commit();
        }
    }

    // Marks the options as dirty when the changed key is one of the cloud-synced keys.
    private boolean onChange(String key, Object value) {
        // A fresh placeholder Object fills the second slot, so the lookup relies on how KeyPair
        // equality treats that slot; the value argument is never consulted.
        KVOKeyMap.KeyPair keyPair = new KVOKeyMap.KeyPair(key, new Object());
        if (KVOKeyMap.KeyMappings.keyMap.containsValue(keyPair)) {
            this.mKVOChanged = true;
        }
        return false;
    }

    private void commit() {
        if (this.mKVOChanged) {
            if (this.mKVOManager == null) {
                this.mKVOManager = new KVOCloudSync();
            }
            // No callback is passed, so nothing here reacts to the refresh result, and the flag is
            // cleared as soon as the call returns.
            this.mKVOManager.refresh(getContext(), null);
            this.mKVOChanged = false;
        }
    }

    private void syncKVO() {
        if (this.mKVOManager == null) {
            this.mKVOManager = new KVOCloudSync();
        }
        // The callback hands the data object to applyKVO. A null result, or one without a data
        // object, is only logged and leaves the current settings untouched.
        this.mKVOManager.sync(getContext(), new KVOSyncService.SyncCallback() {
            @Override
            public void onData(KVOData data) {
                if (data == null || data.mData == null) {
                    BLog.i("KVO", "empty kvo data");
                } else {
                    KVOPlayerAdapter.this.applyKVO(data.mData);
                }
            }
        });
    }

    /**
     * Each option is skipped when its key yields null. All options except scroll blocking are also
     * compared with a current value first and written only when they differ.
     */
    private void applyKVO(@NonNull JSONObject kvo) {
        PlayerParams playerParams = getPlayerParams();
        // Without player params nothing is applied, and the payload from this sync is dropped.
        if (playerParams != null) {
            IDanmakuParams danmakuConfig = playerParams.danmakuParams;
            Boolean repeatBlocking = kvo.getBoolean("player_danmaku_blockrepeat");
            if (!(repeatBlocking == null || repeatBlocking.equals(Boolean.valueOf(danmakuConfig.isShowAdvanced())))) {
                danmakuConfig.setShowScrollDanmaku(repeatBlocking.booleanValue());
                // The config value is updated even when no controller exists; the controller call
                // only pushes the change to the running danmaku player.
                if (this.mPlayerController != null) {
                    this.mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.DUPLICATE_MERGING, repeatBlocking);
                }
            }
            Boolean topBlocking = kvo.getBoolean("player_danmaku_blocktop");
            if (!(topBlocking == null || topBlocking.equals(Boolean.valueOf(danmakuConfig.isBlockTop())))) {
                danmakuConfig.setBlockTop(topBlocking.booleanValue());
                if (this.mPlayerController != null) {
                    this.mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.BLOCK_TOP, topBlocking);
                }
            }
            Boolean bottomBlocking = kvo.getBoolean("player_danmaku_blockbottom");
            if (!(bottomBlocking == null || bottomBlocking.equals(Boolean.valueOf(danmakuConfig.isBlockBottom())))) {
                // The config stores the inverse while the player option gets the blocking value
                // itself. For example, blockbottom true gives setShowBottomDanmaku(false) and
                // BLOCK_BOTTOM true.
                danmakuConfig.setShowBottomDanmaku(!bottomBlocking.booleanValue());
                if (this.mPlayerController != null) {
                    this.mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.BLOCK_BOTTOM, bottomBlocking);
                }
            }
            Boolean scrollBlocking = kvo.getBoolean("player_danmaku_blockscroll");
            // This option is applied whenever present, with no equality check. One flag drives
            // both scroll directions, so true blocks both left and right.
            if (scrollBlocking != null) {
                danmakuConfig.setBlockToLeft(scrollBlocking.booleanValue());
                danmakuConfig.setBlockToRight(scrollBlocking.booleanValue());
                if (this.mPlayerController != null) {
                    this.mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.BLOCK_SCROLL, scrollBlocking);
                }
            }
            Boolean colorfulBlocking = kvo.getBoolean("player_danmaku_blockcolorful");
            if (!(colorfulBlocking == null || colorfulBlocking.equals(Boolean.valueOf(danmakuConfig.isShowMask())))) {
                danmakuConfig.setShowBottomDanmaku(colorfulBlocking.booleanValue());
                if (this.mPlayerController != null) {
                    this.mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.BLOCK_COLORFUL, colorfulBlocking);
                }
            }
            Boolean specialBlocking = kvo.getBoolean("player_danmaku_blockspecial");
            if (!(specialBlocking == null || specialBlocking.equals(Boolean.valueOf(danmakuConfig.isAntiOverlap())))) {
                danmakuConfig.setShowSpecial(!specialBlocking.booleanValue());
                if (this.mPlayerController != null) {
                    this.mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.BLOCK_SPECIAL, specialBlocking);
                }
            }
            Float opacity = kvo.getFloat("player_danmaku_opacity");
            // Float.equals compares exact bit patterns, so a stored opacity that differs only in
            // its last bit still counts as a change.
            if (!(opacity == null || opacity.equals(Float.valueOf(danmakuConfig.getAlpha())))) {
                danmakuConfig.setAlpha(opacity.floatValue());
                if (this.mPlayerController != null) {
                    this.mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.TRANSPARENCY, opacity);
                }
            }
            Integer maxLines = kvo.getInteger("player_danmaku_density");
            // Only the config is updated for this option; no controller option is sent.
            if (!(maxLines == null || maxLines.equals(Integer.valueOf(danmakuConfig.getMaxLines())))) {
                danmakuConfig.setMaxLines(maxLines.intValue());
            }
            Float scale = kvo.getFloat("player_app_danmaku_strokewidth");
            if (!(scale == null || scale.equals(Float.valueOf(danmakuConfig.getStrokeWidth())))) {
                danmakuConfig.setStrokeWidthScale(scale.floatValue());
            }
            Float density = kvo.getFloat("player_danmaku_domain");
            if (!(density == null || density.equals(Float.valueOf(danmakuConfig.getDensity())))) {
                danmakuConfig.setDensity(density.floatValue());
                if (this.mPlayerController != null) {
                    this.mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.SCREEN_DOMAIN, density);
                }
            }
            VideoViewParams videoViewParams = playerParams.videoParams;
            Integer interactMode = kvo.getInteger("player_app_playback_mode");
            if (interactMode != null) {
                // Translate the cloud-side playback mode into the local one.
                interactMode = KVOKeyMap.KeyMappings.valueMap.get(interactMode.intValue());
            }
            // If the value map yields null, interactMode is left unchanged, and the same holds
            // when video params are missing. Only the mapped number is compared with the current
            // mode, never the raw cloud number.
            if (!(videoViewParams == null || interactMode == null || interactMode.equals(Integer.valueOf(videoViewParams.interactMode)))) {
                videoViewParams.interactMode = interactMode.intValue();
            }
            Boolean backgroundMode = kvo.getBoolean("player_app_playback_background");
            // Background playback lives in the params bundle rather than a typed field. An absent
            // entry reads as false, so cloud true on a fresh bundle writes true, while cloud false
            // writes nothing.
            ParamsBundle bundle = ParamsBundle.fromParams(playerParams);
            if (backgroundMode != null && !backgroundMode.equals(bundle.getValue("bundle_key_player_params_controller_enable_background_music", Boolean.valueOf(false)))) {
                bundle.putSerializable("bundle_key_player_params_controller_enable_background_music", backgroundMode);
            }
        }
    }
}
