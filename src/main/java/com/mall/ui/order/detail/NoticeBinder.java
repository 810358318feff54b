/*
 * Shows a tappable notice banner in the order detail when a successful update carries a notice
 * with a title, and hides the banner otherwise. The banner's layout sits behind a view stub that
 * is inflated on the first such update. The banner views are looked up only after that, so until
 * then setNoticeVisibility does nothing. execute subscribes the binder to the shared event bus and
 * cancel unsubscribes it.
 */
package com.mall.ui.order.detail;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import app.player.FormatUtils;
import app.player.ResourceIds10.IdRes;
import com.squareup.otto.Subscribe;

import com.mall.base.EventBus2;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.domain.order.list.bean.NoticeBean;
import com.mall.ui.ActionHandler;

public class NoticeBinder extends ActionHandler implements View.OnClickListener {

    private TextView noticeText;
    private View noticeView;

    private OrderDetailFragment fragment;
    private OrderDetailContract.OrderDetailPresenter presenter;

    public NoticeBinder(OrderDetailFragment fragment, OrderDetailContract.OrderDetailPresenter presenter) {
        this.presenter = presenter;
        this.fragment = fragment;
        this.presenter.registerHolder(this);
    }

    /**
     * Must run only after the stub has been inflated, because it looks the banner up in the
     * fragment's current view.
     */
    private void bindNoticeViews() {
        noticeView = fragment.getView().findViewById(IdRes.detail_notice);
        noticeText = (TextView) noticeView.findViewById(IdRes.noticeTextView);
    }

    public void setNoticeVisibility(int visibility) {
        if (noticeView != null)
            noticeView.setVisibility(visibility);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent event) {
        if (event.isResponseSuccess()
                && event.obj != null
                && event.obj instanceof OrderDetailDataBean) {
            View view = fragment.getView();
            // Updates that arrive while the fragment has no view are dropped.
            if (view == null) {
                return;
            }
            OrderDetailDataBean data = (OrderDetailDataBean) event.obj;
            if (data.vo != null && data.vo.noticeBean != null && !TextUtils.isEmpty
                    (data.vo.noticeBean.title)) {
                // On the first notice noticeView is still null here, so this call does nothing and
                // the newly inflated layout keeps the visibility from its layout.
                setNoticeVisibility(View.VISIBLE);
                // the notice layout is inflated lazily on the first notice
                ViewStub noticeStub = (ViewStub) view.findViewById(IdRes.viewStub);
                // After inflation the stub leaves the hierarchy and this lookup returns null, so
                // inflation and the view lookup each happen once.
                if (noticeStub != null) {
                    noticeStub.inflate();
                    bindNoticeViews();
                }
                NoticeBean noticeBean = data.vo.noticeBean;
                if (noticeText != null) {
                    noticeText.setText(FormatUtils.nullToEmpty(noticeBean.title));
                }
                // Only notices that have a link set the tag and click listener. A notice without a
                // link leaves any earlier tag and listener in place.
                if (!TextUtils.isEmpty(noticeBean.jumpUrl) && noticeView != null) {
                    noticeView.setTag(noticeBean.jumpUrl);
                    noticeView.setOnClickListener(this);
                }
            } else {
                setNoticeVisibility(View.GONE);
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
        fragment.showToast(v.getTag().toString());
    }
}
