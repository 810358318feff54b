package com.mall.ui.buyer.list;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.mall.base.BasePresenter;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallUrlBuilder;
import com.mall.domain.buyer.BuyerItemBean;
import com.mall.domain.buyer.BuyerListDataBean;
import com.mall.domain.buyer.BuyerRepositoryImpl;
import com.mall.domain.buyer.edit.BuyerEditResultBean;
import com.mall.ui.base.MallBaseFragment;

import java.util.ArrayList;

import app.player.BuyerActionListener;
import app.player.BuyerListAdapter;
import shared.ResourceIds;

/**
 * The page of the mall link buyer/list: the account's buyers from the server (BuyerListAdapter's
 * rows), a row's edit button and the add button open the buyer form (buyer/edit, from the list), a
 * long press deletes the buyer; the list loads again when the form returns.
 */
public class BuyerListFragment extends MallBaseFragment implements BuyerActionListener {
    private static final int REQUEST_EDIT = 1;

    private final BasePresenter state = new BasePresenter(null) {
    };
    private BuyerRepositoryImpl repository;
    private BuyerListAdapter adapter;

    @Override
    protected View createContentView(LayoutInflater inflater, @NonNull ViewGroup container) {
        View view = inflater.inflate(ResourceIds.LayoutRes.mall_buyer_list_fragment, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(ResourceIds.IdRes.buyer_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BuyerListAdapter(getActivity());
        adapter.setActionListener(this);
        list.setAdapter(adapter);
        view.findViewById(ResourceIds.IdRes.buyer_list_add).setOnClickListener(v -> openEdit(0));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        repository = new BuyerRepositoryImpl();
        loadBuyers();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(ResourceIds.StringRes.mall_mine_buyer_list_title);
    }

    private void loadBuyers() {
        showLoadingView();
        repository.loadBuyerList(new SafeCallback<BuyerListDataBean>(state) {
            @Override
            public void onSuccess2(BuyerListDataBean data) {
                ArrayList<BuyerItemBean> buyers = new ArrayList<>();
                if (data != null && data.vo != null && data.vo.list != null) {
                    for (JSONObject item : data.vo.list) {
                        buyers.add(item.toJavaObject(BuyerItemBean.class));
                    }
                }
                adapter.setItems(buyers, 0);
                adapter.notifyDataSetChanged();
                if (buyers.isEmpty()) {
                    showEmptyView(getString(ResourceIds.StringRes.mall_order_empty_tips), null);
                } else {
                    hideTipsView();
                }
            }

            @Override
            public void onError(Throwable error) {
                showErrorView();
            }
        });
    }

    @Override
    public void onTipsButtonClick(String tag) {
        loadBuyers();
    }

    private void openEdit(long buyerId) {
        openUrlForResult(MallUrlBuilder.buildBuyerEditUrl(buyerId, "buyerList"), REQUEST_EDIT);
    }

    @Override
    public void onEditClick(BuyerItemBean item) {
        openEdit(item.id);
    }

    @Override
    public void onSelect(BuyerItemBean item) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(final BuyerItemBean item) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(ResourceIds.StringRes.mall_mine_buyer_delete_confirm))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> repository.editBuyer(
                        new SafeCallback<BuyerEditResultBean>(state) {
                            @Override
                            public void onSuccess2(BuyerEditResultBean data) {
                                loadBuyers();
                            }

                            @Override
                            public void onError(Throwable error) {
                                showToastMessage(error.getMessage());
                            }
                        }, item.id))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT) {
            loadBuyers();
        }
    }

    @Override
    public void onDestroyView() {
        state.setActive();
        super.onDestroyView();
    }
}
