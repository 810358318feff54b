package com.mall.ui.order.check;

import android.app.Activity;
import android.view.ViewGroup;

import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;
import app.player.MallResources;

import com.mall.domain.order.pay.OrderPayParamShowVoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the invalid item list.
 */
public class InvalidItemAdapter extends HeaderFooterAdapter {

  private List<OrderPayParamShowVoBean.InValidListBean> items = new ArrayList<>();
  private Activity activity;

  /**
   * Constructor for initializing the adapter with activity and item list.
   *
   * @param activity The activity context.
   * @param items The list of invalid items.
   */
  public InvalidItemAdapter(Activity activity, List<OrderPayParamShowVoBean.InValidListBean> items) {
    this.activity = activity;
    this.items = items;
  }

  /**
   * Creates a new ViewHolder of the given type to represent an item.
   *
   * @param parent The parent ViewGroup.
   * @param viewType The view type of the new view.
   * @return A new ViewHolder, or null without an activity.
   */
  @Override
  public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
    if (activity != null) {
      return new InvalidItemViewHolder(activity.getLayoutInflater().inflate(MallResources.layout.mall_order_check_list_item, null, false), activity);
    }
    return null; // No activity to inflate the item view
  }

  /**
   * Returns the total count of items in the list.
   *
   * @return The number of items in the list.
   */
  @Override
  public int getBodyCount() {
    return items == null ? 0 : items.size();
  }

  /**
   * Binds a ViewHolder to the element at a given position in the list.
   *
   * @param holder The ViewHolder to display data in.
   * @param position The position in the dataset of the item.
   */
  @Override
  public void bindBodyViewHolder(BaseViewHolder holder, int position) {
    if (holder instanceof InvalidItemViewHolder) {
      ((InvalidItemViewHolder) holder).bind(items.get(position));
    }
  }
}
