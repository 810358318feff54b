/*
 * Contract for looking up a ticket by number and giving it to another user. The nested view
 * receives search results and the outcome of a giveaway.
 */
package com.mall.ui.ticket;

import com.mall.base.BaseView;

public interface TicketSearchPresenter {
    void search(String ticketNo);

    void giveAway(String ticketNo, String uid, String giveawayMsg);

    interface TicketSearchView extends BaseView<TicketSearchPresenter> {
        void hideSearchLoading();

        void showResult(Object item);

        void onGiveAwaySuccess();

        void showError();

    }
}
