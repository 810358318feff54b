/*
 * Picks the data-binding class for an inflated view in two steps. The layout resource id is turned
 * into a local id from 1 to 13 through layoutIds. The view's tag must then equal the matching
 * "layout/<name>_0" string before that layout's binding class is built. Unknown layouts give null;
 * a known layout whose view has no tag throws RuntimeException, and one with a different tag
 * throws IllegalArgumentException. getLayoutId goes the other way, from tag string to resource id,
 * through a HashMap that is filled the first time it is used.
 */
package app.player;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import java.util.HashMap;

public class BangumiDataBinderMapper extends android.databinding.DataBinderMapper {
    /**
     * Local ids run 1 to 13 and are all nonzero, because 0 is what SparseIntArray.get returns for
     * a missing key and getDataBinder reads 0 as "not one of these layouts".
     */
    private static final int LAYOUT_BANGUMIITEMHOMEPRODUCERS = 1;
    private static final int LAYOUT_BANGUMIITEMLOADING = 2;
    private static final int LAYOUT_BANGUMIITEMHOMERANK = 3;
    private static final int LAYOUT_BANGUMIITEMHOMEPRODUCER = 4;
    private static final int LAYOUT_BANGUMIITEMHOMEINDEX = 5;
    private static final int LAYOUT_BANGUMIITEMHOMEACTION = 6;
    private static final int LAYOUT_BANGUMIITEMHOMECARD = 7;
    private static final int LAYOUT_BANGUMIITEMHOMEACTIONS = 8;
    private static final int LAYOUT_BANGUMIITEMDETAILPAYMENTV2 = 9;
    private static final int LAYOUT_BANGUMIITEMHOMETIMELINE = 10;
    private static final int LAYOUT_BANGUMIITEMHOMEROLL = 11;
    private static final int LAYOUT_BANGUMIITEMRANK = 12;
    private static final int LAYOUT_BANGUMIITEMHOMEMYFAVOR = 13;

    // Maps layout resource ids to the local ids used in the switches below
    private static final SparseIntArray layoutIds = new SparseIntArray(13);

