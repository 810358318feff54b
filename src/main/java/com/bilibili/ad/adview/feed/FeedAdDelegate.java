/*
 * Feeds ad cards into a sectioned recycler list and is reached through router actions. One action
 * builds a configured delegate from route extras. The delegate's createViewHolder turns a
 * FeedAdCardTypes view type into a ProxyViewHolder wrapping up to three inner holders, and onEvent
 * relays player events to the holders inside the most recently built proxy. Two nested route
 * handlers parse a JSON feed item from the route's data extra: one returns its view type and the
 * other its card's video barrage list. The view type comes from FeedAdCardTypes.resolveViewType,
 * whose constants are the cases createViewHolder switches on.
 */
package com.bilibili.ad.adview.feed;

import static com.bilibili.ad.adview.feed.FeedAdCardTypes.*;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.player.EventSection;
import app.player.RecyclerAdapterBase;

import com.alibaba.fastjson.JSON;
import com.bilibili.ad.adview.feed.adav.FeedAdVideoNewViewHolder;
import com.bilibili.ad.adview.feed.adav.FeedAdVideoOldViewHolder;
import com.bilibili.ad.adview.feed.adav.FeedAdVideoSDViewHolder;
import com.bilibili.ad.adview.feed.adav.FeedAdVideoViewHolderV2;
import com.bilibili.ad.adview.feed.adav.FeedAdVideoViewHolderV2_NEW;
import com.bilibili.ad.adview.feed.adbrand.FeedAdBrandSDViewHolder;
import com.bilibili.ad.adview.feed.adbrand.FeedAdBrandViewHolder;
import com.bilibili.ad.adview.feed.adbrand.FeedAdBrandViewHolderV2;
import com.bilibili.ad.adview.feed.adbrand.FeedAdBrandViewHolderV2_NEW;
import com.bilibili.ad.adview.feed.adlarge.FeedAdLargeNewViewHolder;
import com.bilibili.ad.adview.feed.adlarge.FeedAdLargeOldViewHolder;
import com.bilibili.ad.adview.feed.adlarge.FeedAdLargeSDViewHolder;
import com.bilibili.ad.adview.feed.adlarge.FeedAdLargeViewHolderV2;
import com.bilibili.ad.adview.feed.adlarge.FeedAdLargeViewHolderV2_NEW;
import com.bilibili.ad.adview.feed.adtype26.FeedAdType26SDViewHolder;
import com.bilibili.ad.adview.feed.adtype26.FeedAdType26ViewHolder;
import com.bilibili.ad.adview.feed.adweb.FeedAdWebNewViewHolder;
import com.bilibili.ad.adview.feed.adweb.FeedAdWebOldViewHolder;
import com.bilibili.ad.adview.feed.adweb.FeedAdWebViewHolderV2;
import com.bilibili.ad.adview.feed.adweb.FeedAdWebViewHolderV2_NEW;
import com.bilibili.ad.adview.feed.adweb.FeedAdWebViewSDViewHolder;
import com.bilibili.ad.adview.feed.adwebs.FeedAdWebSNewViewHolder;
import com.bilibili.ad.adview.feed.adwebs.FeedAdWebSOldViewHolder;
import com.bilibili.ad.adview.feed.adwebs.FeedAdWebSSDViewHolder;
import com.bilibili.ad.adview.feed.adwebs.FeedAdWebSViewHolderV2;
import com.bilibili.ad.adview.feed.adwebs.FeedAdWebSViewHolderV2_NEW;
import com.bilibili.ad.adview.feed.dislike.DislikeViewHolderV3;
import com.bilibili.ad.adview.feed.dislike.DislikeViewHolderV4;
import com.bilibili.ad.adview.feed.dislike.DislikeViewHolderV4_NEW;
import com.bilibili.ad.adview.feed.dislike.DislikeViewHolderV5;
import com.bilibili.ad.adview.feed.dislike.DislikeViewHolderV5_NEW;
import com.bilibili.ad.adview.feed.dynamic.DynamicCanCancelViewHolderV2;
import com.bilibili.ad.adview.feed.dynamic.DynamicNoCancelViewHolderV2;
import com.bilibili.ad.adview.feed.dynamic.FeedDynamicViewHolder;
import com.bilibili.ad.adview.feed.dynamic.v2.DynamicCanCancelV1ViewHolder;
import com.bilibili.ad.adview.feed.dynamic.v2.DynamicCanCancelV2ViewHolder;
import com.bilibili.ad.adview.feed.dynamic.v2.DynamicCanCancelV2ViewHolder_NEW;
import com.bilibili.ad.adview.feed.dynamic.v2.DynamicNoCancelV2ViewHolder;
import com.bilibili.ad.adview.feed.dynamic.v2.DynamicNoCancelV2ViewHolder_NEW;
import com.bilibili.ad.adview.feed.inline.FeedAdAutoPlayerHolderV2;
import com.bilibili.ad.adview.feed.inline.FeedAdAutoPlayerHolderV2_NEW;
import com.bilibili.ad.adview.feed.inline.PlayerEventListener;
import com.bilibili.ad.adview.feed.model.FeedItem;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.List;

