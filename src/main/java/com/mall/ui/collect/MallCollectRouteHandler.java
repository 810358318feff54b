/*
 * Maps two exact route URIs to a favourites fragment: the goods URI builds MallCollectFragment
 * with type "product", the ticket URI with "ticket", and any other URI returns null.
 */
package com.mall.ui.collect;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class MallCollectRouteHandler implements Action {

    private String ticketType = "ticket";
    private String goodsType = "product";

    @Override
    public Object act(RouteRequest2 request) {
        // The whole URI string is compared, so any query parameter or trailing slash makes it miss
        // and fall through to null.
        if("bilibili://mall/favorite/goods".equals(request.uri.toString())){
            MallCollectFragment mallCollectFragment = MallCollectFragment.Companion.newInstance(goodsType);
            return mallCollectFragment;
        } else if("bilibili://mall/favorite/ticket".equals(request.uri.toString())){
            MallCollectFragment mallCollectFragment = MallCollectFragment.Companion.newInstance(ticketType);
            return mallCollectFragment;
        } else {
            return null;
        }

    }
}
