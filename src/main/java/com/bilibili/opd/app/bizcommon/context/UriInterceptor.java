/*
 * Lets the HybridRouter try to convert an intent first. If it cannot and the intent carries a URI,
 * an intent whose host matches the configured host is redirected to TranslateErrorActivity. Any
 * other intent gets a router-resolved intent attached as the "outer_intercept_intent" extra. It
 * returns false on every path, even after rewriting the intent.
 */
package com.bilibili.opd.app.bizcommon.context;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.player.HybridRouter;

import com.bilibili.lib.router.Router;

public class UriInterceptor implements IntentInterceptor {

    public HybridRouter resolver;
    public String host;

    public UriInterceptor(HybridRouter resolver, String host) {
        this.resolver = resolver;
        this.host = host;
    }

    @Override
    public boolean handleIntent(Intent in, int requestCode, Context context) {
        if (in != null) {
            boolean isHandled = resolver.convertIntent(in, context);
            Uri uri = in.getData();
            if (!isHandled && uri != null) {
                Bundle args = new Bundle();
                // The host comparison ignores case; an empty or null configured host never
                // matches.
                if (!TextUtils.isEmpty(host) && host.equalsIgnoreCase(uri.getHost())) {
                    in.setClass(context, TranslateErrorActivity.class);
                } else {
                    // Passes the URI string and bili_only 0 to the router's intent-resolver
                    // action; a null result leaves the intent unchanged.
                    args.putString("uri", in.getData().toString());
                    args.putInt("bili_only", 0);
                    Intent other = (Intent) Router.getGlobal().withContext(context).withExtras(args)
                        .call("action://main/intent-resolver/");
                    if (other != null) {
                        in.putExtra("outer_intercept_intent", other);
                    }
                }

            }
        }
        return false;
    }

}
