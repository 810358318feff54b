/*
 * Order list page for one order status tab: a swipe-refresh list driven by OrderListPresenter
 * through the OrderListPageView callbacks. The tab status comes from the fragment arguments or the
 * saved state. The first data request waits until the view exists and the tab is visible. Later
 * refreshes go through presenter.updateTabCount after pull-to-refresh, status change events,
 * comment broadcasts and payment results. The EventBus2 subscription, the broadcast receiver and
 * the loading dialog are set up with the view and released in onDestroyView.
 */
package com.mall.ui.order.list;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import app.player.ErrorReporter2;
import app.player.JsonUtils;
import app.player.MallStatisticsReporter;
import com.mall.ui.base.HeaderFooterAdapter;
import app.player.ResourceIds10;
import app.player.StatisticsReporter;
import com.squareup.otto.Subscribe;
import app.player.UiUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.BiliPay;
import com.mall.base.EventBus2;
import com.mall.domain.order.OrderShareBean;
import com.mall.domain.order.detail.OrderStatusUpdateInfo;
import com.mall.domain.order.list.bean.OrderCenterListBean;
import com.mall.domain.order.list.bean.OrderListShareDataBean;
import com.mall.domain.order.pay.OrderPayBlindParamBean;
import com.mall.domain.order.pay.OrderPayParamDataBean;
import com.mall.domain.order.pay.UpdatePayInfo;
import com.mall.ui.base.MallSwiperRefreshFragment;
import com.mall.ui.order.OrderDialogControler;
import com.mall.ui.order.OrderShareHelper;
import com.mall.ui.order.check.OrderCheckFragment;

import java.util.HashMap;
import java.util.List;

public class OrderListFragment extends MallSwiperRefreshFragment implements OrderListContract.OrderListPageView {

    /**
     * Created on first use by getDialogControler.
     */
    private OrderDialogControler dialogControler;
    /**
     * Created on first use by whichever share method runs first.
     */
    private OrderShareHelper shareDialogControler;

    private OrderListAdapter adapter;

    private OrderListContract.OrderListActionListener presenter;

    /**
     * Tab status passed to the presenter and to every updateTabCount call; it stays 0 when there
     * are no arguments and no saved state.
     */
    private int status = 0;

    /**
     * Together these flags make the first data request happen once: created is set in onCreate,
     * visibleHint tracks pager visibility, and dataRequested blocks any repeat.
     */
    private boolean created = false;
    private boolean dataRequested = false;
    private boolean visibleHint = false;

    final private OrderShareHelper.ShareCallback shareListener =
            new OrderShareHelper.ShareCallback() {

                @Override
                public void onShareFinished() {
                }
            };

    private CommentSuccessReceiver receiver;
    private Dialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Arguments take priority; the saved state is read only when there are no arguments.
        if (arguments != null) {
            status = arguments.getInt("status");
        } else if (savedInstanceState != null) {
            status = savedInstanceState.getInt("status");
        }
        created = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved so that a restore without arguments still lands on the same tab.
            outState.putInt("status", status);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and unregistered in onDestroyView, so status update events arrive only
        // while the view exists.
        EventBus2.getInstance().register(this);
        getRecyclerView()
                .setBackgroundColor(UiUtils
                        .getColor(
                                isNightTheme() ? ResourceIds10.color.mall_common_background_night
                                        : ResourceIds10.color.mall_base_view_bg));

        getSwipeRefreshLayout().setEnabled(true);
        // A new presenter is made for each view creation and told which tab it serves.
        presenter = new OrderListPresenter(this);
        presenter.setSelectedTab(status);
        // Covers a tab that became visible before its view existed. For example,
        // setUserVisibleHint(true) before onViewCreated only sets visibleHint, and the deferred
        // first request fires here.
        if (visibleHint) {
            if (!dataRequested) {
                presenter.setInactive();
                dataRequested = true;
            }
        }
        receiver = new CommentSuccessReceiver();
        // Listens for mall.js.postNotification broadcasts; CommentSuccessReceiver refreshes the
        // counts on a comment-commit notification.
        IntentFilter intentFilter = new IntentFilter("mall.js.postNotification");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleHint = isVisibleToUser;
        // Once onCreate has run, becoming visible triggers the first request unless onViewCreated
        // already made it; later visibility changes do nothing.
        if (created) {
            if (isVisibleToUser && !dataRequested) {
                presenter.setInactive();
                dataRequested = true;
            }
        }
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public String getEmptyTitle() {
        return null;
    }