/**
 * The section reports no items or view types of its own and serves only to create holders and
 * relay events. cancelTime and directlyPlay are read when each holder is built, while the listener
 * is read each time an event fires.
 */
public final class FeedAdDelegate extends EventSection implements Action {

    /**
     * Passed to every proxy through setTimestamp; 120000 is the default both here and when the
     * route extras omit cancel_time.
     */
    private long cancelTime = 120000L;

    private boolean directlyPlay;

    private EventSection.EventListener listener;

    /**
     * Holds only the last proxy built by createViewHolder, since each call replaces it, so onEvent
     * reaches the holders of that one proxy alone.
     */
    private ProxyViewHolder proxyViewHolder;

    /**
     * The route action ignores this instance's settings and returns a new delegate built from the
     * request, or null when the request has no extras.
     */
    @Override
    public Object act(RouteRequest2 routeRequest) {
        return createFromRoute(routeRequest);
    }

    public FeedAdDelegate() {
    }

    public FeedAdDelegate(boolean directlyPlay) {
        this.directlyPlay = directlyPlay;
    }

    /**
     * Bundle.getBoolean defaults directly_play to false, so extras holding neither key yield a
     * delegate with the same settings as the no-argument one.
     */
    public FeedAdDelegate createFromRoute(RouteRequest2 request) {
        Bundle bundle = request.extras;
        if (null == bundle) {
            return null;
        }

        long cancelTime = bundle.getLong("cancel_time", 120000L);
        boolean directlyPlay = bundle.getBoolean("directly_play");
        FeedAdDelegate delegate = new FeedAdDelegate(directlyPlay);
        // No constructor takes the cancel time, so it is written straight into the new instance's
        // private field.
        delegate.cancelTime = cancelTime;
        return delegate;
    }

    @Override
    public void setListener(EventSection.EventListener listener) {
        this.listener = listener;
    }

    /**
     * Each case fills normal, and content cards also get a dynamic and a dynamicV2 holder. The
     * TYPE27 variants and the dislike types set only normal and leave the other two null.
     * FEED_AD_NONE alone returns a bare FeedHolderNone with no proxy, while a value matching no
     * case leaves all three null and still gets a proxy.
     */
    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        FeedAdSectionViewHolder normal = null;
        FeedDynamicViewHolder dynamic = null;
        FeedDynamicViewHolder dynamicV2 = null;

