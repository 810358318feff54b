/*
 * Reports ad exposures. It packs an AdvSourceInfo, its AdvertiseVo and the creative content into a
 * Bundle and passes that Bundle to a named action on the global Router. Both public methods start
 * from the same base bundle. The MMA variant also adds the creative's show and click URLs.
 */
package com.mall.base.adv;

import android.os.Bundle;

import com.bilibili.lib.router.Router;

public class AdvExposer {

    /**
     * 广告曝光
     */
    public static void expose(AdvSourceInfo advSourceInfo) {
        Bundle bundle = buildExposeBundle(advSourceInfo);
        Router.getGlobal().withExtras(bundle).getInstance("action://ad/expose");
    }

    private static Bundle buildExposeBundle(AdvSourceInfo advSourceInfo) {
        Bundle bundle = new Bundle();

        // A null source is replaced by a blank one, so the nine base keys are still written with
        // default values, such as server_type -1 and id 0.
        if (advSourceInfo == null) {
            advSourceInfo = new AdvSourceInfo();
        }

        bundle.putBoolean("is_ad_loc", advSourceInfo.isAdLoc);
        bundle.putBoolean("is_ad", advSourceInfo.isAd);
        bundle.putLong("src_id", advSourceInfo.sourceId);
        bundle.putLong("idx", advSourceInfo.index);
        bundle.putString("ip", advSourceInfo.clientIp);
        bundle.putLong("server_type", advSourceInfo.serverType);
        bundle.putLong("resource_id", advSourceInfo.resourceId);
        bundle.putLong("id", advSourceInfo.id);
        bundle.putString("request_id", advSourceInfo.requestId);

        // ad_cb and creative_id are added only when advertiseVO exists. link, which holds the
        // creative's click URL, is added only when its content also exists. Otherwise these keys
        // are simply absent.
        if (advSourceInfo.advertiseVO != null) {
            bundle.putString("ad_cb", advSourceInfo.advertiseVO.adCb);
            bundle.putLong("creative_id", advSourceInfo.advertiseVO.creativeId);

            if (advSourceInfo.advertiseVO.creativeContent != null) {
                bundle.putString("link", advSourceInfo.advertiseVO.creativeContent.clickUrl);
            }
        }

        return bundle;
    }

    /**
     * 用于请求mma链接曝光
     */
    public static void exposeMma(AdvSourceInfo advSourceInfo) {
        Bundle bundle = buildExposeBundle(advSourceInfo);

        // The null checks are repeated here because buildExposeBundle swaps in a blank source only
        // in its own local variable, not in the caller's.
        if (advSourceInfo != null && advSourceInfo.advertiseVO != null && advSourceInfo.advertiseVO.creativeContent != null) {
            bundle.putString("show_url", advSourceInfo.advertiseVO.creativeContent.showUrl);
            bundle.putString("click_url", advSourceInfo.advertiseVO.creativeContent.clickUrl);
        }
        Router.getGlobal().withExtras(bundle).getInstance("action://ad/expose-mma");
    }

}
