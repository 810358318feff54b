/*
 * Builds the player title for bangumi content. In page mode 1 it uses the bundle title, for
 * episodes it uses the show index plus the page title, and for other content it uses the
 * superclass title.
 */
package com.bilibili.bangumi.player.basic;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.PlayerContext2;

import java.util.Locale;

import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.demand.BaseBasicPlayerAdapter;

public class BangumiBasicPlayerAdapter extends BaseBasicPlayerAdapter {


    public BangumiBasicPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    /**
     * Page mode 1 returns the bundle title at once. Non-episode content discards the bundle title
     * in favour of super.getTitle(). An episode with an empty show index keeps the bundle title.
     */
    @Override
    protected String getTitle() {
        String result = null;
        PageSelector selector = getPlayerParamsHolder();
        if (selector != null) {
            PlayerParams params = selector.params;
            if (params != null) {
                ResolveResourceParams resolveParams = params.videoParams.getResolveParams();
                result = (String) ParamsBundle.fromParams(params).getValue("bundle_key_player_params_title", "");
                if (getPageMode() == 1) {
                    return result;
                }
                if (params.isEpisode()) {
                    if (!TextUtils.isEmpty(resolveParams.mPageShowIndex)) {
                        result = resolveParams.mPageShowIndex;
                        if (!TextUtils.isEmpty(resolveParams.mPageTitle)) {
                            result = String.format(Locale.US, "%s - %s", result, resolveParams.mPageTitle);
                        }
                    }
                } else {
                    result = super.getTitle();
                }
            }
        }
        return result;
    }

    /**
     * Defaults to 2 when the bundle has no page mode.
     */
    private int getPageMode() {
        return (Integer) ParamsBundle.fromParams(getPlayerParams()).getValue("bundle_key_page_mode", 2);
    }

}
