/*
 * Rewrites the activity intent's data Uri before this web fragment attaches. It reads shopId and
 * status from that Uri. For status 0 or 2, it builds a shop page address carrying the shopId and
 * fixed display parameters, with status 2 adding tab=all. That address is appended as one "url"
 * query parameter to the original Uri, and any other status leaves the Uri as it was.
 */
package com.mall.ui.shop.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.player.FormatUtils;

import com.mall.base.web.MallWebFragment;

/**
 * 根据 status 参数拼接店铺首页地址
 */

public class ShopWebFragment extends MallWebFragment {

    @Override
    public void onAttach(Context context) {

        // Requires an attached activity whose intent has data, since getQueryParameter is called
        // on the Uri directly.
        Intent intent = getActivity().getIntent();
        Uri uri = intent.getData();
        int mid = FormatUtils.parseInt(uri.getQueryParameter("shopId"));
        int status = FormatUtils.parseInt(uri.getQueryParameter("status"));

        if (status == 0) {
            Uri newUri = new Uri.Builder()
                    .scheme("http")
                    .authority("store.example")
                    .path("/shop/index.html")
                    .appendQueryParameter("shopId", FormatUtils.intToString(mid))
                    .appendQueryParameter("noTitleBar", FormatUtils.intToString(1))
                    .appendQueryParameter("msource", "use_center")
                    .appendQueryParameter("lodingShow", FormatUtils.intToString(1))
                    .build();
            Uri.Builder builder = Uri.parse(uri.toString()).buildUpon();
            // appendQueryParameter encodes the inner address, so its own query parameters stay
            // inside the single "url" value.
            builder.appendQueryParameter("url", newUri.toString());
            uri = builder.build();
        } else if (status == 2) {
            Uri newUri = new Uri.Builder()
                    .scheme("http")
                    .authority("store.example")
                    .path("/shop/index.html")
                    .appendQueryParameter("shopId", FormatUtils.intToString(mid))
                    .appendQueryParameter("noTitleBar", FormatUtils.intToString(1))
                    .appendQueryParameter("msource", "use_center")
                    .appendQueryParameter("lodingShow", FormatUtils.intToString(1))
                    .appendQueryParameter("tab", "all")
                    .build();
            Uri.Builder builder = Uri.parse(uri.toString()).buildUpon();
            builder.appendQueryParameter("url", newUri.toString());
            uri = builder.build();
        }
        // The rewritten Uri is stored before super.onAttach, so it is in place when the parent's
        // onAttach runs.
        intent.setData(uri);
        super.onAttach(context);
    }
}
