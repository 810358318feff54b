/*
 * Contract for a ticket detail presenter that pages through screen ids, reports its detail type,
 * gives a map URL, marks tickets and schedules retries.
 */
package com.mall.ui.ticket;

import java.util.List;

public interface IMallTicketDetailPresenter {
    enum   TicketDetailType{
         TDT_HISTORY,
         TDT_NORMAL,
         TDT_OFFLINE,
    }

    void setActive();

    TicketDetailType getDetailType();

    boolean loadNext();

    boolean hasMore();

    String getMapUrl();

    void removeTicket(Long ticketId);

    List<Long> getScreenIds();

    int getRetryCount();

    void scheduleRetry(long screenId);
}
