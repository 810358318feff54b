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

    /** A screen's tickets (the ticket/alertdetail route), of the given detail type's ordinal. */
    public static String buildDetailUrl(long screenId, int type) {
        return MallUrlBuilder.buildMallUrl("ticket/alertdetail/" + screenId + "?type=" + type);
    }
}
