/*
 * Feeds the function grid of MineFragment. Each entry of the MineIconListBean given to setFunList
 * becomes a body row, inflated from the fun icon layout and bound by a MineIconViewHolder that
 * also holds the fragment. The caller must notify the adapter after setFunList, as hideLoading
 * does.
 */
package com.mall.ui.mine;

import android.view.ViewGroup;

import app.player.ResourceIds10.LayoutRes2;
import com.mall.ui.base.HeaderFooterAdapter;
import com.mall.ui.base.BaseViewHolder;

import com.mall.domain.mine.MineIconListBean;

public class MineFunAdapter extends HeaderFooterAdapter {
    private MineIconListBean funList;
    private MineFragment fragment;

    public MineFunAdapter(MineFragment fragment) {
        this.fragment = fragment;
    }

    public void setFunList(MineIconListBean funList) {
        this.funList = funList;
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        return new MineIconViewHolder(fragment.getActivity().getLayoutInflater().inflate(
                LayoutRes2.mall_mine_fun_icon_item, parent, false), fragment);
    }

    @Override
    public int getBodyCount() {
        // A null bean or a null list counts as zero rows.
        return funList != null && funList.lists != null ? funList.lists.size() : 0;
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder holder, int position) {
        ((MineIconViewHolder)holder).bind(funList.lists.get(position), position);
    }
}