    static {
        // Every layout needs four matching entries: a constant, a put here, a case in
        // getDataBinder and an sKeys entry. A layout missing here falls through to null even if it
        // has a case below.
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_home_producers, LAYOUT_BANGUMIITEMHOMEPRODUCERS);
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_loading, LAYOUT_BANGUMIITEMLOADING);
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_home_rank, LAYOUT_BANGUMIITEMHOMERANK);
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_home_producer, LAYOUT_BANGUMIITEMHOMEPRODUCER);
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_home_index, LAYOUT_BANGUMIITEMHOMEINDEX);
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_home_action, LAYOUT_BANGUMIITEMHOMEACTION);
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_home_card, LAYOUT_BANGUMIITEMHOMECARD);
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_home_actions, LAYOUT_BANGUMIITEMHOMEACTIONS);
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_detail_payment_v2, LAYOUT_BANGUMIITEMDETAILPAYMENTV2);
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_home_timeline, LAYOUT_BANGUMIITEMHOMETIMELINE);
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_home_roll, LAYOUT_BANGUMIITEMHOMEROLL);
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_rank, LAYOUT_BANGUMIITEMRANK);
        layoutIds.put(ResourceIds2.LayoutIds.bangumi_item_home_myfavor, LAYOUT_BANGUMIITEMHOMEMYFAVOR);
    }

    @Override
    public ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, View view, int layoutId) {
        // An unregistered layoutId reads as 0, skips the whole block and reaches the final return
        // null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            // The tag check comes before the switch, so any registered layout whose root view has
            // no tag throws here, whatever its case would have built.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case compares with String.equals. A tag that is not a String, or has another
            // suffix such as "_1", never matches and reaches that case's IllegalArgumentException.
            switch(localizedLayoutId) {
                case  LAYOUT_BANGUMIITEMHOMEPRODUCERS: {
                    // Example: bangumi_item_home_producers maps to local id 1, so a view tagged
                    // "layout/bangumi_item_home_producers_0" gets a ProducerListBinding, and any
                    // other non-null tag throws.
                    if("layout/bangumi_item_home_producers_0".equals(tag)) {
                        return new ProducerListBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_home_producers is invalid. Received: " + tag);
                }
                case  LAYOUT_BANGUMIITEMLOADING: {
                    // For the loading layout, local id 2 and tag "layout/bangumi_item_loading_0"
                    // together give a FooterLoadingBinding built on this same view.
                    if("layout/bangumi_item_loading_0".equals(tag)) {
                        return new FooterLoadingBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_loading is invalid. Received: " + tag);
                }
                case  LAYOUT_BANGUMIITEMHOMERANK: {
                    if("layout/bangumi_item_home_rank_0".equals(tag)) {
                        return new RankPagerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_home_rank is invalid. Received: " + tag);
                }
                case  LAYOUT_BANGUMIITEMHOMEPRODUCER: {
                    if("layout/bangumi_item_home_producer_0".equals(tag)) {
                        return new ImageSectionBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_home_producer is invalid. Received: " + tag);
                }
                case  LAYOUT_BANGUMIITEMHOMEINDEX: {
                    if("layout/bangumi_item_home_index_0".equals(tag)) {
                        return new EntranceCardBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_home_index is invalid. Received: " + tag);
                }
                case  LAYOUT_BANGUMIITEMHOMEACTION: {
                    if("layout/bangumi_item_home_action_0".equals(tag)) {
                        return new HomeActionBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_home_action is invalid. Received: " + tag);
                }
                case  LAYOUT_BANGUMIITEMHOMECARD: {
                    if("layout/bangumi_item_home_card_0".equals(tag)) {
                        return new EntranceItemBinding2(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_home_card is invalid. Received: " + tag);
                }
                case  LAYOUT_BANGUMIITEMHOMEACTIONS: {
                    if("layout/bangumi_item_home_actions_0".equals(tag)) {
                        return new EntranceItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_home_actions is invalid. Received: " + tag);
                }
                case  LAYOUT_BANGUMIITEMDETAILPAYMENTV2: {
                    if("layout/bangumi_item_detail_payment_v2_0".equals(tag)) {
                        return new DetailPaymentV2Binding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_detail_payment_v2 is invalid. Received: " + tag);
                }
                case  LAYOUT_BANGUMIITEMHOMETIMELINE: {
                    if("layout/bangumi_item_home_timeline_0".equals(tag)) {
                        return new EntranceItemBinding4(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_home_timeline is invalid. Received: " + tag);
                }
                case  LAYOUT_BANGUMIITEMHOMEROLL: {
                    if("layout/bangumi_item_home_roll_0".equals(tag)) {
                        return new EntranceItemBinding3(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_home_roll is invalid. Received: " + tag);
                }
                case  LAYOUT_BANGUMIITEMRANK: {
                    if("layout/bangumi_item_rank_0".equals(tag)) {
                        return new RankItemBinding2(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_rank is invalid. Received: " + tag);
                }
                case  LAYOUT_BANGUMIITEMHOMEMYFAVOR: {
                    if("layout/bangumi_item_home_myfavor_0".equals(tag)) {
                        return new FollowSectionBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bangumi_item_home_myfavor is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids missing from layoutIds, since every registered id either
        // returns a binding or throws inside the switch.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(android.databinding.DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array gives null before any lookup, so views[0] below is never read out
        // of range.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is read, and only to check that it is present. A
            // registered layout whose first view has no tag throws here.
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
    @Override
    public int getLayoutId(String tag) {
        // A null tag gives 0 without touching InnerLayoutIdLookup, so the holder class is not
        // loaded on that path.
        if (tag == null) {
            return 0;
        }
        // Example: "layout/bangumi_item_rank_0" gives ResourceIds2.LayoutIds.bangumi_item_rank,
        // while "layout/bangumi_item_rank_1" is not a key, so get returns null and the method
        // returns 0.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Java sets up this nested class, and so runs its static block, the first time sKeys is read.
     * The map is therefore filled on the first getLayoutId call with a non-null tag.
     */
    private static class InnerLayoutIdLookup {
        /**
         * The keys are exactly the tag strings getDataBinder accepts, and each value is the
         * resource id layoutIds maps from, so the two tables are inverses of each other.
         */
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

        static {
            sKeys.put("layout/bangumi_item_home_producers_0", app.player.ResourceIds2.LayoutIds.bangumi_item_home_producers);
            sKeys.put("layout/bangumi_item_loading_0", app.player.ResourceIds2.LayoutIds.bangumi_item_loading);
            sKeys.put("layout/bangumi_item_home_rank_0", app.player.ResourceIds2.LayoutIds.bangumi_item_home_rank);
            sKeys.put("layout/bangumi_item_home_producer_0", app.player.ResourceIds2.LayoutIds.bangumi_item_home_producer);
            sKeys.put("layout/bangumi_item_home_index_0", app.player.ResourceIds2.LayoutIds.bangumi_item_home_index);
            sKeys.put("layout/bangumi_item_home_action_0", app.player.ResourceIds2.LayoutIds.bangumi_item_home_action);
            sKeys.put("layout/bangumi_item_home_card_0", app.player.ResourceIds2.LayoutIds.bangumi_item_home_card);
            sKeys.put("layout/bangumi_item_home_actions_0", app.player.ResourceIds2.LayoutIds.bangumi_item_home_actions);
            sKeys.put("layout/bangumi_item_detail_payment_v2_0", app.player.ResourceIds2.LayoutIds.bangumi_item_detail_payment_v2);
            sKeys.put("layout/bangumi_item_home_timeline_0", app.player.ResourceIds2.LayoutIds.bangumi_item_home_timeline);
            sKeys.put("layout/bangumi_item_home_roll_0", app.player.ResourceIds2.LayoutIds.bangumi_item_home_roll);
            sKeys.put("layout/bangumi_item_rank_0", app.player.ResourceIds2.LayoutIds.bangumi_item_rank);
            sKeys.put("layout/bangumi_item_home_myfavor_0", app.player.ResourceIds2.LayoutIds.bangumi_item_home_myfavor);
        }
    }
}