        switch (viewType) {
            case FEED_AD_VIDEO_OLD: {
                // directlyPlay reaches only the two v1 video holders; every other factory takes
                // just the parent.
                normal = FeedAdVideoOldViewHolder.create(directlyPlay, parent);
                dynamic = FeedAdVideoSDViewHolder.create(parent);
                dynamicV2 = DynamicCanCancelV1ViewHolder.create(parent);
                break;
            }

            case FEED_AD_VIDEO_NEW: {
                normal = FeedAdVideoNewViewHolder.create(directlyPlay, parent);
                dynamic = FeedAdVideoSDViewHolder.create(parent);
                dynamicV2 = DynamicCanCancelV1ViewHolder.create(parent);
                break;
            }

            case FEED_AD_VIDEO_NEW_V2: {
                normal = FeedAdVideoViewHolderV2.create(parent);
                dynamic = DynamicCanCancelViewHolderV2.createViewHolder(parent);
                dynamicV2 = DynamicCanCancelV2ViewHolder.create(parent);
                break;
            }

            case FEED_AD_WEB_OLD: {
                normal = FeedAdWebOldViewHolder.create(parent);
                dynamic = FeedAdWebViewSDViewHolder.create(parent);
                dynamicV2 = DynamicCanCancelV1ViewHolder.create(parent);
                break;
            }

            case FEED_AD_WEB_NEW: {
                normal = FeedAdWebNewViewHolder.create(parent);
                dynamic = FeedAdWebViewSDViewHolder.create(parent);
                dynamicV2 = DynamicCanCancelV1ViewHolder.create(parent);
                break;
            }

            case FEED_AD_WEB_NEW_V2: {
                normal = FeedAdWebViewHolderV2.create(parent);
                // The v2 and v2-new WEB, LARGE and BRAND cases use the NoCancel dynamic holders
                // and pass viewType through, while VIDEO and WEBS use the CanCancel ones. For the
                // v2-new types this split matches isNewNoCancelType.
                dynamic = DynamicNoCancelViewHolderV2.create(parent, viewType);
                dynamicV2 = DynamicNoCancelV2ViewHolder.create(parent);
                break;
            }

            case FEED_AD_WEBS_OLD: {
                normal = FeedAdWebSOldViewHolder.create(parent);
                dynamic = FeedAdWebSSDViewHolder.create(parent);
                dynamicV2 = DynamicCanCancelV1ViewHolder.create(parent);
                break;
            }

            case FEED_AD_WEBS_NEW: {
                normal = FeedAdWebSNewViewHolder.create(parent);
                dynamic = FeedAdWebSSDViewHolder.create(parent);
                dynamicV2 = DynamicCanCancelV1ViewHolder.create(parent);
                break;
            }

            case FEED_AD_WEBS_NEW_V2: {
                normal = FeedAdWebSViewHolderV2.create(parent);
                dynamic = DynamicCanCancelViewHolderV2.createViewHolder(parent);
                dynamicV2 = DynamicCanCancelV2ViewHolder.create(parent);
                break;
            }

            case FEED_AD_LARGE_OLD: {
                normal = FeedAdLargeOldViewHolder.create(parent);
                dynamic = FeedAdLargeSDViewHolder.create(parent);
                dynamicV2 = DynamicCanCancelV1ViewHolder.create(parent);
                break;
            }

            case FEED_AD_LARGE_NEW: {
                normal = FeedAdLargeNewViewHolder.create(parent);
                dynamic = FeedAdLargeSDViewHolder.create(parent);
                dynamicV2 = DynamicCanCancelV1ViewHolder.create(parent);
                break;
            }

            case FEED_AD_LARGE_NEW_V2: {
                normal = FeedAdLargeViewHolderV2.create(parent);
                dynamic = DynamicNoCancelViewHolderV2.create(parent, viewType);
                dynamicV2 = DynamicNoCancelV2ViewHolder.create(parent);
                break;
            }

            case FEED_AD_BRAND: {
                normal = FeedAdBrandViewHolder.create(parent);
                dynamic = FeedAdBrandSDViewHolder.create(parent);
                dynamicV2 = DynamicCanCancelV1ViewHolder.create(parent);
                break;
            }

            case FEED_AD_BRAND_V2: {
                normal = FeedAdBrandViewHolderV2.create(parent);
                dynamic = DynamicNoCancelViewHolderV2.create(parent, viewType);
                dynamicV2 = DynamicNoCancelV2ViewHolder.create(parent);
                break;
            }

            case FEED_AD_TYPE26: {
                normal = FeedAdType26ViewHolder.create(parent);
                dynamic = FeedAdType26SDViewHolder.create(parent);
                dynamicV2 = DynamicCanCancelV1ViewHolder.create(parent);
                break;
            }

            case FEED_AD_TYPE27_V1: {
                // TYPE27_V1 gets FeedHolderNone wrapped in a proxy, unlike FEED_AD_NONE, which
                // returns the bare holder.
                normal = FeedHolderNone.create(parent);
                break;
            }

            case FEED_AD_TYPE27: {
                normal = FeedAdAutoPlayerHolderV2.create(parent);
                break;
            }

            case FEED_AD_DISLIKE_OLD: {
                normal = DislikeViewHolderV3.createViewHolder(parent);
                break;
            }

            case FEED_AD_DISLIKE_NEW: {
                normal = DislikeViewHolderV4.createViewHolder(parent);
                break;
            }

            case FEED_AD_DISLIKE_NEW_V2: {
                normal = DislikeViewHolderV5.createViewHolder(parent);
                break;
            }

            case FEED_AD_VIDEO_NEW_V2_NEW: {
                normal = FeedAdVideoViewHolderV2_NEW.create(parent);
                dynamic = DynamicCanCancelViewHolderV2.createViewHolder(parent);
                dynamicV2 = DynamicCanCancelV2ViewHolder_NEW.create(parent);
                break;
            }

            case FEED_AD_WEB_NEW_V2_NEW: {
                normal = FeedAdWebViewHolderV2_NEW.create(parent);
                dynamic = DynamicNoCancelViewHolderV2.create(parent, viewType);
                dynamicV2 = DynamicNoCancelV2ViewHolder_NEW.create(parent);
                break;
            }

            case FEED_AD_WEBS_NEW_V2_NEW: {
                normal = FeedAdWebSViewHolderV2_NEW.create(parent);
                dynamic = DynamicCanCancelViewHolderV2.createViewHolder(parent);
                dynamicV2 = DynamicCanCancelV2ViewHolder_NEW.create(parent);
                break;
            }

            case FEED_AD_BRAND_V2_NEW: {
                normal = FeedAdBrandViewHolderV2_NEW.create(parent);
                dynamic = DynamicNoCancelViewHolderV2.create(parent, viewType);
                dynamicV2 = DynamicNoCancelV2ViewHolder_NEW.create(parent);
                break;
            }

            case FEED_AD_LARGE_NEW_V2_NEW: {
                normal = FeedAdLargeViewHolderV2_NEW.create(parent);
                dynamic = DynamicNoCancelViewHolderV2.create(parent, viewType);
                dynamicV2 = DynamicNoCancelV2ViewHolder_NEW.create(parent);
                break;
            }

            case FEED_AD_DISLIKE_NEW_V2_NEW: {
                normal = DislikeViewHolderV4_NEW.createViewHolder(parent);
                break;
            }

            case FEED_AD_DISLIKE_NEW_V2_V2: {
                normal = DislikeViewHolderV5_NEW.createViewHolder(parent);
                break;
            }

            case FEED_AD_TYPE27_NEW: {
                normal = FeedAdAutoPlayerHolderV2_NEW.create(parent);
                break;
            }

            case FEED_AD_NONE:
                return FeedHolderNone.create(parent);
        }

