/*
 * Serves the ticket home screen from a local cache and refreshes that cache from the network. A
 * successful refresh saves the home bean under the current account id before showing it.
 * checkAccountChanged compares that id with the cached user id and wipes the cache when they
 * differ. When a refresh fails, an error page is shown only if the cache is uninitialized;
 * otherwise the cached screen stays and a failure toast is shown.
 */
package com.mall.ui.ticket;

import app.player.AccountServiceImpl;
import common.R;
import app.player.UiUtils;

import com.bilibili.opd.app.bizcommon.context.ServiceManager;
import com.mall.base.BasePresenter;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.domain.ticket.TicketApiClient;
import com.mall.domain.ticket.TicketLocalStore;
import com.mall.domain.ticket.TicketScreenHomeBean;
import com.mall.domain.ticket.TicketScreenHomeVoBean;

public class TicketScreenHomePresenterImpl extends BasePresenter implements TicketScreenHomePresenter {
    private TicketScreenHomeView homeView;
    private TicketApiClient homeRepo;
    private TicketLocalStore cacheRepo;

    public TicketScreenHomePresenterImpl(TicketScreenHomeView view) {
        super(view);
        homeRepo = new TicketApiClient();
        cacheRepo = new TicketLocalStore();
        this.homeView = view;
        this.homeView.showData(this);
    }

    @Override
    public boolean isEmpty() {
        // Empty means the local store reports that it is not initialized.
        return !cacheRepo.isInitialized();
    }

    @Override
    public TicketScreenHomeBean getCachedHome() {
        return cacheRepo.getHomeBean();
    }

    @Override
    public boolean checkAccountChanged() {
        // Returns true when the ids match. When they differ it clears the cache and returns false.
        // Example: a current id of 0 with a cached id of 123 clears everything and returns false.
        boolean bResult = true;
        if (getAccountId() != cacheRepo.getUserId()) {
            cacheRepo.clearAll();
            bResult = false;
        }
        return bResult;
    }

    /**
     * Returns 0 when there is no router, no account service, or no snapshot. The service
     * registered as "account" must be an AccountServiceImpl, or the cast throws.
     */
    private long getAccountId() {
        long uid = 0;
        ServiceManager manager = MallContext.getInstance().createRouter();
        if (manager != null) {
            AccountServiceImpl serviceImpl = (AccountServiceImpl) manager.getService("account");
            if (serviceImpl != null && serviceImpl.getSnapshot() != null) {
                uid = serviceImpl.getSnapshot().mid;
            }
        }
        return uid;
    }

    @Override
    public void refresh() {
        homeRepo.loadUnexpireTicketScreenHome(new SafeCallback<TicketScreenHomeVoBean>(this) {
            @Override
            public void onSuccess2(TicketScreenHomeVoBean homeVoBean) {
                if (homeVoBean != null && homeVoBean.ticketScreenHomeBean != null) {
                    // The cache is saved before the view is updated, so after this, isEmpty is
                    // false for later failed refreshes.
                    cacheRepo.saveHomeBean(getAccountId(), homeVoBean.ticketScreenHomeBean);
                    homeView.showHome(homeVoBean.ticketScreenHomeBean);
                    homeView.showToast(UiUtils.getString(R.string.mall_ticket_update_success));
                    homeView.showUpdateSuccess();
                } else {
                    // A null body with an empty cache shows the error page. With cached data, the
                    // refresh indicator is hidden and a failure toast is shown.
                    if (isEmpty()) {
                        homeView.showError();
                    }else {
                        homeView.hideRefreshLoading();
                        homeView.showToast(UiUtils.getString(R.string.mall_ticket_update_failed));
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                homeView.hideRefreshLoading();
                if (isEmpty()) {
                    homeView.showError();
                } else  {
                    homeView.hideRefreshLoading();
                    homeView.showToast(UiUtils.getString(R.string.mall_ticket_update_failed));
                }
            }

        });
    }


    @Override
    public void checkExpire() {
        long currentTime = System.currentTimeMillis();
        if (cacheRepo.hasScreenInRange(currentTime)) {
            homeView.showExpired();
        }

    }

}
