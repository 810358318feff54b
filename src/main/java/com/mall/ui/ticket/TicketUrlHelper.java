package com.mall.ui.ticket;

import com.mall.base.context.MallUrlBuilder;

/**
 * The links of the ticket pages that other mall pages open.
 */
public class TicketUrlHelper {

    /** The user's e-tickets (the unexpired tickets' list). */
    public static String getETicketUrl() {
        return MallUrlBuilder.buildMallPath("ticket/list");
    }
}
