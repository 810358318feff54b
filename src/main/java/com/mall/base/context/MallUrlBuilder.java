/*
 * Builds relative route keys and absolute in-app mall URLs. buildMallPath gives the "mall/<path>"
 * keys that MallRouter registers. The other methods join the route table scheme with the fixed
 * authority "mall", so a built URL's host and path line up with those keys. Builder-based methods
 * let Uri.Builder encode query values, while buildMallUrl and buildMallPath join raw strings.
 */
package com.mall.base.context;

import android.net.Uri;
import android.support.annotation.Nullable;

import app.player.FormatUtils;

import java.util.Map;

public class MallUrlBuilder {
    public static String buildMallPath(String path) {
        // Plain concatenation with no slash handling, so "/home" gives "mall//home".
        return "mall" + "/" + path;
    }

    public static String buildMallUrl(String path) {
        // The path is not encoded, so any query in it passes through as written.
        return getMallBaseUrl() + "/" + path;
    }

    public static String getMallBaseUrl() {
        return MallContext.getInstance().getRouteTable().getScheme() + "://mall";
    }

    /**
     * Same scheme and authority as getMallBaseUrl, but as a Uri so callers can extend it with
     * buildUpon.
     */
    public static Uri getMallBaseUri() {
        return Uri.EMPTY.buildUpon().scheme(MallContext.getInstance().getRouteTable().getScheme())
                .authority("mall").build();
    }

    /**
     * Each entry is added as "&key=value" with both parts encoded, in the map's iteration order. A
     * null map adds nothing after the fixed tab_name and byRouter=1 part.
     */
    public static String buildBilibiliRootUrl(@Nullable Map<String, String> parameters) {
        StringBuilder append = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                append.append("&")
                        .append(Uri.encode(entry.getKey()))
                        .append("=")
                        .append(Uri.encode(entry.getValue()));
            }
        }
        return "mainapp://root?tab_name=" + Uri.encode("会员购") + "&byRouter=1" + append;
    }

    public static String getHomeUrl() {
        // path() sets the whole path, giving "<scheme>://mall/home".
        Uri.Builder builder = getMallBaseUri().buildUpon();
        builder.path("home");
        return builder.build().toString();
    }

    public static String buildOrderListUrlWithSource(int status, String from, String source, String activityId) {
        // A negative status is clamped, so -3 becomes status=0. Zero and positive values pass
        // through unchanged.
        if (status < 0) {
            status = 0;
        }
        return getMallBaseUri().buildUpon()
                .path( "order/list")
                .appendQueryParameter("status" , FormatUtils.intToString(status))
                .appendQueryParameter("from" , from)
                .appendQueryParameter("soure" , source)
                .appendQueryParameter("activityId" , activityId)
                .build().toString();
    }

    public static String buildOrderListUrl(int status) {
        if (status < 0) {
            status = 0;
        }
        return getMallBaseUri().buildUpon()
                .path( "order/list")
                .appendQueryParameter("status" , FormatUtils.intToString(status))
                .build().toString();
    }

    /**
     * shopId is turned into text by FormatUtils.longToString before encoding.
     */
    public static String buildShopSearchUrl(long shopId, String sourceType, String keyword) {
        return getMallBaseUri().buildUpon()
                .path("shop/search")
                .appendQueryParameter("shopId", FormatUtils.longToString(shopId))
                .appendQueryParameter("sourceType", sourceType)
                .appendQueryParameter("keyword", keyword)
                .build()
                .toString();
    }

    /**
     * sourceType is always "search" here. Callers choose only keyword and shopId.
     */
    public static String buildShopCategoryUrl(String keyword, long shopId) {
        return getMallBaseUri().buildUpon()
                .path("shop/category")
                .appendQueryParameter("keyword", keyword)
                .appendQueryParameter("sourceType", "search")
                .appendQueryParameter("shopId", FormatUtils.longToString(shopId))
                .build()
                .toString();
    }

    public static String buildBuyerEditUrl(long buyerId, String fromPage) {
        return getMallBaseUri().buildUpon()
                .path("buyer/edit")
                .appendQueryParameter("buyerId", FormatUtils.longToString(buyerId))
                .appendQueryParameter("fromPage", fromPage)
                .build()
                .toString();
    }

    public static String buildBuyerListUrl() {
        return getMallBaseUri().buildUpon()
                .path("buyer/list")
                .build()
                .toString();
    }
}
