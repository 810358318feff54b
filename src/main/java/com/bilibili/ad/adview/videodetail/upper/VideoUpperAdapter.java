/*
 * Section adapter for the video-detail upper ad. It lists no items of its own and, for any view
 * type, builds a ProxyVideoUpperHolder that wraps a static holder picked by view type together
 * with a V1 and a V2 dynamic holder. It keeps the proxies whose views are attached and forwards
 * "scrollStateChanged" events to them, while an "avid" event stores the video id that the holders
 * read for dislike reports. Ad events from a proxy go to the listener given in setListener.
 * CardTypeResolver maps the first entry of a "cms" JSON extra to the view type that
 * createViewHolder expects.
 */
package com.bilibili.ad.adview.videodetail.upper;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.EventSection;
import app.player.RecyclerScrollListener;
import app.ResourceIds;
import app.player.RecyclerAdapterBase;

import com.alibaba.fastjson.JSON;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.RecyclerView;

public final class VideoUpperAdapter extends EventSection implements Action {

    private EventSection.EventListener scrollListener;

    private List<RecyclerScrollListener> holders;

    /**
     * Written by the "avid" event and read by the holders when they send dislike feedback; 0 until
     * that event arrives.
     */
    public long avid;

    public VideoUpperAdapter() {
        // holders has no initializer, so on a new instance the first branch creates the list.
        if (null == holders) {
            holders = new ArrayList<>();
        } else {
            holders.clear();
        }
    }

    @Override
    public Object getItem2(int position) {
        return null;
    }

    @Override
    public int getCount5() {
        return 0;
    }

    @Override
    public Object act(RouteRequest2 request) {
        // Router entry point: a non-null request gets a fresh adapter, and a null request gets
        // null.
        return null != request ? new VideoUpperAdapter() : null;
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        VideoUpperAdSectionViewHolder dynamicHolder = null;
        // View types 105 to 111 are the ones CardTypeResolver produces; any other type leaves the
        // static holder null.
        switch (viewType) {
            case 105:
                dynamicHolder = UpperHolderNone.create(parent, this);
                break;
            case 106:
                dynamicHolder = CommonHolderSmall.create(parent, this);
                break;
            case 107:
                dynamicHolder = CommonHolderLarge.create(parent, this);
                break;
            case 108:
                dynamicHolder = MallHolderSmall.create(parent, this);
                break;
            case 109:
                dynamicHolder = MallHolderLarge.create(parent, this);
                break;
            case 110:
                dynamicHolder = GameHolderSmall.create(parent, this);
                break;
            case 111:
                dynamicHolder = GameHolderLarge.create(parent, this);
                break;

        }
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds.Layout.bili_ad_frgment_video_page_list_proxy, parent, false);
        // Each call builds a new proxy and new V1 and V2 dynamic holders, whichever static holder
        // is chosen.
        ProxyVideoUpperHolder proxyVideoUpperHolder = new ProxyVideoUpperHolder(v, this);
        proxyVideoUpperHolder.setDynamicHolder(VideoUpperHolderDynamic.create(parent, this));
        proxyVideoUpperHolder.setSecondDynamicHolder(VideoUpperHolderDynamicV2.createV2(parent, this));
        proxyVideoUpperHolder.setStaticHolder(dynamicHolder);
        proxyVideoUpperHolder.setBasicListener((event, args) -> {
            // Events are dropped while no listener has been set.
            if (null != scrollListener) {
                scrollListener.onEvent(event, args);
            }
        });
        // Holders stay in the list only while their view is attached, and receive scroll events
        // only during that time.
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // The contains check stops a proxy from being added twice when its view is
                // attached again.
                if (!holders.contains(proxyVideoUpperHolder)) {
                    holders.add(proxyVideoUpperHolder);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                holders.remove(proxyVideoUpperHolder);
            }
        });
        return proxyVideoUpperHolder;
    }

    @Override
    public void setListener(EventListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onEvent(String event, Object... args) {
        switch (event) {
            case "scrollStateChanged":
                // args[0] must be the RecyclerView and args[1] an Integer; every attached proxy
                // receives the same value through onItemExposed.
                if (null != args && args.length >= 2) {
                    RecyclerView view = (RecyclerView) args[0];
                    int position = (int) args[1];
                    if (null != holders && holders.size() > 0) {
                        for (RecyclerScrollListener listener : holders) {
                            listener.onItemExposed(view, position);
                        }
                    }
                }
                break;
            case "avid":
                // args[0] is unboxed as a Long.
                avid = (long) args[0];
                break;
        }
    }

    public static class CardTypeResolver implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return resolveViewType(request);
        }

        public Integer resolveViewType(RouteRequest2 request) {
            // Stays 105 when the extras, the JSON, the first entry or its card is missing, when
            // cardType is outside 8 to 13, or when parsing throws, because every exception is
            // swallowed.
            int cardType = 105;
            Bundle bundle = request.extras;
            if (null != bundle) {
                try {
                    String cmsJsonString = bundle.getString("cms");
                    if (null != cmsJsonString && !TextUtils.isEmpty(cmsJsonString)) {
                        // Only the first parsed entry counts. Example: a cms array whose first
                        // card has cardType 12 yields 110, and cardType 13 yields 111.
                        List<CM> cmList = JSON.parseArray(cmsJsonString, CM.class);
                        if (null != cmList && cmList.size() > 0) {
                            CM model = cmList.get(0);
                            if (null != model && null != model.adInfo && null != model.adInfo.extra
                                    && null != model.adInfo.extra.card) {
                                Card card = model.adInfo.extra.card;
                                if (card.cardType == 8) {// small
                                    cardType = 106;
                                } else if (card.cardType == 9) {// large
                                    cardType = 107;
                                } else if (card.cardType == 10) {// mall small
                                    cardType = 108;
                                } else if (card.cardType == 11) {// mall large
                                    cardType = 109;
                                } else if (card.cardType == 12) {
                                    cardType = 110;
                                }else if (card.cardType == 13) {
                                   cardType = 111;
                               }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            return cardType;
        }
    }
}
