/*
 * Callbacks for the home presenter. showHome and showUpdateSuccess follow a successful refresh;
 * showError follows a failed refresh with an empty cache.
 */
package com.mall.ui.ticket;

import com.mall.base.BaseView;
import com.mall.domain.ticket.TicketScreenHomeBean;

public interface TicketScreenHomeView extends BaseView<TicketScreenHomePresenter> {
    void hideRefreshLoading();

    void showHome(TicketScreenHomeBean bean);

    void showUpdateSuccess();

    void showExpired();

    void showError();
}
