/*
 * Builds the row of action buttons on an order-detail screen from the order's detailButtonList. It
 * turns each tap into a presenter call, a confirmation dialog or a URL launch, and sends
 * statistics events along the way. bindData must run first: it caches the order, its basic info,
 * orderId and deliverId, and computes statusType and hasPresale, all of which the click path reads
 * later. Each button carries its numeric type as a String tag, and onClick hands that tag to
 * handleAction. handleAction lets an optional OrderButtonHandler consume the tap and otherwise
 * switches on the tag. Cancel, pre-front cancel, confirm-receipt and delete first show a
 * CommonDialog, and only its which == 1 callback calls the presenter.
 */
package com.mall.ui.order.detail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.CommonDialog;
import app.player.DensityUtils;
import app.player.UiUtils;
import app.player.R2;
import app.player.MallStatisticsReporter;
import app.player.StatisticsReporter;
import app.player.FormatUtils;

import com.bilibili.magicasakura.widgets.TintTextView;
import com.mall.domain.order.detail.bean.DetailButtonBean;
import com.mall.domain.order.detail.bean.OrderDetailBasic;
import com.mall.domain.order.detail.bean.OrderDetailSku;
import com.mall.domain.order.detail.bean.OrderDetailVo;
import com.mall.ui.order.OrderButtonHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every inflated button registers this instance as its click listener, so one onClick serves the
 * whole row.
 */
public class OrderStatusButtons implements View.OnClickListener {
    /**
     * Type codes are Strings because bindData stores FormatUtils.intToString(button.type) as the
     * tag, and handleAction switches on that tag.
     */
    private static final String DELETE = "6";
    private static final String BIND_ORDER = "12";
    private static final String ADD_ADDRESS = "13";
    private static final String WAIT_COMMENT = "10";
    private static final String SHOW_COMMENT = "11";
    private static final String BLIND_BOX = "14";
    private static final String PAY = "1";
    private static final String CANCEL = "2";
    private static final String PRE_FRONT_CANCEL_ORDER = "3";
    private static final String CONFIRM_RECEIPT = "4";
    private static final String DELAY_ORDER = "5";
    private static final String PRE_FRONT_PAY = "7";
    private static final String PRE_FINAL_PAY = "8";
    private static final String PRE_END_PAY = "9";

    /**
     * Found by R2.id.order_status_btn in the constructor; each successful bindData clears it and
     * refills it.
     */
    private LinearLayout buttonContainer;
    private Context context;
    /**
     * Receives every order action chosen here: pay, cancel, confirm receipt, delay, delete, bind
     * order and URL opens.
     */
    private OrderDetailContract.OrderDetailPresenter listener;
    private int viewType;
    /**
     * Stays -1 until updateStatusType assigns it; it is sent as the "type" parameter when a cancel
     * is confirmed.
     */
    private int statusType = -1;
    /**
     * Set by checkPresale on each bind. It picks the cancel dialog text.
     */
    private boolean hasPresale = false;
    /**
     * When non-null it sees each tap first, and a true return stops handleAction's own switch.
     */
    private OrderButtonHandler interceptor;

    /**
     * These four fields are written by bindData and read by the click and dialog handlers; before
     * the first successful bind they are null or 0.
     */
    private OrderDetailBasic orderBasic;
    private OrderDetailVo orderDetail;
    private long orderId;
    private long deliverId;

    public OrderStatusButtons(View v,
                              int viewType,
                              OrderDetailContract.OrderDetailPresenter listener,
                              String uid) {
        this.viewType = viewType;
        this.listener = listener;
        // Used for every dialog, and for inflation only when it is an Activity.
        context = v.getContext();
        buttonContainer = (LinearLayout) v.findViewById(R2.id.order_status_btn);
    }

