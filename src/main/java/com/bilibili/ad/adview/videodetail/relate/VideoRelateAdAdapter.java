/*
 * Supplies related-video ad cards to a list: the section itself reports no items and a view type
 * of -1, and createViewHolder builds a proxy holder for a given view type. For view types 101 to
 * 104 it pairs a static holder with a first dynamic-layout holder, and for every view type it also
 * attaches a v2 dynamic holder. The proxy holder's action events go to the listener given through
 * setListener. CardTypeResolver turns a route request's "extra" JSON into those same view type
 * codes, so its output is what createViewHolder switches on.
 */
package com.bilibili.ad.adview.videodetail.relate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.EventSection;
import app.player.RecyclerAdapterBase;
import app.player.ResourceIds13;

import com.alibaba.fastjson.JSON;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public final class VideoRelateAdAdapter extends EventSection implements Action {
    private EventSection.EventListener listener;
    /**
     * Overwritten on each createViewHolder call, so it only refers to the most recently created
     * holder.
     */
    private ProxyVideoRelateHolder proxyHolder;

    @Override
    public Object getItem2(int position) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    @Override
    public int getCount5() {
        return 0;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        VideoRelateAdSectionViewHolder staticHolder = null;
        VideoRelateHolderDynamic dynamicHolderB = null;
        VideoRelateHolderDynamic dynamicHolderC = null;
        // View types come from CardTypeResolver, e.g. card type 5 resolves to 102, which gets
        // VideoRelateHolder5 plus a dynamic holder inflated for 102. Any other value leaves both
        // holders null, and the proxy is still built with nulls.
        switch (viewType) {
            case 101:
                staticHolder = VideoRelateHolder4.create(parent);
                dynamicHolderB = VideoRelateHolderDynamic.create(parent, viewType);
                break;

            case 102:
                staticHolder = VideoRelateHolder5.create(parent);
                dynamicHolderB = VideoRelateHolderDynamic.create(parent, viewType);
                break;

            case 103:
                staticHolder = VideoRelateHolder6.create(parent);
                dynamicHolderB = VideoRelateHolderDynamic.create(parent, viewType);
                break;

            case 104:
                staticHolder = VideoRelateHolder19.create(parent);
                dynamicHolderB = VideoRelateHolderDynamic.create(parent, viewType);
                break;
            default:
                break;
        }

        // Inflated with attachToRoot false because the list attaches the returned holder's view
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds13.Layout2.bili_ad_frgment_video_page_list_proxy, parent, false);
        proxyHolder = new ProxyVideoRelateHolder(view);
        proxyHolder.setDynamicHolderB(dynamicHolderB);
        proxyHolder.setStaticHolder(staticHolder);

        //动态卡片的 v2 布局
        dynamicHolderC = VideoRelateHolderDynamicV2.create(parent);
        // The v2 dynamic holder is created for every view type, including ones that matched no
        // case above.
        proxyHolder.setDynamicHolderC(dynamicHolderC);

        // The lambda reads the listener field when an event fires, not when the holder is built. A
        // listener set later is still used, and events are dropped while it is null.
        proxyHolder.setActionCallback((eventType, extras) -> {
            if (listener != null) {
                listener.onEvent(eventType, extras);
            }
        });

        return proxyHolder;
    }


    @Override
    public void setListener(EventSection.EventListener listener) {
        this.listener = listener;
    }

    @Override
    public Object act(RouteRequest2 request) {
        // Each non-null route request yields a fresh adapter; a null request yields null.
        return request != null ? new VideoRelateAdAdapter() : null;
    }

    public static class CardTypeResolver implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return resolveCardType(request);
        }

        /**
         * Maps the ad card type inside the "extra" JSON string to a view type: 4 to 101, 5 to 102,
         * 6 to 103 and 19 to 104. Any other card type, missing extras, empty JSON or a missing
         * card gives -1.
         */
        public Integer resolveCardType(RouteRequest2 request) {
            int result = -1;
            Bundle bundle = request.extras;
            if (null != bundle) {
                // Any exception from reading or parsing the JSON is swallowed, so malformed input
                // also yields -1.
                try {
                    String extraJson = bundle.getString("extra");
                    if (!TextUtils.isEmpty(extraJson)) {
                        FeedExtra extra = JSON.parseObject(extraJson, FeedExtra.class);
                        if (null != extra && null != extra.card) {
                            switch (extra.card.cardType) {
                                case 4:
                                    result = 101;
                                    break;
                                case 5:
                                    result = 102;
                                    break;
                                case 6:
                                    result = 103;
                                    break;
                                case 19:
                                    result = 104;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            return result;
        }
    }
}
