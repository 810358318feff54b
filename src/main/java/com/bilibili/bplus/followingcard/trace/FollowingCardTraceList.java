/*
 * Collects the trace parameters for one following card into an ordered list: a fixed "default"
 * string entry, six parameters that TraceParams exposes after the card is handed to it, page-tab
 * and login-status sources, and a trailing empty entry.
 */
package com.bilibili.bplus.followingcard.trace;

import app.player.TraceLoginStatusSource;
import app.player.TraceParam;
import app.player.TraceParams;
import app.player.StringTraceParam;
import app.player.EmptyTraceParam;
import app.player.TracePageTabSource;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.ArrayList;
import java.util.List;

public class FollowingCardTraceList {
    List<TraceParam> items;

    FollowingCardTraceList(final FollowingCard card) {
        StringTraceParam defaultParam = new StringTraceParam("default");

        // setCard runs before the six fields below are read, so every read comes after the card
        // has been given to TraceParams.
        TraceParams traceParams = new TraceParams();
        traceParams.setCard(card);

        TraceParam originalType = traceParams.originalType;
        TraceParam title = traceParams.title;
        TraceParam businessId = traceParams.businessId;
        TraceParam dynamicType = traceParams.dynamicType;
        TraceParam dynamicId = traceParams.dynamicId;
        TraceParam mark = traceParams.mark;

        TracePageTabSource pageTab = new TracePageTabSource();
        TraceLoginStatusSource loginStatusSource = new TraceLoginStatusSource();
        EmptyTraceParam empty = new EmptyTraceParam();

        // The list holds ten entries in the order they are added; mark sits after the page-tab and
        // login sources rather than beside the other card fields.
        items = new ArrayList<>();
        items.add(defaultParam);
        items.add(originalType);
        items.add(title);
        items.add(businessId);
        items.add(dynamicType);
        items.add(dynamicId);
        items.add(pageTab);
        items.add(loginStatusSource);
        items.add(mark);
        items.add(empty);
    }
}