    public void bindData(OrderDetailVo orderDetail, long orderId) {
        // A null detail or a null or empty button list hides the row and returns early, without
        // removing old button views or overwriting any cached field.
        if (orderDetail == null || orderDetail.detailButtonList == null || orderDetail.detailButtonList.isEmpty()) {
            setContainerVisibility(View.GONE);
            return;
        }
        List<DetailButtonBean> buttonBeanList = orderDetail.detailButtonList;
        // Runs before the fields are cached and reads the argument directly, so both derived flags
        // describe this same order.
        updateStatusType(orderDetail);
        checkPresale(orderDetail);
        this.orderDetail = orderDetail;
        this.orderBasic = orderDetail.orderBasic;
        this.orderId = orderId;
        if (orderDetail.orderDeliver != null) {
            this.deliverId = orderDetail.orderDeliver.deliverId;
        } else {
            this.deliverId = 0;
        }
        // Clearing first stops a rebind from adding a second set of buttons beside the old ones.
        buttonContainer.removeAllViews();

        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // buttons are added in reverse order of the list
        for (int i = buttonBeanList.size() - 1; i >= 0; i--) {
            DetailButtonBean button = buttonBeanList.get(i);
            // Inflation uses the Activity's LayoutInflater, so without an Activity no button view
            // is inflated for any entry.
            if (activity == null) {
                setContainerVisibility(View.GONE);
                continue;
            }
            View view = activity.getLayoutInflater().inflate(R2.layout.mall_order_button, null, false);
            TintTextView buttonView = view.findViewById(R2.id.status_button);
            // Copies the inflated button's width and height into new FrameLayout params so the
            // right margin can be set on them.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(buttonView.getLayoutParams());
            // i == 0 is the list's first entry, which is added last: for entries A, B, C the row
            // holds C, B, A, with 12dp for A and 10dp for B and C.
            if (i == 0) {
                lp.rightMargin = DensityUtils.dp2px(context, 12);
            } else {
                lp.rightMargin = DensityUtils.dp2px(context, 10);
            }
            buttonView.setLayoutParams(lp);
            buttonView.setOnClickListener(this);
            // The int type becomes the String tag that handleAction matches against the constants
            // above.
            bindButton(buttonView, button.name, FormatUtils.intToString(button.type), button.hlType);
            // The selected state follows the same hlType value 1 that picks the highlighted style
            // in styleButton.
            buttonView.setSelected(button.hlType == 1);
            buttonContainer.addView(view);
        }
        setContainerVisibility(View.VISIBLE);
    }

    /**
     * Resets the flag, then sets it when any SKU has cartOrderType 2 or 3, stopping at the first
     * match; a null SKU list leaves it false.
     */
    private void checkPresale(OrderDetailVo orderDetail) {
        hasPresale = false;
        if (orderDetail.orderSkuList != null) {
            for (OrderDetailSku item : orderDetail.orderSkuList) {
                if (item.cartOrderType == 2 || item.cartOrderType == 3) {
                    hasPresale = true;
                    break;
                }
            }
        }
    }

    /**
     * Changes statusType only when orderBasic exists and status is 1. cartOrderType other than 2
     * or 3 gives 2; otherwise subStatus 4 gives 0; cartOrderType 2 with subStatus 1 gives 1. Any
     * other case keeps the previous value, which is -1 on first bind.
     */
    private void updateStatusType(OrderDetailVo orderDetail) {
        if (orderDetail.orderBasic != null) {
            int subStatus = orderDetail.orderBasic.subStatus;
            boolean isPreFrontPay = orderDetail.orderBasic.cartOrderType == 3;
            boolean isPreOrder = orderDetail.orderBasic.cartOrderType == 2;
            if (orderDetail.orderBasic.status == 1) {
                if (!isPreOrder && !isPreFrontPay) {
                    statusType = 2;
                } else if (subStatus == 4) {
                    statusType = 0;
                } else if (subStatus == 1 && !isPreFrontPay) {
                    statusType = 1;
                }
            }
        }
    }

