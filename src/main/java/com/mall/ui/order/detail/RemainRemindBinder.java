/*
 * Shows the phone number used for order reminders and lets the user change it through a dialog.
 * While execute keeps the binder on the shared event bus, each successful update first closes any
 * open dialog. It then picks the label and visibility from the order type and status, sets up the
 * change button from a flag in the data, and stores the phone numbers. Tapping change opens the
 * dialog with the stored original number. Confirming checks the number and passes it to the
 * presenter together with the order id.
 */
package com.mall.ui.order.detail;

import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.player.ResourceIds10.ColorRes2;
import app.player.ResourceIds10.IdRes;
import app.player.ResourceIds10.StringRes2;
import com.squareup.otto.Subscribe;
import app.player.UiUtils;

import com.mall.base.EventBus2;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.OrderDetailBasic;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.ui.ActionHandler;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.base.MallBaseFragmentDialog;

public class RemainRemindBinder extends ActionHandler implements View.OnClickListener {

    private TextView changeButton;
    private TextView labelText;
    private TextView phoneText;
    private View remindView;
    private View divideLine;
    private PhoneModifyDialog dialog;
    private OrderDetailContract.OrderDetailPresenter presenter;
    private MallBaseFragment fragment;
    /**
     * notifyPhone is the displayed number and notifyPhoneOrigin is the value given to the dialog.
     * Both are set together, and only when an update carries both.
     */
    private String notifyPhone;
    private String notifyPhoneOrigin;

