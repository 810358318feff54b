/*
 * Rewrites a response's current http URL through FreeStreamHelper when it returns a replacement,
 * then shows a toast the next time the player reaches STARTED. Responses that are invalid, have no
 * current URL or use a non-http scheme pass through unchanged.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

import common.R;

import com.bilibili.base.BiliContext;
import app.player.ToastUtils;
import com.bilibili.multitypeplayer.player.audio.features.freestream.FreeStreamHelper;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import rx.Single;

/**
 * 流量免费相关工作.
 *
 **/

public class FreeStreamUrlAdapter implements UrlAdapter {
    private RxMediaPlayer player;
    public FreeStreamUrlAdapter(RxMediaPlayer player) {
        this.player = player;
    }

    @Override
    public UrlResponseV2 adapt(UrlResponseV2 urlResponse, boolean fetched) throws Exception {
        if (!urlResponse.isValid())
            return urlResponse;
        String url = UrlResponseV2.getCurrentUrl(urlResponse);
        if (url == null || !url.startsWith("http")) {
            return urlResponse;
        }
        String freeUrl = FreeStreamHelper.convertUrl(url);
        if (freeUrl != null) {
            UrlResponseV2.setCurrentUrl(urlResponse, freeUrl);
            // delaySubscription holds the toast until the state stream emits STARTED; one toast is
            // queued per converted URL.
            Single.just("")
                    .delaySubscription(player.observeState().filter(props ->
                            props == RxMediaPlayer.PlayerState.STARTED))
                    .subscribe(ss -> ToastUtils.showShort(BiliContext.getApplication(),
                            R.string.music_dialog_title_mobile_net_free_success)
                    , RxErrorAction.create());
        }
        return urlResponse;
    }

    @Override
    public int getPriority() {
        // -2 places this after adapters with higher priority, such as CdnQualityTester at 1.
        return -2;
    }
}
