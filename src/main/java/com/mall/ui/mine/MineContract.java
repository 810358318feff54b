/*
 * Pairs the mine page's view, which shows refresh state and user info, with the presenter that
 * loads, refreshes and exposes user and page data.
 */
package com.mall.ui.mine;

import com.mall.base.BaseView;
import com.mall.domain.mine.MineDataBean;
import com.mall.domain.mine.UserInfo;
import com.mall.ui.TextSelectListener;

public class MineContract {

    interface MineView extends BaseView<MinePresenter> {
        void setRefreshing(boolean refreshing);

        void onRefreshDone();

        void onUserInfoLoaded(UserInfo userInfo);
    }

    interface MinePresenter extends TextSelectListener{
        void attach();

        void detach();

        void refreshData();

        void setRefreshEnabled(boolean enabled);

        UserInfo getUserInfo();

        MineDataBean getMineData();
    }
}
