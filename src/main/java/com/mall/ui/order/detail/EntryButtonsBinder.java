/*
 * Shows up to three image buttons from the order detail data in a fixed list of views, and opens
 * each button's link through the fragment when it is tapped. The constructor hands the binder to
 * the presenter. execute subscribes it to the shared event bus and cancel unsubscribes it, and
 * while it is subscribed every order detail update event rebinds the views. The link travels as
 * the view's tag, which is the only state that binding and clicking share.
 */
package com.mall.ui.order.detail;

import android.view.View;

import com.squareup.otto.Subscribe;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.mall.base.EventBus2;
import com.mall.base.ImageLoader;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.EntryButtonVO;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.ui.ActionHandler;

import java.util.List;

public class EntryButtonsBinder extends ActionHandler implements View.OnClickListener {

    private OrderDetailFragment fragment;
    private List<View> entryViews;
    private OrderDetailContract.OrderDetailPresenter presenter;

    public EntryButtonsBinder(OrderDetailFragment fragment, OrderDetailContract.OrderDetailPresenter presenter, List<View> entryViews) {
        this.fragment = fragment;
        this.entryViews = entryViews;
        this.presenter = presenter;
        this.presenter.registerHolder(this);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent event) {
        if (event.obj == null || !(event.obj instanceof OrderDetailDataBean))
            return;
        OrderDetailDataBean data = ((OrderDetailDataBean) event.obj);
        if (data.vo == null || data.vo.entryButtonVOList == null) {
            setEntryVisibility(View.GONE);
        } else {
            List<EntryButtonVO> list = data.vo.entryButtonVOList;
            int size = list.size();
            // At most three buttons are shown, and subList keeps the first three in list order.
            if (size > 3) {
                list = list.subList(0, 3);
                size = list.size();
            }
            // buttons fill the views from the last one backwards; leading unused views are hidden
            int viewsSize = entryViews.size();
            for (int i = viewsSize - 1; i >= 0; i--) {
                // With three views and two buttons, i=2 binds button 0 and i=1 binds button 1,
                // using index viewsSize - i - 1. i=0 is below 3-2=1 and is hidden, so the first
                // button lands in the last view.
                if (i < (viewsSize - size))
                    entryViews.get(i).setVisibility(View.GONE);
                else {
                    entryViews.get(i).setVisibility(View.VISIBLE);
                    // Every view that receives a button must be a StaticImageView, or this cast
                    // throws.
                    bindEntryButton(list.get(viewsSize - i - 1), (StaticImageView) entryViews.get(i));
                }
            }
        }
    }

    private void bindEntryButton(EntryButtonVO entryButtonVO, StaticImageView view) {
        if (entryButtonVO == null)
            view.setVisibility(View.GONE);
        else {
            // The night image is used only while the fragment reports itself both available and in
            // night mode; in every other case the day URL loads.
            ImageLoader.loadImage(fragment.isAvailable() && fragment.isNightMode() ?
                    entryButtonVO.nightImgUrl : entryButtonVO.imgUrl, view);
            // The jump URL is stored as the tag, and onClick reads it back to open the link.
            view.setTag(entryButtonVO.jumpUrl);
            view.setOnClickListener(this);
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
        Object tag = v.getTag();
        // A view with no tag opens nothing.
        if (tag == null)
            return;
        fragment.openUrl(tag.toString());
    }


    public void setEntryVisibility(int visibility) {
        if (entryViews == null || entryViews.size() == 0)
            return;
        for (int i = 0; i < entryViews.size(); i++) {
            entryViews.get(i).setVisibility(visibility);
        }
    }
}
