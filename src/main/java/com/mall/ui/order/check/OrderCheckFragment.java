/*
 * Shows a panel listing an order's invalid items, with a title, a close button and one action
 * button. The action button cancels the order and then follows the button's jump URL. The page
 * data arrives as JSON, either in the launch URI's order_check_data parameter or in saved state,
 * and onCreate parses it into payParam. onViewCreated then fills the views, or finishes the
 * activity when payParam is null. The presenter reports the cancel progress back through
 * showLoading, showLoadingMessage and finishWithJump.
 */
package com.mall.ui.order.check;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ErrorReporter2;
import app.player.MallStatisticsReporter;
import app.player.MallResources;
import app.player.StatisticsReporter;
import app.player.UiUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.magicasakura.widgets.TintRelativeLayout;
import com.mall.base.EventBus2;
import com.mall.domain.order.pay.OrderPayParamShowVoBean;
import com.mall.ui.base.MallCustomFragment;

/**
 * Fragment of order check.
 */
public class OrderCheckFragment extends MallCustomFragment implements
        View.OnClickListener, OrderCheckContracts.OrderCheckView {

  /**
   * Parsed page data; while it stays null, onViewCreated closes the page.
   */
  private OrderPayParamShowVoBean payParam;
  private View rootView;
  private ImageView closeButton;
  private RecyclerView invalidList;
  private TextView nextButton;
  private TextView titleView;
  private Dialog loadingDialog;
  private OrderCheckContracts.OrderCheckPresenter presenter;
  /**
   * Taps here, outside the floating panel, close the page.
   */
  private FrameLayout rootLayout; // Root layout as overlay
  private TintRelativeLayout floatContainer;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus2.getInstance().register(this);
    // The presenter's constructor calls showData with itself, which sets this same field.
    // setInactive also registers the presenter with EventBus2, and onDestroyView reverses this
    // through setActive.
    presenter = new OrderCheckPresenterImpl(this);
    presenter.setInactive();
    // Saved state takes precedence over the intent, so the JSON written in onSaveInstanceState is
    // parsed again after recreation.
    if (savedInstanceState != null) {
      parseOrderData(savedInstanceState.getString("order_check_data"));
    } else {
      if (getActivity() != null) {
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getData() != null) {
          parseOrderData(Uri.decode(intent.getData().getQueryParameter("order_check_data")));
        }
      }
    }
  }

  /**
   * A null or empty string leaves payParam unchanged. JSON that parses to null, or that throws,
   * closes the activity, and a thrown error is also reported.
   */
  private void parseOrderData(String orderCheckDataJson) {
    if (!TextUtils.isEmpty(orderCheckDataJson)) {
      try {
        payParam = JSON.parseObject(orderCheckDataJson, OrderPayParamShowVoBean.class);
        if (payParam == null) { // Close page if data is invalid
          if (!isActivityDestroyed()) {
            getActivity().finish();
          }
        }
      } catch (Exception e) { // Handle parsing errors
        if (!isActivityDestroyed()) {
          getActivity().finish();
        }
        ErrorReporter2.report(e);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Writes payParam as JSON under the same key that onCreate reads.
      outState.putString("order_check_data", JSON.toJSONString(payParam));
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // Initialize view
    rootView = inflater.inflate(MallResources.layout.mall_order_check_layout, null, false);
    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Initialize title
    titleView = (TextView) view.findViewById(MallResources.id.title_info);
    // Returning here means no click listener is ever attached, so onClick never runs with these
    // views unset.
    if (payParam == null) { // Close page if data is missing or invalid
      if (!isActivityDestroyed()) {
        getActivity().finish();
      }
      return;
    }
    titleView.setText(payParam.title);

    // Initialize close button
    closeButton = (ImageView) view.findViewById(MallResources.id.title_close);
    closeButton.setOnClickListener(this);

    // Initialize list
    invalidList = (RecyclerView) view.findViewById(MallResources.id.order_check_recy);
    // Without an inValidList the RecyclerView gets a layout manager but no adapter, so the list
    // stays empty.
    if (payParam.inValidList != null) {
      InvalidItemAdapter adapter = new InvalidItemAdapter(getActivity(), payParam.inValidList);
      invalidList.setAdapter(adapter);
    }
    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    invalidList.setLayoutManager(llm);

    // Initialize bottom button
    nextButton = (TextView) view.findViewById(MallResources.id.next_btn);
    // When buttonLeft is missing, the button keeps its layout text.
    if (payParam.buttonLeft != null) {
      nextButton.setText(payParam.buttonLeft.text);
    }
    nextButton.setOnClickListener(this);

    // Initialize root layout and float container
    rootLayout = (FrameLayout) view.findViewById(MallResources.id.check_layout_root_view);
    rootLayout.setOnClickListener(this);
    floatContainer = (TintRelativeLayout) view.findViewById(MallResources.id.float_view_container);
    // Giving the floating panel its own listener makes it clickable, so taps inside it are
    // consumed there instead of reaching the root's close handler.
    floatContainer.setOnClickListener(this);
  }

  @Override
  public String getTitle() {
    return "";
  }

  @Override
  public String getPageName() {
    return UiUtils.getString(MallResources.string.mall_statistics_repaytip_page_name);
  }

  /**
   * Compares the tapped view by ID. The next button tracks a click and asks the presenter to
   * cancel payParam.orderId, while the close button and the root both finish the activity. Every
   * branch also requires an attached activity.
   */
  @Override
  public void onClick(View view) {
    // Handle next button
    if (view.getId() == nextButton.getId() && getActivity() != null) {
      MallStatisticsReporter.INSTANCE.trackPageClick(MallResources.string.mall_statistics_mall_ordercheck_click_v3,
              MallResources.string.mall_statistics_mall_ordercheck_pv_v3);
      presenter.cancelOrder(payParam.orderId);
    }
    // Handle close button
    else if (view.getId() == closeButton.getId() && getActivity() != null) {
      getActivity().finish();
    }
    // Handle blank click
    else if (view.getId() == rootLayout.getId() && getActivity() != null) {
      getActivity().finish();
    }
    // Clicks on the float container are consumed
    else if (view.getId() == floatContainer.getId() && getActivity() != null) {
      // No action needed
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus2.getInstance().unregister(this);
    // setActive cancels the presenter's pending requests and unregisters it from EventBus2.
    presenter.setActive();
  }

  @Override
  public void showData(OrderCheckContracts.OrderCheckPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void finishWithJump() {
    // Opens the jump URL before finishing; with no buttonLeft the page only finishes. payParam is
    // non-null here, because the button that starts the cancel is wired only when it is.
    if (payParam.buttonLeft != null) {
      openUrl(payParam.buttonLeft.jumpUrl);
    }
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  @Override
  public void showLoading(boolean isLoading) {
    if (isActivityDestroyed()) {
      return;
    }
    if (loadingDialog == null) {
      loadingDialog = UiUtils.createLoadingDialog(getActivity());
    }
    if (isLoading && !loadingDialog.isShowing()) {
      loadingDialog.show();
    } else if (!isLoading) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void showLoadingMessage(String msg) {
    // Shows msg as a toast; the presenter uses it for server error text and for the network error
    // text.
    UiUtils.showToast(msg);
  }

  /**
   * This and the remaining BaseView callbacks do nothing on this page.
   */
  @Override
  public void showToast(String msg) {

  }

  @Override
  public void showLoading() {

  }

  @Override
  public void showEmpty() {

  }

  @Override
  public void showRetry() {

  }

  @Override
  public void showNetworkError() {

  }

  @Override
  public void hideLoading() {

  }
}
