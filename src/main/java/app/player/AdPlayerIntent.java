/*
 * Supplies the ad player's launch Intent and its volume control. getActivityIntent serialises
 * whatever PlayerParams were last set into the Intent extras through PlayerParamsStore, so
 * setPlayerParams should be called before the intent is built.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

/**
 * 广告播放器 Intent 辅助类
 * 
 * 负责构建播放器的启动参数和配置。
 */
public class AdPlayerIntent extends AbsPlayerPresenter {

    private PlayerParams playerParams;

    public AdPlayerIntent(Context context, @Nullable PlayerDelegateHolder.Delegate delegate) {
        super(context, true, delegate);
    }

    public void setPlayerParams(PlayerParams params) {
        this.playerParams = params;
    }

    @Override
    protected Intent getActivityIntent() {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        PlayerParamsStore.saveParams(getContext(), extras, playerParams);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * 设置音量静音状态
     */
    public void setMuteVolume(boolean mute) {
        // Does nothing until the presenter has a player controller. Muting sets both channels to 0
        // and unmuting sets both back to 1.
        if (playerController != null) {
            if (mute) {
                playerController.setVolume(0.0F, 0.0F);
            } else {
                playerController.setVolume(1.0F, 1.0F);
            }
        }
    }
}
