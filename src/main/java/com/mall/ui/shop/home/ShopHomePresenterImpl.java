/*
 * Loads shop home data through the request object, keeps the latest successful response in it, and
 * tells the view which state to show. A failed load when data already exists only hides the
 * loading state and shows a toast, so the old content stays on screen. Banner taps reach
 * onTextSelected and are forwarded to the view as urls.
 */
package com.mall.ui.shop.home;

import com.mall.base.BasePresenter;
import com.mall.base.SafeCallback;
import com.mall.domain.shop.home.ShopHomeBean;
import com.mall.domain.shop.home.ShopHomeRequest;

public class ShopHomePresenterImpl extends BasePresenter implements ShopHomeContract.Presenter {

    private ShopHomeBean bean;
    private ShopHomeContract.View2 homeView;
    private ShopHomeRequest repository;
    private int mode;

    public ShopHomePresenterImpl(ShopHomeContract.View2 view2, ShopHomeBean bean, ShopHomeRequest repository, int mode) {
        super(view2);
        this.homeView = view2;
        this.repository = repository;
        this.mode = mode;
        this.bean = bean;
        // The presenter passes itself to the view's showData during construction.
        homeView.showData(this);
    }

    @Override
    public void setBean(ShopHomeBean bean) {
        this.bean = bean;
    }

    @Override
    public void setInactive() {
        super.setInactive();
        // mode 2 always reloads; otherwise the passed-in bean is used when the repository state is 0
        if (mode == 2) {
            loadData();
        } else {
            // With page type 0, the bean given at construction or through setBean is stored in the
            // repository and shown without a request.
            if (repository.getPageType() == 0) {
                repository.setShopHome(bean);
                homeView.refreshView();
            } else {
                loadData();
            }
        }
    }

    @Override
    public void setActive() {
        super.setActive();
    }

    @Override
    public void onTextSelected(String url) {
        homeView.openUrl(url);
    }

    @Override
    public void loadData() {
        // The loading indicator appears only when nothing is cached yet; a reload over existing
        // data shows no loading state.
        if (repository.getShopHome() == null) {
            homeView.showLoading();
        }
        repository.loadShopHome(new SafeCallback<ShopHomeBean>(this) {
            @Override
            public void onSuccess2(ShopHomeBean response) {
                if (response == null) {
                    homeView.showEmpty();
                } else {
                    // Only codeType 1 counts as success; any other code keeps the cached data and
                    // shows codeMsg as a toast.
                    if (response.codeType == 1) {
                        homeView.showContent();
                        repository.setShopHome(response);
                        homeView.refreshView();
                    } else {
                        if (repository.getShopHome() == null) {
                            homeView.showError();
                        } else {
                            homeView.hideLoading();
                        }
                        homeView.showToast(response.codeMsg);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                if (repository.getShopHome() == null) {
                    homeView.showError();
                } else {
                    homeView.hideLoading();
                }
                if (error != null) {
                    homeView.showToast(error.getMessage());
                }
            }
        });
    }

    @Override
    public ShopHomeBean getBean() {
        // Reads from the repository, so it returns the last loaded or stored data, not the bean
        // field.
        return repository.getShopHome();
    }

    public long getShopId() {
        return repository.getShopId();
    }
}
