/*
 * Fills the promotion section of the order detail screen. It chooses between an unpaid and a paid
 * layout by order status, then shows the rule description, a non-participation note or the
 * discount amount by coupon rule status. The constructor only stores the root view and the
 * activity and registers with the shared presenter; the child views are looked up again inside the
 * chosen layout on every update. execute() and cancel() subscribe and unsubscribe it on EventBus2.
 * Each successful update stores the detail, so the rule-click and banned-dialog handlers read the
 * latest data.
 */
package com.mall.ui.order.detail;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.MallStatisticsReporter;
import app.player.R;
import app.player.StatisticsReporter;
import com.squareup.otto.Subscribe;
import app.player.UiUtils;

import com.mall.base.EventBus2;
import com.mall.base.context.MallFragmentLoaderActivity;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.OrderDetailCouponRuleBean;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.domain.order.detail.bean.OrderDetailVo;
import com.mall.ui.ActionHandler;
import com.mall.ui.order.BannedGoodsDialog;

public class OrderDetailMarketPresenter extends ActionHandler {
    private OrderDetailContract.OrderDetailPresenter presenter;

    //营销
    private TextView marketNameText;
    //规则描述
    private TextView descText;
    //规则
    private TextView ruleText;
    //优惠金额布局
    private View discountView;
    //不参与活动布局
    private View noParticipateView;
    //优惠金额
    private TextView discountText;
    //划线价格
    private TextView undiscountText;
    //不参与说明
    private TextView noParticipateText;
    //未支付 || 营销信息布局
    private View unpayView,payedView,activeMarketView;

    /**
     * Shown only while orderDetailShare.inBlackHouse is true. A tap opens the banned dialog.
     */
    private ImageView bannedButton;

    //订单详情
    private OrderDetailVo detailVo;


    /**
     * Needed to build the banned dialog. A null activity makes showBannedDialog return without
     * showing anything.
     */
    private Activity activity;

    private View rootView;

    public OrderDetailMarketPresenter(View rootView, OrderDetailContract.OrderDetailPresenter presenter, Activity activity) {
        this.presenter = presenter;
        this.presenter.registerHolder(this);
        this.rootView = rootView;
        this.activity = activity;
    }


