/*
 * Feeds the shop home list body from one mixed list: a marker string for the banner slot, goods
 * beans, and a "more" bean. getItemType maps each element's class to a view type code,
 * createBodyViewHolder inflates the matching holder, and bindBodyViewHolder binds it. The banner's
 * data comes from the separate advList, not from the list element. setPresenter must run before
 * any holder is created, because holders receive the presenter in their constructors.
 */
package com.mall.ui.shop.home;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;
import app.player.ResourceIds10;

import com.mall.domain.shop.FeedsItem;
import com.mall.domain.shop.home.HolderMoreBean;
import com.mall.domain.shop.home.ShopHomeAdvBean;
import com.mall.domain.shop.home.ShopHomeGoodsBean;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.home2.GoodsCardViewHolder;
import com.mall.ui.shop.ShopFeedsMapper;

import java.util.ArrayList;
import java.util.List;

public class ShopHomeAdapter extends HeaderFooterAdapter {
    private ShopHomeContract.Presenter presenter;
    /**
     * Raw list of mixed element types; its order is the on-screen order of the body rows.
     */
    private ArrayList items = new ArrayList();
    private List<ShopHomeAdvBean> advList = new ArrayList<>();
    private MallBaseFragment fragment;

    private boolean nightMode;

    public ShopHomeAdapter(MallBaseFragment fragment, boolean nightMode) {
        this.fragment = fragment;
        this.nightMode = nightMode;
    }

    public void setPresenter(ShopHomeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The list is stored by reference, and a null list gives a body count of zero.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setAdvList(List<ShopHomeAdvBean> advList) {
        this.advList = advList;
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {

        // An unknown view type leaves this null, and null is returned as is.
        BaseViewHolder viewHolder = null;

        switch (viewType) {

            case 1000:
                viewHolder = new ShopHomeBannerHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ResourceIds10.LayoutRes2.mall_shop_home_banner, parent, false), presenter);
                break;
            case 1001:
                viewHolder = new GoodsCardViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ResourceIds10.LayoutRes2.mall_home_feed_good_item, parent, false), presenter, 1);
                break;
            case 1002:
                // The presenter is cast to the concrete class because MoreHolder reads the shop id
                // from it, so a presenter of any other class fails here with a ClassCastException.
                viewHolder = new MoreHolder(LayoutInflater.from(parent.getContext())
                        .inflate(ResourceIds10.LayoutRes2.mall_shop_home_more_item, parent, false), (ShopHomePresenterImpl) presenter, fragment);
                break;

            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public int getBodyCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) {

        int type = getItemType(position);
        switch (type) {
            case 1000:
                if (holder instanceof ShopHomeBannerHolder) {
                    ((ShopHomeBannerHolder) holder).bind(advList);
                }
                break;
            case 1001:
                if (holder instanceof GoodsCardViewHolder) {
                    GoodsCardViewHolder homeHolder = ((GoodsCardViewHolder) holder);
                    // Each goods bean is converted to the shared feed card model, and the
                    // night-mode flag from the constructor is passed to the card's route setting
                    // before binding.
                    if (items.get(position) instanceof ShopHomeGoodsBean) {
                        FeedsItem feedsItem = ShopFeedsMapper.toFeedsItem((ShopHomeGoodsBean) items.get(position));
                        homeHolder.setRouteToNative(nightMode);
                        homeHolder.bind(feedsItem, position);
                    }
                }
                break;
            // The element is cast without a check, which holds because getItemType returns 1002
            // only for HolderMoreBean elements.
            case 1002:
                if (holder instanceof MoreHolder) {
                    ((MoreHolder) holder).bind((HolderMoreBean) items.get(position));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemType(int position) {
        // The banner slot is recognised only by this exact string. The codes 1000 to 1002 must
        // match the cases in createBodyViewHolder. Any other item falls back to the base
        // type.
        if (items.get(position) instanceof String && "HOLDER_ADV".equals(items.get(position))) {
            // For a list holding the marker, two goods beans and a more bean, the types are 1000,
            // 1001, 1001, 1002.
            return 1000;
        } else if (items.get(position) instanceof ShopHomeGoodsBean) {
            return 1001;
        } else if (items.get(position) instanceof HolderMoreBean) {
            return 1002;
        }
        return super.getItemType(position);
    }
}