    /**
     * The views are looked up right away, so rootView must contain the remind row.
     */
    public RemainRemindBinder(View rootView, OrderDetailContract.OrderDetailPresenter presenter, MallBaseFragment
            fragment) {
        this.presenter = presenter;
        this.presenter.registerHolder(this);
        this.fragment = fragment;
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        remindView = rootView.findViewById(IdRes.detail_remain_remind);
        phoneText = (TextView) remindView.findViewById(IdRes.remind_phone);
        labelText = (TextView) remindView.findViewById(IdRes.detail_remain_label);
        changeButton = (TextView) remindView.findViewById(IdRes.detail_remind_change);
        divideLine = remindView.findViewById(IdRes.detail_remind_divide_line);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent event) {
        if (!event.isResponseSuccess()
                || event.obj == null
                || !(event.obj instanceof OrderDetailDataBean))
            return;
        OrderDetailDataBean data = ((OrderDetailDataBean) event.obj);
        // An open dialog is closed on every successful update, before any of the field checks
        // below.
        dismissDialog();
        if (data.vo == null||data.vo.orderBasic==null) {
            return;
        }
        OrderDetailBasic orderBasic = data.vo.orderBasic;
        // For type 2 the row is only ever made visible, and only when a notify phone exists; this
        // branch never hides it.
        if (orderBasic.cartOrderType == 2) {
            if (data.vo.extData != null
                    && !TextUtils.isEmpty(data.vo.extData.notifyPhone)
                    && remindView != null) {
                remindView.setVisibility(View.VISIBLE);
            }
        } else if (orderBasic.cartOrderType == 3) {
            // Status 1 with sub status 1, 4 or 5, or else status 5, picks the pre-unpaid label.
            // For example, status 1 with sub status 2 gets the unpaid label.
            boolean isRemind = orderBasic.status == 1
                    && (orderBasic.subStatus == 1 ||
                    orderBasic.subStatus == 4
                    || orderBasic.subStatus == 5);
            remindView.setVisibility(View.VISIBLE);
            labelText.setText(isRemind||orderBasic.status==5
                    ? StringRes2.mall_detail_pre_unpay_remain_remind : StringRes2.mall_detail_unpay_remain_remind);
        }
        // A value of 0 hides the button and divider and ties the phone text to the row's right
        // edge. A value of 1 makes the button open the dialog, and 2 grays the button out so a tap
        // only shows a toast. Any other value leaves all of these unchanged.
        switch (data.vo.showNotifyPhoneModifyBtn) {
            case 0:
                divideLine.setVisibility(View.GONE);
                changeButton.setVisibility(View.GONE);
                ((ConstraintLayout.LayoutParams)
                        phoneText.getLayoutParams()).rightToRight = IdRes.detail_remain_remind;
                break;
            case 1:
                ((ConstraintLayout.LayoutParams)
                        phoneText.getLayoutParams()).rightToLeft = IdRes.detail_remind_divide_line;
                changeButton.setOnClickListener(this);
                break;
            case 2:
                ((ConstraintLayout.LayoutParams)
                        phoneText.getLayoutParams()).rightToLeft = IdRes.detail_remind_divide_line;
                changeButton.setTextColor(UiUtils.getColor(ColorRes2.gray_light_6));
                changeButton.setOnClickListener(view -> UiUtils.showLongToast(UiUtils.getString
                        (StringRes2.mall_order_detail_phone_once_toast_text)));
                break;
        }
        // The phone text changes only when both numbers are present; otherwise the earlier numbers
        // stay.
        if (data.vo.extData != null
                && data.vo.extData.notifyPhone != null
                && data.vo.extData.notifyPhoneOrigin != null
                ) {
            notifyPhone = data.vo.extData.notifyPhone;
            notifyPhoneOrigin = data.vo.extData.notifyPhoneOrigin;
            phoneText.setText(notifyPhone);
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
        if (v == changeButton) {
            // The current label text is passed to the dialog as its tip.
            String tip = labelText != null ? labelText.getText().toString() : "";
            // No dialog opens until an update has stored an original number.
            if (TextUtils.isEmpty(notifyPhoneOrigin)) {
                return;
            }
            dialog = PhoneModifyDialog.PhoneChangeDialogFactory.newInstance(notifyPhoneOrigin, tip);
            dialog.setOnDialogActionListener(new MallBaseFragmentDialog.DialogActionListener() {
                @Override
                public void onAction(MallBaseFragmentDialog dialog, View view, int actionId) {

                    if (dialog == null) return;
                    // Action 20 closes the dialog and action 10 submits. A number of invalid
                    // length shows a toast and highlights the errors, but the dialog stays open.
                    switch (actionId) {
                        case 20:
                            RemainRemindBinder.this.dismissDialog();
                            break;
                        case 10:
                            if (!RemainRemindBinder.this.dialog.isPhoneLengthValid()) {
                                UiUtils.showLongToast(StringRes2.mall_presale_create_phone_tips);
                                RemainRemindBinder.this.dialog.highlightErrors();
                                return;
                            }
                            long orderId = presenter.getOrderId();
                            // prepareSubmit runs before the number is read and sent to the
                            // presenter along with the order id.
                            RemainRemindBinder.this.dialog.prepareSubmit();
                            presenter.showExpress(orderId, RemainRemindBinder.this.dialog.getPhoneNum());
                            break;
                    }
                }

                @Override
                public void onKey(DialogInterface dialog, KeyEvent event) {
                    // Any key event or cancel goes through dismissDialog, which calls hideInput
                    // before dismissing.
                    RemainRemindBinder.this.dismissDialog();
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    RemainRemindBinder.this.dismissDialog();
                }
            });
            showDialog();
        }
    }

    private void showDialog() {
        // Nothing is shown without an attached activity. The dialog's class name is used as its
        // fragment tag.
        if (dialog == null || fragment == null || fragment.getActivity() == null) return;
        dialog.show(fragment.getActivity().getFragmentManager(), dialog.getClass().getName
                ());
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.hideInput();
            // Dismissing with state loss allowed lets this run from an event even after the
            // activity has saved its state.
            dialog.dismissAllowingStateLoss();
        }
    }

    public void dismissIfVisible() {
        // This only calls hideInput; the dialog itself stays open.
        if (dialog != null && dialog.isVisible()) dialog.hideInput();
    }
}
