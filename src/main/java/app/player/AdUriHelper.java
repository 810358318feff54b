/*
 * Sends URLs and URIs through the global Router instead of starting activities directly. openUrl
 * and openUri fire the uri-resolver action, and resolveIntent asks the intent-resolver action for
 * an Intent. Both pass the URI string and a bili_only flag as extras. openAdPage adds account,
 * device and ad identifiers as query parameters through buildAdUri and opens the ad web page
 * route. When a callback is given, openAdPage also registers an AdActionReceiver so that later
 * broadcasts can run the callback.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;

public class AdUriHelper {
    /**
     * A null or empty url is ignored; otherwise the URI is resolved with biliOnly set to true.
     */
    public static void openUrl(@NonNull Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            openUri(context, Uri.parse(url), true);
        }
    }
    public static void openUri(@NonNull Context context, @NonNull Uri uri) {
        openUri(context, uri, true);
    }
    /**
     * bili_only travels as an int, 1 for true and 0 for false, in the same Bundle as the URI
     * string.
     */
    public static void openUri(@NonNull Context context, @NonNull Uri uri, boolean biliOnly) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri.toString());
        bundle.putInt("bili_only", biliOnly ? 1 : 0);
        Router.getGlobal().withContext(context).withExtras(bundle).open("action://main/uri-resolver/");
    }
    public static Intent resolveIntent(Context context, String url) {
        Uri uri;
        Intent intent;
        // The checks short-circuit left to right, so the router is queried only for a non-null
        // context and a non-empty url, and always with biliOnly false.
        if (context == null || TextUtils.isEmpty(url) || (uri = Uri.parse(url)) == null || (intent = resolveIntent(context, uri, false)) == null) {
            return null;
        }
        // A web page fallback does not count as a resolved intent
        if (intent.getComponent() == null || !intent.getComponent().getShortClassName().contains("MWebActivity")) {
            // An intent without an explicit component is returned as it is, because only a
            // component can be matched against the web page activity.
            return intent;
        }
        return null;
    }
    public static Intent resolveIntent(@NonNull Context context, @NonNull Uri uri, boolean biliOnly) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri.toString());
        bundle.putInt("bili_only", biliOnly ? 1 : 0);
        // The router call's result is cast to Intent, so the resolver must return an Intent or
        // null.
        return (Intent) Router.getGlobal().withContext(context).withExtras(bundle).call("action://main/intent-resolver/");
    }
    public static void openAdPage(Context context, String url, AdItem adItem, long salesType) {
        openAdPage(context, url, adItem, salesType, null);
    }
    public static void openAdPage(Context context, String url, AdItem adItem, long salesType, AdActionCallback callback) {
        // URLUtil.isValidUrl returns false for null and for strings without a recognised scheme
        // prefix, so nothing is opened for them.
        if (URLUtil.isValidUrl(url)) {
            Uri uri = Uri.parse(url);
            // Any exception from routing, URI building or receiver registration is swallowed; no
            // callback is registered and the caller is not told.
            try {
                Router.getGlobal().withContext(context).withUri(buildAdUri(context, uri, adItem, salesType)).open("bilibili://ad/ad_mweb");
                // The receiver is registered only after open returns normally. It stays registered
                // until a remove broadcast arrives, or until a broadcast arrives while its
                // callback is null.
                if (callback != null && context != null) {
                    AdActionReceiver receiver = new AdActionReceiver(callback);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(AdActionReceiver.callbackAction);
                    filter.addAction(AdActionReceiver.callbackRemoveAction);
                    context.registerReceiver(receiver, filter);
                }
            } catch (Exception e) {}
        }
    }
    private static Uri buildAdUri(Context context, Uri uri, AdItem adItem, long salesType) {
        Uri.Builder builder = uri.buildUpon();
        // The access key is sent only for https URIs whose host BridgeUtils.isTrustedHost accepts.
        // In every other case "token=" is still appended with an empty value; for example, an http
        // URL always gets an empty token.
        builder.appendQueryParameter("token", BiliAccount.getInstance(context).getAccessKey() == null || !"https".equals(uri.getScheme()) || !BridgeUtils.isTrustedHost(uri) ? "" : BiliAccount.getInstance(context).getAccessKey());
        builder.appendQueryParameter("buvid", DeviceInfo2.getBuvid() == null ? "" : DeviceInfo2.getBuvid());
        // A sales type of 0 gives an empty value, and 3 gives "sales_type=3". The same
        // zero-to-empty rule applies to creative_id and source_id.
        builder.appendQueryParameter("sales_type", salesType == 0 ? "" : String.valueOf(salesType));
        // Without an ad item, creative_id and source_id are left out entirely rather than sent
        // empty.
        if (adItem != null) {
            builder.appendQueryParameter("creative_id", adItem.getCreativeId() == 0 ? "" : String.valueOf(adItem.getCreativeId()));
            builder.appendQueryParameter("source_id", adItem.getSrcId() == 0 ? "" : String.valueOf(adItem.getSrcId()));
        }
        return builder.build();
    }
}
