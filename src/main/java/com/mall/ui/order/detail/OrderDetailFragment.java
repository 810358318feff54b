/*
 * Hosts the order detail screen for one order id. onCreate reads the id, onCreateContentView
 * registers on EventBus2, inflates the layout and builds the presenter, and onViewCreated creates
 * each section binder around that presenter and registers a broadcast receiver. Afterwards it acts
 * as the presenter's view. Pay results, bus events and the receiver mostly end in presenter calls
 * with orderId. orderId is a static field that the binders also read directly, and onDestroyView
 * undoes the registrations in turn.
 */
package com.mall.ui.order.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ErrorReporter2;
import app.player.FormatUtils;
import app.player.JsonUtils;
import common.ResourceIds;
import app.player.StatisticsReporter;
import com.squareup.otto.Subscribe;
import app.player.UiUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.mall.base.BaseModel;
import com.mall.base.EventBus2;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.OrderStatusUpdateInfo;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.domain.order.detail.bean.OrderDetailVo;
import com.mall.domain.order.pay.OrderPayBlindParamBean;
import com.mall.domain.order.pay.OrderPayParamDataBean;
import com.mall.domain.order.pay.UpdatePayInfo;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.order.OrderDialogControler;
import com.mall.ui.order.OrderShareHelper;
import com.mall.ui.order.check.OrderCheckFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailFragment extends MallBaseFragment implements OrderDetailContract.OrderDetailView {

    private OrderStatusButtons pageStatistics;
    private List<View> imageViews;
    private View rootView;
    private OrderDetailContract.OrderDetailPresenter presenter;
    private RemainRemindBinder detailController;
    private CommentCommitReceiver resultReceiver;
    /**
     * Static, so it is shared by every instance; each onCreate that finds a data URI overwrites it
     * for the whole process.
     */
    public static long orderId; //last id

    private View userInfoView;

    private Dialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a data URI the previous static value is kept. A parsed value of 0 counts as
        // absent, and on re-creation it is replaced by the id saved under "orderId" in
        // onSaveInstanceState.
        if (getActivity().getIntent()!=null && getActivity().getIntent().getData()!=null) {
            orderId = FormatUtils.parseLong(getActivity().getIntent().getData().getQueryParameter("orderId"));
            if (orderId == 0)
                if (savedInstanceState != null) {
                    orderId = savedInstanceState.getLong("orderId");
                }
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container) {
        // Paired with the unregister in onDestroyView; from here on, the two @Subscribe methods
        // below can receive events.
        EventBus2.getInstance().register(this);
        rootView = inflater.inflate(ResourceIds.LayoutRes.mall_order_detail, null, false);
        // The presenter captures orderId as it stands now, so onCreate must have set it first.
        // setInactive here pairs with setActive in onDestroyView.
        presenter = new OrderDetailPresenterImpl(this, orderId);
        presenter.setInactive();
        return rootView;
    }
    private OrderDialogControler dialogControler;

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Most binders are not kept in fields; each is handed the presenter. imageViews is
        // whatever list createImageViews last built, or null if it has not run yet.
        new EntryButtonsBinder(this, presenter, imageViews);
        new OrderDetailStatusView(view, presenter);
        new OrderDetailExpressPresenter(this, presenter, OrderDetailFragment.orderId);
        new ExpressHolder(this, presenter, OrderDetailFragment.orderId);
        new DeliverAddressHolder(view, presenter);
        new BuyerInfoHolder(view, presenter);
        new OrderDetailShopPresenter(this, presenter);
        new MoneyDetailBinder(this, presenter);
        new OrderDetailInfoView(this, presenter);
        new BoardMessageHolder(view, presenter);
        new OrderDetailInvoicePresenter(view, presenter);
        new OrderRefundViewHolder(view, presenter);
        new OrderDetailMarketPresenter(view, presenter, getActivity());
        new NoticeBinder(this, presenter);
        // detailController and pageStatistics are the only binders kept, because refresh, load and
        // notifyDataChanged call them later.
        detailController = new RemainRemindBinder(view, presenter, this);
        pageStatistics = new OrderStatusButtons(view, 1, presenter, UiUtils.getString(ResourceIds.StringRes.mall_statistics_order_detail_page_name));
        userInfoView = rootView.findViewById(ResourceIds.IdRes.order_user_info);

        resultReceiver = new CommentCommitReceiver();
        // Listens for the "mall.js.postNotification" action. It is registered only while attached
        // to an activity, and onDestroyView unregisters it on the same condition.
        IntentFilter filter = new IntentFilter("mall.js.postNotification");
        if (getActivity()!=null) {
            getActivity().registerReceiver(resultReceiver, filter);
        }
    }

    @Override
    protected String getTitle() {
        return getString(ResourceIds.StringRes.mall_order_detail_title);
    }

    /**
     * Created on first use, and then one instance serves the fragment for the rest of its life.
     */
    public OrderDialogControler getDialogControler() {
        if (dialogControler == null) {
            dialogControler = new OrderDialogControler(this);
        }
        return dialogControler;
    }

    /**
     * Reads the "name" extra; only "mall_order_comment_commit_success" leads to
     * presenter.cancelOrder(orderId), and every other broadcast is ignored.
     */
    public class CommentCommitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                String result = intent.getExtras().getString("name");
                if ("mall_order_comment_commit_success".equals(result)) {
                    presenter.cancelOrder(orderId);
                }
            }
        }
    }

    @Override
    protected void initToolbar(View root) {
        setStatusBarMode(StatusBarMode.IMMERSIVE_FULL_TRANSPARENT);
        // 返回按钮
        if (toolbar != null) {
            if (toolbarDivider != null) {
                toolbarDivider.setVisibility(View.VISIBLE);
            }
            // The toolbar is only styled when the base class has provided one; the divider and the
            // title view are each checked for null on their own.
            toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), ResourceIds.ColorRes.mall_order_toolbar_bg_color));
            toolbar.setNavigationIcon(ContextCompat.getDrawable(getContext(), ResourceIds.DrawableRes.mall_icon_back_black));
            toolbar.setContentInsetStartWithNavigation(0);
            setWindowTranslucent(getActivity().getWindow());
            // 显示标题
            titleView = (TextView) toolbar.findViewById(ResourceIds.IdRes.view_titletext);
            if (titleView != null) {
                titleView.setTextColor(ContextCompat.getColor(getContext(), ResourceIds.ColorRes.mall_order_toolbar_title_color));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the id that onCreate falls back to when the intent yields 0.
        if (outState != null) {
            outState.putLong("orderId", orderId);
        }
    }

    @Override
    public void updatePay(UpdatePayInfo info) {
        // Only successful responses whose payload is an OrderPayParamDataBean are handled.
        // codeType 1 starts payment when vo is present. -301 and -303 show a toast and then call
        // cancelOrder. -203 opens the checklist page. Any other code only shows codeMsg.
        if (info.isResponseSuccess() && info.obj instanceof OrderPayParamDataBean) {
            OrderPayParamDataBean param = (OrderPayParamDataBean) info.obj;
            if (param.codeType == 1) {
                if (param.vo != null)
                    BiliPay.payment(this,
                            JsonUtils.getValue(JSON.toJSONString(param.vo), "cashierTheme", Integer.valueOf(1)),
                            presenter.getToken(),
                            new BiliPay.BiliPayCallback() {
                                @Override
                                public void onPayResult(int requestCode,
                                                        int resultCode,
                                                        String result,
                                                        int payType,
                                                        String ts) {
                                    // Only resultCode 0 leads on: presenter.cancelOrder, then a
                                    // "HANDLE_PAY" OrderStatusUpdateInfo carrying the original pay
                                    // payload is posted on the bus.
                                    if (resultCode == 0) {
                                        presenter.cancelOrder(orderId);
                                        EventBus2.getInstance().post(new OrderStatusUpdateInfo("HANDLE_PAY").success(info.obj));
                                    }
                                }
                            });
            } else if (param.codeType == -301 || param.codeType == -303) {
                UiUtils.showToast(param.codeMsg);
                presenter.cancelOrder(orderId);
            } else if (param.codeType == -203) {
                try {
                    // vo is converted to JSON and back so that showVO can be read as a generic
                    // object. A missing object, a missing showVO or an empty string each fall back
                    // to the codeMsg toast. Any exception is reported and also falls back to that
                    // toast.
                    JSONObject object = JSON.parseObject(JSON.toJSONString(param.vo));
                    if (object == null || object.get("showVO") == null) {
                        UiUtils.showToast(param.codeMsg);
                        return;
                    }
                    String showVO = JSON.toJSONString(object.get("showVO"));
                    if (TextUtils.isEmpty(showVO)) {
                        UiUtils.showToast(param.codeMsg);
                        return;
                    }
                    String url = buildChecklistUrl(showVO);
                    openUrl(url);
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
        // Both values are Uri.encode'd so the class name and the JSON can sit in the query. For
        // example, showVO {"a":1} becomes %7B%22a%22%3A1%7D.
        return "bilibili://mall/order/checklist?order_check_fragment=" + Uri.encode(OrderCheckFragment.class.getName()) +
                "&order_check_data=" + Uri.encode(showVO);
    }

    @Subscribe
    public void updateViewAfterStatusChange(OrderStatusUpdateInfo info) {
        // Only successful events carrying a BaseModel are handled. For codeType 1 the event type
        // chooses the action: "HANDLE_DELTE" closes the activity, the cancel and delay types show
        // a toast and then call cancelOrder, "HANDLE_CONFIRM_RECEIPT" calls confirmReceipt, and
        // any other type calls cancelOrder. Types are compared as exact strings, so they must
        // match what the poster sends.
        if (info.isResponseSuccess() && info.obj instanceof BaseModel) {
            BaseModel vo = (BaseModel) info.obj;
            switch (vo.codeType) {
                case 1:
                    if ("HANDLE_DELTE".equals(info.getType())) {
                        closeActivity();
                    } else if ("HANDLE_CANCEL".equals(info.getType())
                            || "HANDLE_PRE_FONT_CANCEL".equals(info.getType())
                            || "HANDLE_DELAY_RECEIPT".equals(info.getType())) {
                        //取消成功、延迟收货后重新查询一次详情页数据
                        showLoadingMessage(vo.codeMsg);
                        presenter.cancelOrder(orderId);
                    } else if ("HANDLE_CONFIRM_RECEIPT".equals(info.getType())) {
                        presenter.confirmReceipt(orderId);
                    } else {
                        presenter.cancelOrder(orderId);
                    }
                    break;
                case -201:
                    UiUtils.showToast(vo.codeMsg);
                    break;
                // These three codes show the toast and also call cancelOrder, whereas -201 and
                // every unlisted code only show the toast.
                case -401:
                case -402:
                case -501:
                    UiUtils.showToast(vo.codeMsg);
                    presenter.cancelOrder(orderId);
                    break;
                default:
                    UiUtils.showToast(vo.codeMsg);
                    break;
            }
        }
    }

    @Override
    public void setLoading(boolean isActive) {
        // The dialog is built lazily on the first call. It is shown only when isActive is true and
        // it is not already showing; every other call goes to dismiss.
        if (loadingDialog == null)
            loadingDialog = UiUtils.createLoadingDialog(getActivity());
        if (isActive && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 175 is acted on only with RESULT_OK and a non-zero orderId.
        if (requestCode == 175) {
            if (orderId != 0 && resultCode == Activity.RESULT_OK) {
                presenter.cancelOrder(orderId);
            }
        }
    }

    @Override
    public void showLoading() {
        showLoadingView();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showRetry() {
        showErrorView();
    }

    /**
     * 数据为空
     */
    @Override
    public void showEmpty() {
        showEmptyView(getString(ResourceIds.StringRes.mall_order_empty_tips), null);
    }

    @Override
    public void showNetworkError() {
        // the presenter's answer for a loaded order: the order in place of the loading view
        hideTipsView();
    }

    @Override
    public void bindDetail(final OrderDetailVo orderDetailVo) {
        // Assumes orderDetailShare is non-null. inBlackHouse is tested first, so it wins over the
        // first-share case, where shareNum 0 marks a first share.
        boolean needFirstShowShare = orderDetailVo.orderDetailShare.shareNum == 0;

        if (orderDetailVo.orderDetailShare.inBlackHouse) {
            getDialogControler().showDetailBlackHouseDialog(orderDetailVo);
        } else if (needFirstShowShare) {
            getDialogControler().showDetailFirstShareDialog(orderDetailVo);
        } else {
            showShareDialog(orderDetailVo);
        }
    }

    private OrderShareHelper shareController;
    public void showShareDialog(OrderDetailVo orderDetailVo) {
        // The helper is created once with shareListener, whose callback does nothing.
        if (shareController == null) {
            shareController = new OrderShareHelper(getActivity(), shareListener);
        }

        shareController.share(orderDetailVo.orderDetailShare);
    }

    @Override
    public void load() {
        // The show event is reported once the dialog is up. Choice 1 (only while pageStatistics
        // exists) calls showWaitComment and reports a confirm event, and choice 2 reports a cancel
        // event. Any other type does nothing. Each report carries orderId as a string.
        final ReceiptEvaluateDialog dialog = new ReceiptEvaluateDialog(getActivity());
        dialog.setListener(new ReceiptEvaluateDialog.OnEvaluateClickListener() {
            @Override
            public void onSelect(int type) {
                if (type == 1 && pageStatistics != null) {
                    pageStatistics.showWaitComment();
                    Map<String,String> map = new HashMap<>(2);
                    map.put("orderId", FormatUtils.longToString(orderId));
                    StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_statistics_orderdetails_guide_comfirm, map);
                } else if (type == 2) {
                    Map<String,String> map = new HashMap<>(2);
                    map.put("orderId", FormatUtils.longToString(orderId));
                    StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_statistics_orderdetails_guide_cancel, map);
                }
            }
        });
        dialog.show();
        Map<String,String> map = new HashMap<>(2);
        map.put("orderId", FormatUtils.longToString(orderId));
        StatisticsReporter.reportEvent(ResourceIds.StringRes.mall_statistics_orderdetails_guide_show, map);
    }

    @Override
    public void refresh() {
        // detailController is null until onViewCreated has run, so this is a no-op before then.
        if (detailController != null) {
            detailController.dismissIfVisible();
        }
    }

    @Override
    public void updatePayBlind(UpdatePayInfo info, OrderPayBlindParamBean model) {
        getDialogControler().showPayDialog(info, model);
    }

    @Override
    public void payBlind(int type, OrderPayBlindParamBean model) {
        getDialogControler().showBlindDialog(type, model);
    }

    @Override
    public void onStateRetry(String status) {
        // "ERROR" calls cancelOrder and "EMPTY" finishes the activity; null or any other status is
        // ignored.
        if (status != null) {
            if (status.equals("ERROR")) {
                presenter.cancelOrder(orderId);
            } else if (status.equals("EMPTY")) {
                getActivity().finish();
            }
        }
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent event) {
        // pageStatistics is bound only when vo and its orderBasic exist. The user info area is
        // hidden only when none of the three presenter checks wants it; otherwise it is shown.
        if (event.isResponseSuccess() && event.obj instanceof OrderDetailDataBean) {
            OrderDetailDataBean dataBean = (OrderDetailDataBean) event.obj;
            if (dataBean.vo != null && dataBean.vo.orderBasic != null) {
                pageStatistics.bindData(dataBean.vo, orderId);
            }
            // 三项信息都不需要时隐藏用户信息区域
            if (!presenter.needBuyerInfo(dataBean.vo) && !presenter.needContactInfo(dataBean.vo)
                    && !presenter.needIdentityInfo(dataBean.vo)) {
                userInfoView.setVisibility(View.GONE);
            } else {
                userInfoView.setVisibility(View.VISIBLE);
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void showData(OrderDetailContract.OrderDetailPresenter presenter) {
        // Replaces the presenter for all later calls here, while the binders keep the instance
        // they were given in onViewCreated.
        this.presenter = presenter;
    }

    @Override
    public String getStatisticsName() {
        return getString(ResourceIds.StringRes.mall_statistics_order_detail);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        // Reads the static id, so it reflects whichever instance set it last.
        map.put("id", FormatUtils.longToString(OrderDetailFragment.orderId));
        return map;
    }

    @Override
    public void showToast(String message) {
        openUrl(message);
    }

    @Override
    public void showLoadingMessage(String message) {
        UiUtils.showToast(message);
    }

    @Override
    protected List<View> createHeaderViews() {
        return createImageViews();
    }

    private List<View> createImageViews() {
        // Builds a new list on every call: three 22dp images, centered and center-cropped, each
        // with a 20dp right margin except the last, which has 0.
        imageViews = new ArrayList<>();
        imageViews.add(0, new ScalableImageView(getActivity()));
        imageViews.add(1, new ScalableImageView(getActivity()));
        imageViews.add(2, new ScalableImageView(getActivity()));
        for (int i = 0, size = imageViews.size(); i < size; i++) {
            ScalableImageView imageView = (ScalableImageView) imageViews.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dp2px(getActivity(), 22), UiUtils.dp2px(getActivity(), 22));
            if (i == imageViews.size() - 1)
                params.rightMargin = UiUtils.dp2px(getActivity(), 0);
            else
                params.rightMargin = UiUtils.dp2px(getActivity(), 20);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            imageView.getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);
        }
        return imageViews;
    }

    @Override
    public void onDestroyView() {
        // Teardown order: mark the presenter active, unregister the receiver if still attached,
        // dismiss and null the dialog so setLoading would build a new one, leave the bus, then let
        // the base class destroy the view.
        presenter.setActive();
        if (getActivity() != null) {
            getActivity().unregisterReceiver(resultReceiver);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        EventBus2.getInstance().unregister(this);
        super.onDestroyView();

    }

    final OrderShareHelper.ShareCallback shareListener = new OrderShareHelper.ShareCallback() {

        @Override
        public void onShareFinished() {
        }

    };

    @Override
    public String getPageName() {
        return UiUtils.getString(ResourceIds.StringRes.mall_statistics_order_detail_page_name);
    }

    @Override
    public Bundle getPageParams() {
        Bundle bundle = new Bundle();
        bundle.putString("id", FormatUtils.longToString(OrderDetailFragment.orderId));
        return bundle;
    }

    public boolean isAvailable() {
        // True while the host activity has not been destroyed.
        return !isActivityDestroyed();
    }

    public void closeActivity() {
        getActivity().finish();
    }

}