    /**
     * An empty name keeps whatever text the inflated layout already has; styling is applied either
     * way.
     */
    private void bindButton(TextView view, String text, String tag, int hl) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
        styleButton(view, View.VISIBLE, tag, hl);
    }

    /**
     * An empty tag leaves the view's existing tag in place.
     */
    private void styleButton(TextView view, int visible, String tag, int hl) {
        view.setVisibility(visible);
        if (!TextUtils.isEmpty(tag)) {
            view.setTag(tag);
        }
        // hl 0, 1 and 2 each pick a background and text color; any other value keeps the inflated
        // layout's look.
        switch (hl) {
            case 0:
                view.setBackgroundResource(R2.drawable.mall_order_detail_status_btn_bg);
                view.setTextColor(UiUtils.getColor(R2.color.gray_light_6));
                break;
            case 1:
                view.setBackgroundResource(R2.drawable.mall_order_status_btn_light_bg);
                view.setTextColor(UiUtils.getColor(R2.color.white));
                break;
            case 2:
                view.setBackgroundResource(R2.drawable.mall_order_detail_status_share_btn_bg);
                view.setTextColor(UiUtils.getColor(R2.color.pink));
                break;
            default:
                break;
        }
    }

    public void setContainerVisibility(int visibility) {
        buttonContainer.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        // Every button inflated here shares the id status_button, so this check lets all of them
        // through, and the tag tells them apart.
        if (R2.id.status_button == view.getId()) {
            handleAction((TextView) view, (String) view.getTag());
        }
    }

    /**
     * The message depends on hasPresale from the last bind.
     */
    private void showCancelDialog() {
        if (context == null) {
            return;
        }
        CommonDialog dialog = new CommonDialog.DialogBuilder(context)
                .setMessages(hasPresale ? ResourceHelper.getString(R2.string.mall_detail_cancel_dialog_text_has_presale_goods)
                        : ResourceHelper.getString(R2.string.mall_detail_cancel_dialog_text_no_presale_goods))
                .setBtnMode(2)
                .build();

        dialog.setButtons(ResourceHelper.getString(R2.string.mall_detail_cancel_dialog_cancel_order),
                ResourceHelper.getString(R2.string.mall_detail_cancel_dialog_give_up));
        dialog.setListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                // Only choice 1 reports and cancels; it sends statusType as "type" and then calls
                // onCancelOrder with the cached orderId.
                if (which == 1) {
                    reportClick(R2.string.mall_statistics_orderdetails_cancel);
                    reportPvWithType(R2.string.mall_statistics_orderdetails_cancel_v3, statusType);
                    listener.onCancelOrder(orderId);
                }
            }
        });
        dialog.show();
    }

    /**
     * Differs from showCancelDialog in its two-line message and its statistics, which carry no
     * "type"; it reaches the same onCancelOrder call.
     */
    private void showBookedCancelDialog() {
        if (context == null) {
            return;
        }
        CommonDialog dialog = new CommonDialog.DialogBuilder(context)
                .setMsgMode(2)
                .setBtnMode(2)
                .setMessages(FormatUtils.getStringById(R2.string.mall_detail_pre_front_cancel_msg_1),
                        FormatUtils.getStringById(R2.string.mall_detail_pre_front_cancel_msg_2))
                .build();
        dialog.setButtons(FormatUtils.getStringById(R2.string.mall_detail_pre_front_cancel_confirm),
                FormatUtils.getStringById(R2.string.mall_give_up));
        dialog.setListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                if (which == 1) {
                    reportClick(R2.string.mall_statistics_orderdetails_cancel_booked);
                    reportPv(R2.string.mall_statistics_orderdetails_cancel_booked_v3);
                    listener.onCancelOrder(orderId);
                }
            }
        });
        dialog.show();
    }

    /**
     * Both choices are reported with the orderId: 1 confirms receipt through the presenter first,
     * and 0 sends only the cancel event.
     */
    private void showReceiptDialog() {
        if (context == null) {
            return;
        }
        CommonDialog dialog = new CommonDialog.DialogBuilder(context).setMsgMode(2).setBtnMode(2)
                .setMessages(FormatUtils.getStringById(R2.string.mall_detail_receipt_comfirm_msg)).build();
        dialog.setButtons(FormatUtils.getStringById(R2.string.mall_detail_receipt_comfirm_sure),
                FormatUtils.getStringById(R2.string.mall_detail_receipt_comfirm_cancel));
        dialog.setListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                if (which == 1) {
                    listener.onConfirmReceipt(orderId);
                    Map<String, String> params = new HashMap<>(2);
                    params.put("orderId", FormatUtils.longToString(orderId));
                    StatisticsReporter.reportEvent(R2.string.mall_statistics_orderdetails_popup_comfirm, params);
                } else if (which == 0) {
                    Map<String, String> params = new HashMap<>(2);
                    params.put("orderId", FormatUtils.longToString(orderId));
                    StatisticsReporter.reportEvent(R2.string.mall_statistics_orderdetails_popup_cancel, params);
                }
            }
        });
        dialog.show();
        // The show event is sent right after show(), before the user picks anything.
        Map<String, String> params = new HashMap<>(2);
        params.put("orderId", FormatUtils.longToString(orderId));
        StatisticsReporter.reportEvent(R2.string.mall_statistics_orderdetails_popup_show, params);
    }

    /**
     * The message and button labels are literal strings here rather than resources; choice 1
     * reports and then asks the presenter to delete.
     */
    private void showDeleteDialog() {
        if (context == null) {
            return;
        }
        CommonDialog dialog = new CommonDialog.DialogBuilder(context).setBtnMode(2).build();
        dialog.setButtons("删除", "放弃");
        dialog.setMessage("删除后不可恢复");
        dialog.setListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                if (which == 1) {
                    reportClick(R2.string.mall_statistics_orderdetails_delete);
                    reportPv(R2.string.mall_statistics_orderdetails_delete_v3);
                    listener.onDeleteOrder(orderId);
                }
            }
        });
        dialog.show();

    }

    private void handleAction(TextView view, String tag) {
        // A handler that returns false lets the tap fall through to the switch below.
        if (interceptor != null) {
            boolean intercepted = interceptor.handleAction(view, tag);
            if (intercepted) {
                return;
            }
        }
        switch (tag) {
            // PAY and PRE_FRONT_PAY make the same onPayOrder call and differ only in the events
            // they report. Both read orderBasic without a null check, so they rely on a bind that
            // supplied it.
            case PAY:
                reportClick(R2.string.mall_statistics_orderdetails_pay);
                reportPv(R2.string.mall_statistics_orderdetails_pay_v3);
                listener.onPayOrder(orderBasic.cartOrderType, orderId, orderBasic.cyberMoney);
                break;
            case PRE_FRONT_CANCEL_ORDER:
                showBookedCancelDialog();
                break;
            case CANCEL:
                showCancelDialog();
                break;
            // Both events are sent before the dialog opens, so they count taps even when the user
            // then backs out.
            case CONFIRM_RECEIPT:
                reportClick(R2.string.mall_statistics_orderdetails_confirm);
                reportPv(R2.string.mall_statistics_orderdetails_confirm_v3);
                showReceiptDialog();
                break;
            // Unlike cancel and delete, delay goes straight to the presenter with no dialog.
            case DELAY_ORDER:
                reportClick(R2.string.mall_statistics_orderdetails_delay);
                reportPv(R2.string.mall_statistics_orderdetails_delay_v3);
                listener.onDelayReceipt(orderId);
                break;
            case DELETE:
                showDeleteDialog();
                break;
            case PRE_FRONT_PAY:
                reportClick(R2.string.mall_statistics_orderdetails_frontpay);
                reportPv(R2.string.mall_statistics_orderdetails_frontpay_v3);
                listener.onPayOrder(orderBasic.cartOrderType, orderId, orderBasic.cyberMoney);
                break;
            // PRE_FINAL_PAY and PRE_END_PAY both open the presenter's pay dialog with the same
            // arguments; only their statistics ids differ.
            case PRE_FINAL_PAY:
                reportClick(R2.string.mall_statistics_orderdetails_frontpay_booked);
                reportPv(R2.string.mall_statistics_orderdetails_frontpay_booked_v3);
                listener.showPayDialog(orderId,
                        orderBasic.cartOrderType, orderBasic.subStatus);
                break;
            case PRE_END_PAY:
                reportClick(R2.string.mall_statistics_orderdetails_remainingpay);
                reportPv(R2.string.mall_statistics_orderdetails_remainingpay_v3);
                listener.showPayDialog(orderId,
                        orderBasic.cartOrderType, orderBasic.subStatus);
                break;
            case WAIT_COMMENT:
                reportClick(R2.string.mall_statistics_orderdetails_waitComment);
                reportPv(R2.string.mall_statistics_orderdetails_waitComment_v3);
                // The events are reported even when there is no ugcUrl to open.
                if (orderBasic != null && orderBasic.ugcUrl != null) {
                    listener.onOpenUrl(orderBasic.ugcUrl);
                }
                break;
            case SHOW_COMMENT:
                reportClick(R2.string.mall_statistics_orderdetails_showComment);
                reportPv(R2.string.mall_statistics_orderdetails_showComment_v3);
                if (orderBasic != null && orderBasic.ugcUrl != null) {
                    listener.onOpenUrl(orderBasic.ugcUrl);
                }
                break;
            // Passes the whole cached detail, not just its id.
            case BIND_ORDER:
                listener.bindOrder(orderDetail, orderId);
                break;
            case ADD_ADDRESS:
                // deliverId is from the last bound order. It is 0 if that order had no
                // orderDeliver.
                listener.openUrlForResult("exampleapp://mall/address/list?orderId=" + orderId
                        + "&isNoticeShow=1&deliverId=" + deliverId, 175);
                break;
            // Sends a click event but no page event, unlike most actions here.
            case BLIND_BOX:
                reportClick(R2.string.mall_statistics_orderdetails_black_box);
                if (orderBasic != null && orderBasic.blindBoxUrl != null) {
                    // 拉起h5页面
                    listener.onOpenUrl(orderBasic.blindBoxUrl);
                }
                break;
            // Tags that match no constant do nothing once the interceptor has declined them.
            default:break;
        }
    }

    /**
     * Uses the key "id", while the page events below use "orderid"; both take the decimal string
     * of the cached orderId.
     */
    private void reportClick(int eid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", FormatUtils.longToString(orderId));
        StatisticsReporter.reportEvent(eid, params);
    }

    /**
     * Every page event here is tracked under the same order-detail page id,
     * mall_statistics_orderdetail_all_pv_v3.
     */
    private void reportPv(int eid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderid", FormatUtils.longToString(orderId));
        MallStatisticsReporter.INSTANCE.trackPageClick(eid, params, R2.string.mall_statistics_orderdetail_all_pv_v3);
    }

    /**
     * Same as reportPv plus a "type" entry; for example statusType 2 is sent as type "2".
     */
    private void reportPvWithType(int eid, int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderid", FormatUtils.longToString(orderId));
        params.put("type", FormatUtils.intToString(type));
        MallStatisticsReporter.INSTANCE.trackPageClick(eid, params, R2.string.mall_statistics_orderdetail_all_pv_v3);
    }

    /**
     * Lets a caller outside the button row start the comment action: it reports the same two
     * events as WAIT_COMMENT. It opens ugcUrl only when orderBasic, ugcUrl and listener are all
     * non-null, so before any bind it only reports with orderId 0.
     */
    public void showWaitComment() {
        reportClick(R2.string.mall_statistics_orderdetails_waitComment);
        reportPv(R2.string.mall_statistics_orderdetails_waitComment_v3);
        if (orderBasic != null && orderBasic.ugcUrl != null && listener != null) {
            listener.onOpenUrl(orderBasic.ugcUrl);
        }
    }
}
