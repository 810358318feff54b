/*
 * Shows the shop home page as a list made of an optional ad block, the goods and a trailing "more"
 * item. onCreate reads the arguments: it appends their "from" value to the hosting activity's
 * intent data, picks userType and sourceTag by whether the activity is a BizContextFragmentMarker,
 * and reads a preloaded ShopHomeBean from JSON, the lazy-load flag and mid. onViewCreated builds
 * the presenter. The presenter field is set only through showData, which must have run before the
 * presenter is used. The presenter then fills the page through refreshView and the show/hide
 * calls, while pull refresh, the error tip and onDetach call back into it.
 */
package com.mall.ui.shop.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.ItemPagerAdapter2;
import com.mall.ui.base.HeaderFooterAdapter;
import app.player.ResourceIds10;
import app.player.StatisticsReporter;
import app.player.TrackablePage;
import app.player.UiUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.opd.app.bizcommon.context.BizContextFragmentMarker;
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;
import com.mall.domain.shop.home.HolderMoreBean;
import com.mall.domain.shop.home.ShopHomeBean;
import com.mall.domain.shop.home.ShopHomeRequestImpl;
import com.mall.ui.shop.ShopBaseFragment;
import com.mall.ui.shop.ShopDataProvider;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店铺首页
 */

public class ShopHomeFragment extends ShopBaseFragment implements TrackablePage, ItemPagerAdapter2.FragmentFactory,ShopHomeContract.View2 {

    private ShopHomeAdapter adapter;
    private ShopHomeContract.Presenter presenter;
    /**
     * Preloaded data from the arguments or the cache, handed to the presenter in onViewCreated and
     * loadFromCache.
     */
    private ShopHomeBean homeBean;
    /**
     * 1 inside a BizContextFragmentMarker activity, 2 otherwise; refreshView gives the "more" item
     * type 1 only for 2.
     */
    private int userType;
    private ShopDataProvider cache;
    private boolean inMainHome = true;

    /**
     * loadFromCache acts only at 1 and moves it to 2, so one move to 1 allows a single cached
     * load; 0 is the starting value.
     */
    protected int loadState = 0;
    /**
     * When true, onViewCreated leaves loading to loadFromCache instead of starting the presenter
     * directly.
     */
    private boolean lazyLoad = false;

    public String sourceTag = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle extras = getArguments();
        if (extras != null) {
            String from = extras.getString("from");
            if (!TextUtils.isEmpty(from)) {
                Intent intent = getActivity().getIntent();

                if (intent != null) {


                    Uri uri = intent.getData();
                    // With no intent data an empty Uri is used, so the "from" parameter can still
                    // be appended.
                    if (uri == null) {
                        uri = Uri.parse("");
                    }
                    uri = uri.buildUpon().appendQueryParameter("from", from).build();

                    intent.setData(uri);

                    // The intent is updated before super.onCreate, so it is already in place when
                    // the parent's onCreate runs.
                    getActivity().setIntent(intent);
                }
            }
        }
        super.onCreate(savedInstanceState);

        if (BizContextFragmentMarker.class.isInstance(getActivity())) {
            inMainHome = true;
            userType = 1;
            sourceTag = "";
        } else {
            inMainHome = false;
            userType = 2;
            sourceTag = "personal";
            StatisticsReporter.reportEvent(ResourceIds10.StringRes2.mall_statistics_shop_detail_shop_index_userSpace, null);
        }


