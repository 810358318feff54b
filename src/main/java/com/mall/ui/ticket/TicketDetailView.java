/*
 * View callbacks for ticket detail. isFirst is true from loadNext loads and false from
 * refreshTicket.
 */
package com.mall.ui.ticket;

import com.mall.base.BaseView;
import com.mall.domain.ticket.TicketScreenBean;

public interface TicketDetailView extends BaseView<IMallTicketDetailPresenter> {
    void showScreen(TicketScreenBean bean,boolean isFirst);
    void dismissLoading();

    void showError();

}
