/*
 * Contract for the ticket home screen: cached data, refresh, expiry check and account check.
 */
package com.mall.ui.ticket;

import com.mall.domain.ticket.TicketScreenHomeBean;

public interface TicketScreenHomePresenter {
    boolean isEmpty();

    TicketScreenHomeBean getCachedHome();

    void refresh();

    void checkExpire();

    boolean checkAccountChanged();

}
