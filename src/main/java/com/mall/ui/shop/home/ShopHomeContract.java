/*
 * Defines the view and presenter roles for the shop home screen. The view offers loading, content,
 * error and url-opening hooks, and the presenter loads and holds the home data and receives banner
 * link taps.
 */
package com.mall.ui.shop.home;

import com.mall.base.BaseView;
import com.mall.base.VisibilityState;
import com.mall.domain.shop.home.ShopHomeBean;
import com.mall.ui.TextSelectListener;

public class ShopHomeContract {

    public interface View2 extends BaseView<Presenter> {
        void hideLoading();

        void refreshView();

        void openUrl(String url);

        void showContent();

        void showError();

    }

    public interface Presenter extends TextSelectListener, VisibilityState {
        void loadData();

        ShopHomeBean getBean();

        void setBean(ShopHomeBean bean);
    }
}