        if (extras != null) {
            String json = extras.getString("KEY_DATA_FROM_MAIN_HOME");
            lazyLoad = extras.getBoolean("KEY_LAZY_LOAD");
            shoperMid = extras.getLong("mid");

            if (!TextUtils.isEmpty(json)) {
                homeBean = JSON.parseObject(json, ShopHomeBean.class);
            }
        }
    }

    @Override
    protected View createContentView(
            LayoutInflater inflater,
            @NonNull ViewGroup container) {
        View view = super.createContentView(inflater, container);
        setStatusBarMode(StatusBarMode.NONE);
        return view;
    }

    public boolean isTabSwipeable() {
        return false;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The new presenter is not kept here; the setInactive call below needs showData to have
        // been called with it.
        new ShopHomePresenterImpl(this,homeBean,new ShopHomeRequestImpl(shopId,shoperMid,sourceTag,status),userType);
        if (lazyLoad) {
            loadFromCache();
        }else {
            presenter.setInactive();
        }
    }


    public synchronized void loadFromCache() {
        // synchronized plus the step from 1 to 2 keep two callers from loading twice.
        if (loadState == 1) {
            if (presenter != null) {

                //从缓存拿到的数据要赋值给Bean对象
                if (cache != null) {
                    // Only a ShopHomeBean at index 0 replaces homeBean; anything else leaves the
                    // presenter's bean as it was.
                    Serializable data = cache.getData(0);
                    if (data instanceof ShopHomeBean) {
                        homeBean = (ShopHomeBean) data;
                        presenter.setBean(homeBean);
                    }
                }
                presenter.setInactive();
                loadState = 2;
            }
        }
    }



    @Override protected HeaderFooterAdapter createAdapter() {
        adapter = new ShopHomeAdapter(this,inMainHome);
        return adapter;
    }

    @Override
    protected void onLoadMore() {

    }

    @Override
    protected boolean hasMoreData() {
        return false;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public void onRefresh() {
        presenter.loadData();
    }

    public String getPageTitle3() {
        return null;
    }


    @Override
    public Fragment createFragment() {
        return this;
    }


    @Override
    public void showData(ShopHomeContract.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void refreshView() {
        // Builds the list in order: the "HOLDER_ADV" marker when ads exist (the ads themselves go
        // to the adapter separately), then the goods, then one HolderMoreBean. With no ads and no
        // goods, the error tips are shown instead.
        ShopHomeBean bean = presenter.getBean();
        adapter.setPresenter(presenter);
        if (bean == null || bean.vo == null) {
            showTips(UiUtils.getString(ResourceIds10.StringRes2.mall_shop_load_tab_error_text), (String) null);
        } else {
            boolean isAdvEmpty = (bean.vo.adv == null || bean.vo.adv.size() < 1);
            boolean isGoodEmpty = (bean.vo.goods == null || bean.vo.goods.size() < 1);
            if (isAdvEmpty && isGoodEmpty) {
                showTips(UiUtils.getString(ResourceIds10.StringRes2.mall_shop_load_tab_error_text), (String) null);
            } else {
                ArrayList<Object> lst = new ArrayList<>();

                if (!isAdvEmpty) {
                    lst.add("HOLDER_ADV");
                    adapter.setAdvList(bean.vo.adv);
                }
                if (!isGoodEmpty) {
                    lst.addAll(bean.vo.goods);
                }
                HolderMoreBean more = new HolderMoreBean();
                // Type 1 needs userType 2, totalNum above 20 and at least 19 goods in this bean;
                // e.g. userType 2, totalNum 30 and 20 goods gives 1, while the same data with
                // userType 1 gives 0.
                if (userType == 2 && bean.vo.totalNum > 20 && !isGoodEmpty && bean.vo.goods.size() >= 19) {
                    more.type = 1;
                } else {
                    more.type = 0;
                }
                lst.add(more);

                adapter.setItems(lst);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override protected void onTipsClick(String status) {
        // Only the "ERROR" status reloads; status must not be null, since equals is called on it.
        if (status.equals("ERROR")) {
            //重试
            presenter.loadData();
        }
    }


    @Override
    public void onDetach() {
        // Skipped if showData never ran; otherwise the presenter is told before the fragment
        // detaches.
        if (presenter != null) {
            presenter.setActive();
        }
        super.onDetach();
    }

    public void showMessage2(String message) {
        showMessage(message);
    }

    @Override
    public void showToast(String message) {
        UiUtils.showToast(message);
    }

    @Override
    public void showLoading() {
        showLoadingTips();
    }

    @Override
    public void showContent() {
        onLoadFinished();
        showEmptyTips();
    }

    @Override
    public void showError() {
        onLoadFinished();
        showMessage(UiUtils.getString(ResourceIds10.StringRes2.mall_shop_load_tab_error_text));
    }

    @Override
    public void showEmpty() {
        onLoadFinished();
        showTips(UiUtils.getString(ResourceIds10.StringRes2.mall_shop_load_tab_empty_text), (String) null);
    }

    @Override
    public void hideLoading() {
        onLoadFinished();
    }

    protected boolean isFragmentVisible() {
        return true;
    }


    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }
}
