/*
 * Converts a shop home goods bean into a FeedsItem by copying fields one by one. The single cover
 * and price values are wrapped into one-element lists. The four tag lists are rebuilt as new
 * lists, so the item never shares a list with the bean.
 */
package com.mall.ui.shop;

import app.player.FormatUtils;

import com.mall.domain.shop.FeedsItem;
import com.mall.domain.shop.home.ShopHomeGoodsBean;

import java.util.ArrayList;
import java.util.List;

public class ShopFeedsMapper {
    public static FeedsItem toFeedsItem(ShopHomeGoodsBean data) {
        //ShopHomeGoodsBean 转换 FeedsItem
        FeedsItem feedsItem = new FeedsItem();
        // Null input returns a new FeedsItem with none of its fields set by this method.
        if (data != null) {
            // Always exactly one element: a null cover gives a list holding one null.
            List<String> urls = new ArrayList<>();
            urls.add(data.cover);
            feedsItem.imageUrls = urls;
            feedsItem.title = data.title;
            feedsItem.itemType = FormatUtils.parseInt(data.type);
            List<Double> _price = new ArrayList<Double>();
            // The price list also always has one entry, taken from the bean's price.
            _price.add(data.price);
            feedsItem.price = _price;
            feedsItem.likeCount = data.like;
            feedsItem.jumpUrlForNa = data.url;
            feedsItem.id = FormatUtils.longToString(data.id);
            feedsItem.brief = data.brief;
            feedsItem.saleOut = data.saleOut;
            feedsItem.priceSymbol = data.priceSymbol;
            feedsItem.preSaleTagName = data.preSaleTagName;
            // Each tag list is a fresh ArrayList filled with addAll, so later changes to the
            // bean's lists do not reach the item. A null source list yields an empty list rather
            // than null.
            feedsItem.priceDesc = new ArrayList();
            if (data.priceDesc != null) {
                feedsItem.priceDesc.addAll(data.priceDesc);
            }
            feedsItem.recommendTagNames = new ArrayList();
            if (data.recommendTagNames != null) {
                feedsItem.recommendTagNames.addAll(data.recommendTagNames);
            }
            feedsItem.itemTagNames = new ArrayList();
            if (data.itemTagNames != null) {
                feedsItem.itemTagNames.addAll(data.itemTagNames);
            }
            feedsItem.marketingTagNames = new ArrayList();
            if (data.marketingTagNames != null) {
                feedsItem.marketingTagNames.addAll(data.marketingTagNames);
            }
        }

        return feedsItem;
    }
}
