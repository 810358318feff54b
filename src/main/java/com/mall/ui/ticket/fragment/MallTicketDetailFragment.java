package com.mall.ui.ticket.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mall.domain.ticket.TicketScreenBean;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.ticket.IMallTicketDetailPresenter;
import com.mall.ui.ticket.IMallTicketDetailPresenter.TicketDetailType;
import com.mall.ui.ticket.TicketDetailPresenter;
import com.mall.ui.ticket.TicketDetailView;
import com.mall.ui.ticket.adapter.MallTicketDetailAdapter;

import app.player.R;
import tv.danmaku.android.util.StringParseUtils;

/**
 * The page of the mall link ticket/alertdetail/{screenId}?type=N (N a TicketDetailType's ordinal,
 * normal when absent): a screen's tickets, one page each (MallTicketDetailAdapter: its QR code or
 * its stamped state), as TicketDetailPresenter loads them.
 */
public class MallTicketDetailFragment extends MallBaseFragment implements TicketDetailView {
    private IMallTicketDetailPresenter presenter;
    private TextView nameView;
    private TextView screenView;
    private ViewPager pager;

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull ViewGroup container) {
        View view = inflater.inflate(R.layout.mall_ticket_alert_detail_fragment, container, false);
        nameView = (TextView) view.findViewById(R.id.ticket_detail_name);
        screenView = (TextView) view.findViewById(R.id.ticket_detail_screen);
        pager = (ViewPager) view.findViewById(R.id.ticket_detail_pager);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Uri uri = getActivity().getIntent().getData();
        long screenId = StringParseUtils.parseLongOrDefault(uri.getLastPathSegment(), 0);
        int type = StringParseUtils.parseIntOrDefault(uri.getQueryParameter("type"), TicketDetailType.TDT_NORMAL.ordinal());
        new TicketDetailPresenter(this, screenId, TicketDetailType.values()[type]);
        showLoadingView();
        if (!presenter.loadNext() && presenter.getDetailType() == TicketDetailType.TDT_NORMAL) {
            showError();
        }
    }

    @Override
    public void showData(IMallTicketDetailPresenter data) {
        presenter = data;
    }

    @Override
    public void showScreen(TicketScreenBean bean, boolean isFirst) {
        hideTipsView();
        if (bean.screenBean != null) {
            nameView.setText(bean.screenBean.name);
            screenView.setText(bean.screenBean.screenName);
        }
        if (bean.ticketBeans != null) {
            pager.setAdapter(new MallTicketDetailAdapter(bean.ticketBeans, getActivity()));
        }
    }

    @Override
    public void dismissLoading() {
        hideTipsView();
    }

    @Override
    public void showError() {
        showErrorView();
    }

    @Override
    public void showToast(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void showLoadingMessage(String msg) {
        showLoadingView();
    }

    @Override
    public void hideLoading() {
        hideTipsView();
    }

    @Override
    public void showEmpty() {
        showErrorView();
    }

    @Override
    public void showRetry() {
        showErrorView();
    }
}