        // A proxy is cancelable for v1-cancelable types and for every new card type, but compact
        // only for the v1 ones. Example: WEB_OLD 203 is cancelable and compact, VIDEO_NEW_V2_NEW
        // 222 is cancelable but not compact, and WEB_NEW_V2 205 is neither.
        boolean isCancel = isCancelableV1Type(viewType) || isNewCardType(viewType);
        // The isCancelableV1Type call above also initializes FeedAdCardTypes, so its checker is
        // registered with AdCardTypeManager before any proxy is created.
        proxyViewHolder = ProxyViewHolder.create(isCancel, parent, viewType);
        proxyViewHolder.setDynamicHolderV2(dynamicV2);
        proxyViewHolder.setDynamicHolder(dynamic);
        proxyViewHolder.setNormalHolder(normal);
        proxyViewHolder.setCompact(isCancelableV1Type(viewType));
        proxyViewHolder.setTimestamp(cancelTime);
        // The callback reads the listener field when each event fires, so a listener set after the
        // holder is built still gets events, and events are dropped while it is null.
        proxyViewHolder.setAdCallback((event, args) -> {
            if (null != listener) {
                listener.onEvent(event, args);
            }
        });
        return proxyViewHolder;
    }

    /**
     * This section contributes no rows of its own: no item, a count of zero and view type -1.
     */
    @Override
    public Object getItem2(int i) {
        return null;
    }

    @Override
    public int getCount5() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    /**
     * The base handler always runs first. The forwarding below happens only when the payload is
     * exactly one Object[] whose first entry is a Fragment and whose second is an Object[] of
     * event arguments; any other shape returns quietly.
     */
    @Override
    public void onEvent(String event, Object... objects) {
        super.onEvent(event, objects);

        if (null == objects || objects.length != 1 || !(objects[0] instanceof Object[])) {
            return;
        }
        Object[] params = (Object[]) objects[0];
        // params must hold at least two entries, since both are read directly.
        if (!(params[0] instanceof Fragment) || !(params[1] instanceof Object[])) {
            return;
        }
        Fragment fragment = (Fragment) params[0];
        Object[] objs = (Object[]) params[1];
        // The event name must be a decimal integer string, for example "3" gives type 3. Otherwise
        // parseInt throws NumberFormatException after the base handler has already run.
        int type = Integer.parseInt(event);

        // forward the player event to every held view holder that listens for it
        if (null != proxyViewHolder) {
            // Holders are reached in the order normal, dynamicV2, dynamic, each only if it
            // implements PlayerEventListener; a null holder fails instanceof and is skipped.
            if (proxyViewHolder.getNormalHolder() instanceof PlayerEventListener) {
                ((PlayerEventListener)proxyViewHolder.getNormalHolder())
                      .onReceivedPlayerEvent(fragment, type, objs);
            }

            if (proxyViewHolder.getDynamicHolderV2() instanceof PlayerEventListener) {
                ((PlayerEventListener)proxyViewHolder.getDynamicHolderV2())
                      .onReceivedPlayerEvent(fragment, type, objs);
            }

            if (proxyViewHolder.getDynamicHolder() instanceof PlayerEventListener) {
                ((PlayerEventListener)proxyViewHolder.getDynamicHolder())
                      .onReceivedPlayerEvent(fragment, type, objs);
            }
        }
    }

    /**
     * Router action that answers with the view type for a serialized feed item. It returns
     * FEED_AD_NONE when the extras, the data string, the parsed item, its ad info, its extra or
     * its card is missing.
     */
    public static class FeedAdViewTypeRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 routeRequest) {
            return getViewType(routeRequest);
        }

        /**
         * Any exception while parsing or resolving is swallowed. The variable is reassigned only
         * by the final resolveViewType call, so a failure leaves it at FEED_AD_NONE. That call
         * also initializes FeedAdCardTypes and so registers its checker.
         */
        public Integer getViewType(RouteRequest2 request) {
            int feedAdHolderViewType = FEED_AD_NONE;
            Bundle bundle = request.extras;
            if (null == bundle) {
                return feedAdHolderViewType;
            }

            try {
                String data = bundle.getString("data");
                if (TextUtils.isEmpty(data)) {
                    return feedAdHolderViewType;
                }
                // fastjson maps the data string onto FeedItem; a malformed string throws and is
                // caught below.
                FeedItem item = JSON.parseObject(data, FeedItem.class);
                if (null == item || null == item.mFeedAdInfo || null == item.mFeedAdInfo.extra) {
                    return feedAdHolderViewType;
                }
                Card card = item.mFeedAdInfo.extra.card;
                if (null == card) {
                    return feedAdHolderViewType;
                }

                //normal ViewHolder
                feedAdHolderViewType = FeedAdCardTypes.resolveViewType(item, card);
            } catch (Exception ignore) {}

            return feedAdHolderViewType;
        }
    }

    /**
     * Router action returning the card's videoBarrage list from the same JSON data extra. It
     * returns null on missing extras, empty data, any null link in the chain or any exception, and
     * otherwise passes through whatever the card holds, null included.
     */
    public static class VideoBarrageRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 routeRequest) {
            return getVideoBarrage(routeRequest);
        }

        public List<String> getVideoBarrage(RouteRequest2 request) {
            Bundle bundle = request.extras;
            if (null == bundle) {
                return null;
            }

            try {
                String data = bundle.getString("data");
                if (TextUtils.isEmpty(data)) {
                    return null;
                }
                FeedItem item = JSON.parseObject(data, FeedItem.class);
                if (null != item && null != item.mFeedAdInfo && null != item.mFeedAdInfo.extra
                        && null != item.mFeedAdInfo.extra.card) {
                    return item.mFeedAdInfo.extra.card.videoBarrage;
                }
            } catch (Exception ignore) {}

            return null;
        }
    }
}