    @Override
    protected HeaderFooterAdapter createAdapter() {
        adapter = new OrderListAdapter(getActivity());
        return adapter;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh reloads through updateTabCount with the current status.
        presenter.updateTabCount(status, 0, false);
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public void showOrderList(List<OrderCenterListBean> data) {
        if (adapter != null) {
            adapter.setData(data, presenter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideLoading() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Bundle getPvExtra() {
        return null;
    }

    @Subscribe
    public void updateViewAfterStatusChange(OrderStatusUpdateInfo info) {

        // Only successful status changes refresh the list.
        if (info.isResponseSuccess()) {
            presenter.updateTabCount(status, 0, false);
        }
    }

    @Override
    public void updatePayInfo(UpdatePayInfo intfo) {
        // Acts only on successful responses that carry an OrderPayParamDataBean; any other payload
        // is ignored.
        if (intfo.isResponseSuccess() && intfo.obj instanceof OrderPayParamDataBean) {
            OrderPayParamDataBean param = (OrderPayParamDataBean) intfo.obj;
            if (param.codeType == 1) {
                if (param.vo != null) {
                    // vo is serialized to JSON so that orderId and cashierTheme can be read by key
                    // for the two statistics reports and the payment call.
                    String vo = JSON.toJSONString(param.vo);
                    HashMap<String, String> extra = new HashMap<>(1);
                    extra.put("id", JsonUtils.getValue(vo, "orderId").toString());
                    StatisticsReporter.reportEvent(ResourceIds10.string.mall_statistics_orderlist_pay, extra);

                    HashMap<String, String> message = new HashMap<>(1);
                    message.put("orderid", JsonUtils.getValue(vo, "orderId").toString());
                    MallStatisticsReporter.INSTANCE.trackPageClick(ResourceIds10.string.mall_statistics_orderlist_pay_v3, message, ResourceIds10.string.mall_statistics_orderlist_all_pv_v3);

                    // cashierTheme falls back to 1 when it is absent; a payment result with
                    // payType 0 refreshes the list.
                    BiliPay.payment(this, JsonUtils.getValue(vo, "cashierTheme", 1), presenter.getPageName(), new BiliPay.BiliPayCallback() {
                        @Override public void onPayResult(int resultCode, int payType, String msg, int codeType, String codeMsg) {
                            if (payType == 0) {
                                presenter.updateTabCount(status, 0, false);
                            }
                        }
                    });
                }
            } else if (param.codeType == -301 || param.codeType == -303) {
                // For codeType -301 or -303, the message is shown and the list is refreshed.
                UiUtils.showToast(param.codeMsg);
                presenter.updateTabCount(status, 0, false);
            } else if (param.codeType == -203) {

                try {
                    // For codeType -203, the showVO object inside vo is re-serialized and opened
                    // as a checklist page. If showVO is missing or empty, or parsing throws, the
                    // message is shown as a toast instead; exceptions are also reported.
                    com.alibaba.fastjson.JSONObject object = JSON
                            .parseObject(JSON.toJSONString(param.vo));
                    if (object != null && object.get("showVO") != null) {
                        String showVO = JSON.toJSONString(object.get("showVO"));
                        if (!TextUtils.isEmpty(showVO)) {
                            openUrl(buildChecklistUrl(showVO));
                        } else {
                            UiUtils.showToast(param.codeMsg);
                        }
                    } else {
                        UiUtils.showToast(param.codeMsg);
                    }
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                    UiUtils.showToast(param.codeMsg);
                }
            } else {
                UiUtils.showToast(param.codeMsg);
            }
        }
    }

    @NonNull
    private String buildChecklistUrl(String showVO) {
        // Both query values are URI-encoded; for example, a showVO of {"a":1} becomes
        // order_check_data=%7B%22a%22%3A1%7D.
        return "bilibili://mall/order/checklist?order_check_fragment=" + Uri
                .encode(OrderCheckFragment.class.getName()) + "&order_check_data="
                + Uri.encode(showVO);
    }

    @Override
    public void payWithBlindParam(int payType, OrderPayBlindParamBean data) {
        getDialogControler().showBlindDialog(payType, data);
    }

    @Override
    public void cancelOrder(long orderId) {
        // Opens the delivery info page for this order id.
        openUrl("bilibili://mall/deliveryInfo?orderId=" + orderId);
    }

    @Override
    protected void onLoadMore() {
        // Delegates paging to the presenter: refreshList here, and canLoadMore in hasMoreData.
        presenter.refreshList();
    }

    @Override
    protected boolean hasMoreData() {
        return presenter.canLoadMore();
    }

    @Override
    public void showLoading(boolean show) {
        // The dialog is created once and reused, and show is skipped when it is already showing.
        // Nothing happens once the activity is destroyed.
        if (!isActivityDestroyed()) {
            if (loadingDialog == null) {
                loadingDialog = UiUtils.createLoadingDialog(getActivity());
            }

            if (show) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void loadOrderList() {
        startLoading();
    }

    @Override
    public void showEmpty() {
        // Each state callback first stops the swipe-refresh spinner, then switches the tip view.
        finishRefreshing();
        showTips(getString(ResourceIds10.string.mall_order_empty_tips), (String) null);
    }

    @Override
    public void showRetry() {
        finishRefreshing();
        hideTips();
    }

    @Override
    public void showLoading() {
        finishRefreshing();
        showLoadingTips();
    }

    @Override
    public void showNetworkError() {
        finishRefreshing();
        showEmptyTips();
    }

    public class CommentSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                // Only the name extra is checked; a missing name or any other value is ignored.
                String type = intent.getExtras().getString("name");
                if (type == null) {
                    return;
                }
                if ("mall_order_comment_commit_success".equals(type)) {
                    presenter.updateTabCount(status, 0, false);
                }
            }
        }
    }

    @Override
    public boolean getAllowEnterTransitionOverlap() {
        return super.getAllowEnterTransitionOverlap();
    }

    @Override
    public void shareOrder(OrderShareBean orderShare) {
        // Order of precedence: the black house dialog when inBlackHouse is set, then the
        // first-share dialog when shareNum is 0, otherwise the regular share dialog.
        boolean isFirst = false;

        if (shareDialogControler == null) {
            shareDialogControler = new com.mall.ui.order.OrderShareHelper(getActivity(), shareListener);
        }
        if (orderShare.shareNum == 0) {
            isFirst = true;
        }

        if (orderShare.inBlackHouse) {
            getDialogControler().showBlackHouseDialog(orderShare);
        } else if (isFirst) {
            getDialogControler().showFirstShareDialog(orderShare);
        } else {
            showShareDialog(orderShare);
        }
    }

    @Override
    public void shareOrderList(OrderListShareDataBean data) {

        // codeType 3 only shows the message; any other code shares data.vo.
        if (data.codeType == 3) {
            UiUtils.showToast(data.codeMsg);
        } else {
            if (shareDialogControler == null) {
                shareDialogControler = new com.mall.ui.order.OrderShareHelper(getActivity(), shareListener);
            }
            showShareDialog(data.vo);
        }
    }

    @Override
    public void updatePayInfoWithBlind(UpdatePayInfo data, OrderPayBlindParamBean blindParam) {
        getDialogControler().showPayDialog(data, blindParam);
    }

    public void showShareDialog(OrderShareBean orderShare) {
        if (shareDialogControler == null) {
            shareDialogControler = new com.mall.ui.order.OrderShareHelper(getActivity(), shareListener);
        }
        shareDialogControler.share(orderShare);

    }

    @Override public void openUrl(String url) {
        openUrl(url);
    }

    @Override
    public void showToast(String text) {
        UiUtils.showToast(text);
    }

    @Override
    public void reloadOnError(String errorType) {
        // Only the ERROR type reloads, and it is the only call here that passes true as the last
        // updateTabCount argument.
        if (errorType.equals("ERROR")) {
            presenter.updateTabCount(status, 0, true);
        }
    }

    @Override
    public void onDestroyView() {
        // setActive pairs with the setInactive call made for the first request; teardown also
        // releases the receiver and the event subscription added in onViewCreated.
        presenter.setActive();
        getActivity().unregisterReceiver(receiver);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared so that the next view creates a fresh dialog bound to its activity.
        loadingDialog = null;
        EventBus2.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void showData(OrderListContract.OrderListActionListener presenter) {
        // Lets the presenter side swap in a different listener for all later calls.
        this.presenter = presenter;
    }

    public OrderDialogControler getDialogControler() {
        if (dialogControler == null) {
            dialogControler = new com.mall.ui.order.OrderDialogControler(this);
        }
        return dialogControler;
    }
}
