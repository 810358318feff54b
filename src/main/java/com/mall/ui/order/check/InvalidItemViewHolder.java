/*
 * Holds the views of one row in the invalid-item list and fills them from an InValidListBean: the
 * cover image, name, SKU spec and formatted price.
 */
package com.mall.ui.order.check;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mall.ui.base.BaseViewHolder;
import app.player.MallResources;
import app.player.UiUtils;

import com.mall.base.ImageLoader;
import com.mall.domain.order.pay.OrderPayParamShowVoBean;
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView;

/**
 * ViewHolder for InvalidItem, manages item data display.
 */
public class InvalidItemViewHolder extends BaseViewHolder {

  private final BilipayImageView coverImage;
  private final TextView nameText;
  private final TextView skuText;
  private final LinearLayout priceContainer;
  private final TextView priceTypeText;
  /**
   * The last bound bean, replaced on each bind.
   */
  private OrderPayParamShowVoBean.InValidListBean item;

  public InvalidItemViewHolder(View view, Activity activity) {
    super(view);
    coverImage = (BilipayImageView) view.findViewById(MallResources.id.goods_cover);
    nameText = (TextView) view.findViewById(MallResources.id.goods_name);
    skuText = (TextView) view.findViewById(MallResources.id.sku_name);
    priceContainer = (LinearLayout) view.findViewById(MallResources.id.price_container);
    priceTypeText = (TextView) view.findViewById(MallResources.id.price_money_type);
  }

  public void bind(OrderPayParamShowVoBean.InValidListBean item) {
    this.item = item;
    ImageLoader.loadImage(item.itemsThumbImg, coverImage);
    nameText.setText(item.itemsName);
    skuText.setText(item.skuSpec);

    // Formats cyberMoney, price and moneyType into one text, then applies first-character size
    // spans. Size 12 is always applied, and when moneyType is non-empty a second span of 14 is
    // applied on top of the already spanned text.
    CharSequence priceStr = UiUtils.formatPriceWithUnit(item.cyberMoney, item.price, item.moneyType);
    priceStr = UiUtils.applyFirstCharSizeSpan(priceStr, 12.0F);
    if (!TextUtils.isEmpty(item.moneyType)) {
      priceStr = UiUtils.applyFirstCharSizeSpan(priceStr, 14.0F);
    }
    priceTypeText.setText(priceStr);
  }
}
