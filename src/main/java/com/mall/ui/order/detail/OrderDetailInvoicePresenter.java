/*
 * Shows or hides the invoice block of the order detail screen based on detail updates. The
 * constructor registers with the shared presenter and looks up the views; execute() and cancel()
 * subscribe and unsubscribe it on EventBus2. Each successful update carrying an
 * OrderDetailDataBean fills in the type, title and tax number, or hides the block when the order
 * has no invoice.
 */
package com.mall.ui.order.detail;

import android.view.View;
import android.widget.TextView;

import app.player.R;
import com.squareup.otto.Subscribe;

import com.mall.base.EventBus2;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.domain.order.detail.bean.OrderDetailInvoice;
import com.mall.ui.ActionHandler;

public class OrderDetailInvoicePresenter extends ActionHandler implements View.OnClickListener {

    private OrderDetailContract.OrderDetailPresenter presenter;

    //发票
    private View invoiceLayout;
    private TextView invoiceTypeText;
    private TextView invoiceTitleText;
    private View invoiceNumberLayout;
    private TextView invoiceNumberText;


    public OrderDetailInvoicePresenter(View rootView, OrderDetailContract.OrderDetailPresenter presenter) {
        this.presenter = presenter;
        this.presenter.registerHolder(this);
        bindViews(rootView);
    }

    private void bindViews(View view) {

        invoiceLayout = view.findViewById(R.id.detail_invoice_layout);
        //发票类型
        invoiceTypeText = (TextView) view.findViewById(R.id.tv_invoice_type);
        //发票抬头
        invoiceTitleText = (TextView) view.findViewById(R.id.tv_invoice_title);
        //发票识别号
        invoiceNumberText = (TextView) view.findViewById(R.id.tv_invoice_number);
        // The number row is toggled as a whole, separately from the number text inside it.
        invoiceNumberLayout = view.findViewById(R.id.layout_invoice_number);
    }

    public void setVisibility(int visibility) {
        invoiceLayout.setVisibility(visibility);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent responseEvent) {
        // Failed responses, and payloads that are not an OrderDetailDataBean, leave the block as
        // it was.
        if (!responseEvent.isResponseSuccess()) {
            return;
        }

        if (responseEvent.obj != null && responseEvent.obj instanceof OrderDetailDataBean) {
            OrderDetailDataBean bean = (OrderDetailDataBean) responseEvent.obj;
            // With no invoice the whole layout is hidden. With an invoice, the layout is
            // shown again.
            if (bean.vo != null && bean.vo.invoice != null) {
                setVisibility(View.VISIBLE);
                OrderDetailInvoice mInvoice = bean.vo.invoice;
                if (mInvoice != null) {
                    String mInvocieType = "企业";
                    // invoiceType 0 shows 企业 and the number row. Any other value shows 个人 and
                    // hides that row, though the number text is still set.
                    if (mInvoice.invoiceType == 0) {
                        mInvocieType = "企业";
                    } else {
                        mInvocieType = "个人";
                    }

                    invoiceTypeText.setText(mInvocieType);
                    // Title and number are set straight from the invoice, with no null
                    // substitution.
                    invoiceTitleText.setText(mInvoice.invoiceTitle);
                    invoiceNumberLayout.setVisibility(mInvoice.invoiceType == 0 ? View.VISIBLE : View.GONE);
                    invoiceNumberText.setText(mInvoice.invoiceNumber);
                }
            } else {
                setVisibility(View.GONE);
            }
        }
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
    public void onClick(View v) {

    }

}