    /**
     * Must run before the field lookups below, since those views live inside whichever layout is
     * chosen here. Status 1 picks the unpaid layout, statuses 2 to 4 the paid layout, and status 5
     * hides both. Any other status leaves both visibilities and activeMarketView as the previous
     * bind set them, which is null before the first bind.
     */
    private void bindMarketViews(View rootView, OrderDetailVo detail) {
        unpayView = rootView.findViewById(R.id.market_status_unpay);
        payedView = rootView.findViewById(R.id.market_status_payed);
        switch (detail.orderBasic.status) {
            case 1:
                payedView.setVisibility(View.GONE);
                unpayView.setVisibility(View.VISIBLE);
                activeMarketView = unpayView;
                break;
            case 2:
            case 3:
            case 4:
                payedView.setVisibility(View.VISIBLE);
                unpayView.setVisibility(View.GONE);
                activeMarketView = payedView;
                break;
            case 5:
                unpayView.setVisibility(View.GONE);
                payedView.setVisibility(View.GONE);
                activeMarketView = null;
                break;
            default:
                break;
        }

        if(activeMarketView!=null){
            // The same child ids are looked up in either layout, so the fields always refer to the
            // layout currently active.
            ruleText = (TextView) activeMarketView.findViewById(R.id.market_detail_rule);
            marketNameText = (TextView) activeMarketView.findViewById(R.id.market_name);
            descText = (TextView) activeMarketView.findViewById(R.id.market_desc);
            discountView = activeMarketView.findViewById(R.id.discount_money_view);
            discountText = (TextView) activeMarketView.findViewById(R.id.discount_money);
            // The strike-through flag is OR-ed into the paint on every update. OR-ing is
            // idempotent, so repeated binds leave a single strike-through.
            undiscountText = (TextView) activeMarketView.findViewById(R.id.undiscount_money);
            // Strike-through is added to the existing flag set of the paint.
            undiscountText.getPaint().setFlags(undiscountText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            bannedButton = (ImageView) activeMarketView.findViewById(R.id.banned_img_btn);

            // 不参与优惠说明
            noParticipateView = activeMarketView.findViewById(R.id.no_participate);
            noParticipateText = (TextView) activeMarketView.findViewById(R.id.no_participate_desc);

            // Listeners are set again on each bind. A tap opens the coupon rule URL only when
            // detailVo has a non-empty one, then records two statistics events.
            activeMarketView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailVo != null && detailVo.orderDetailCouponRule != null && !TextUtils.isEmpty(detailVo.orderDetailCouponRule.url)) {
                        presenter.onOpenUrl(detailVo.orderDetailCouponRule.url);
                        StatisticsReporter.reportEvent(R.string.mall_statistics_orderdetails_detailed_rules, null);
                        MallStatisticsReporter.INSTANCE.trackPageClick(R.string.mall_statistics_orderdetails_detailed_rules_v3, R.string.mall_statistics_orderdetail_all_pv_v3);
                    }
                }
            });

            bannedButton.setOnClickListener(v -> showBannedDialog());
        }
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent responseEvent) {
        // Failed responses and payloads with no vo keep the previous detail and views.
        if (!responseEvent.isResponseSuccess()) {
            return;
        }

        if (responseEvent.obj != null && responseEvent.obj instanceof OrderDetailDataBean) {
            OrderDetailDataBean dataBean = (OrderDetailDataBean) responseEvent.obj;
            if (dataBean == null || dataBean.vo == null) {
                return;
            }
            detailVo = dataBean.vo;
            bindDetail(detailVo);
        }
    }

    /**
     * 绑定订单详情
     */
    private void bindDetail(OrderDetailVo detail) {
        // Without a coupon rule or basic info, the layout chosen by the last bind is hidden. A
        // later complete update shows it again through bindMarketViews for statuses 1 to 4.
        if (detail == null || detail.orderDetailCouponRule == null || detail.orderBasic == null) {
            if (activeMarketView != null) {
                activeMarketView.setVisibility(View.GONE);
            }
            return;
        }

        bindMarketViews(rootView, detail);

        // Status 5, or an unknown status before any layout was chosen, leaves nothing to fill.
        if(activeMarketView==null){
            return;
        }

        OrderDetailCouponRuleBean couponRule = detail.orderDetailCouponRule;
        if(couponRule==null){
            return;
        }
        marketNameText.setText(couponRule.name);

        // Rule status 1 shows the description. Statuses 3 and 4 show it as the non-participation
        // note, and statuses 2 and 5 show the discount. Any other value hides the whole active
        // layout.
        switch (couponRule.status) {
            case 1:
                descText.setVisibility(View.VISIBLE);
                descText.setText(couponRule.desc);
                discountView.setVisibility(View.GONE);
                noParticipateView.setVisibility(View.GONE);
                break;
            //不参与
            case 3:
            case 4:
                descText.setVisibility(View.GONE);
                discountView.setVisibility(View.GONE);
                noParticipateView.setVisibility(View.VISIBLE);
                noParticipateText.setText(couponRule.desc);
                break;
            //参与活动
            case 2:
            case 5:
                descText.setVisibility(View.GONE);
                discountView.setVisibility(View.VISIBLE);
                noParticipateView.setVisibility(View.GONE);
                //优惠金额
                discountText.setText(UiUtils.formatPrice(couponRule.finalDisMoney, couponRule.moneyType));
                //会员小黑屋状态，需要显示下划线价格
                if(detail.orderDetailShare != null && detail.orderDetailShare.inBlackHouse){
                    undiscountText.setVisibility(View.VISIBLE);
                    if(couponRule.underscorePrice > 0){
                        undiscountText.setText(UiUtils.formatPrice(couponRule.underscorePrice ,couponRule.moneyType));
                    }else{
                        undiscountText.setVisibility(View.GONE);
                    }
                    bannedButton.setVisibility(View.VISIBLE);
                }else{
                    bannedButton.setVisibility(View.GONE);
                    undiscountText.setVisibility(View.GONE);
                }

                break;
            default:
                activeMarketView.setVisibility(View.GONE);
                break;
        }
    }

    private void showBannedDialog(){
        // The activity, the detail, the share data and blackHouseVO must all exist, and both naUrl
        // and naUrlName must be non-empty; otherwise no dialog is shown.
        if(activity==null||detailVo==null||detailVo.orderDetailShare==null||detailVo.orderDetailShare.blackHouseVO==null){
            return;
        }
        if(TextUtils.isEmpty(detailVo.orderDetailShare.naUrl)||TextUtils.isEmpty(detailVo.orderDetailShare.naUrlName)){
            return;
        }
        final BannedGoodsDialog dialog = new BannedGoodsDialog(activity);
        dialog.setConfirmText(UiUtils.getString(R.string.mall_order_first_share_button));
        dialog.setTitle(UiUtils.getString(R.string.mall_order_banned_title));
        dialog.setMessage(detailVo.orderDetailShare.blackHouseVO.reason);
        dialog.setUrl(detailVo.orderDetailShare.naUrl, detailVo.orderDetailShare.naUrlName);
        dialog.setListener(new BannedGoodsDialog.OnDialogClickListener() {
            @Override
            public void onSelect(int position) {
                // Only position 2 opens naUrl, and only when the host is a
                // MallFragmentLoaderActivity. Every selection dismisses the dialog.
                if (position == 2) {
                    if (activity instanceof MallFragmentLoaderActivity) {
                        presenter.onOpenUrl(detailVo.orderDetailShare.naUrl);
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void execute() {
        EventBus2.getInstance().register(this);
    }


    @Override
    public void cancel() {
        EventBus2.getInstance().unregister(this);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }
}
