package com.mall.ui.ticket.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mall.domain.ticket.TicketScreenHomeBean;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.ticket.TicketScreenHomePresenter;
import com.mall.ui.ticket.TicketScreenHomePresenterImpl;
import com.mall.ui.ticket.TicketScreenHomeView;
import com.mall.ui.ticket.adapter.MallTicketUnexpireAdapter;

import app.player.R;

/**
 * The page of the mall link ticket/list: the account's unexpired tickets, one card a screen
 * (MallTicketUnexpireAdapter). The cached list shows at once when it is the same account's; the
 * server's list replaces it, and a pull refreshes it. A card's click hands its detail link to the
 * adapter's listener, which opens it.
 */
public class MallTicketUnexpireFragment extends MallBaseFragment implements TicketScreenHomeView {
    private TicketScreenHomePresenter presenter;
    private MallTicketUnexpireAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull ViewGroup container) {
        View view = inflater.inflate(R.layout.mall_ticket_unexpire_fragment, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ticket_unexpire_refresh);
        refreshLayout.setOnRefreshListener(() -> presenter.refresh());
        RecyclerView list = (RecyclerView) view.findViewById(R.id.ticket_unexpire_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MallTicketUnexpireAdapter(getActivity(), this::openUrl);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new TicketScreenHomePresenterImpl(this);
        if (presenter.checkAccountChanged() && !presenter.isEmpty() && presenter.getCachedHome() != null) {
            showHome(presenter.getCachedHome());
        } else {
            showLoadingView();
        }
        presenter.refresh();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.mall_ticket_unexpire_title);
    }

    @Override
    public void showData(TicketScreenHomePresenter data) {
        presenter = data;
    }

    @Override
    public void showHome(TicketScreenHomeBean bean) {
        hideRefreshLoading();
        adapter.setScreenBeans(bean.ticketScreenBeans);
        adapter.notifyDataSetChanged();
        if (bean.ticketScreenBeans == null || bean.ticketScreenBeans.isEmpty()) {
            showEmpty();
        } else {
            hideTipsView();
        }
    }

    @Override
    public void hideRefreshLoading() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showUpdateSuccess() {
        hideRefreshLoading();
    }

    @Override
    public void showExpired() {
        presenter.refresh();
    }

    @Override
    public void showError() {
        hideRefreshLoading();
        showErrorView();
    }

    @Override
    public void onTipsButtonClick(String tag) {
        showLoadingView();
        presenter.refresh();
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
        showEmptyView(getString(R.string.mall_ticket_unexpire_empty), null);
    }

    @Override
    public void showRetry() {
        showErrorView();
    }
}
