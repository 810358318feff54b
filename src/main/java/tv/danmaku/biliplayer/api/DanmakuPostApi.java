/*
 * Posts a danmaku. The caller's fields become a form body, and the request goes to the dm post
 * endpoint with aid, oid and, when the account qualifies, an access key. The JSON body comes back
 * through the shared client, the URL transformer and ResponseHelper.
 */
package tv.danmaku.biliplayer.api;

import android.content.Context;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.HttpClientHolder;
import app.player.ResponseHelper;
import app.player.UrlResponseTransformer;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.lib.account.BiliAccount;

import java.lang.annotation.Annotation;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DanmakuPostApi {
    public static JSONObject postDanmaku(Context context, String oid, String aid, Map<String, String> postData) throws Exception {
        FormBody.Builder builder = new FormBody.Builder();
        // Each entry is copied in the map's iteration order, and an empty map gives an empty form
        // body.
        for (Map.Entry<String, String> entry : postData.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        // Stays null unless the user is logged in with a non-empty key and a non-zero mid. Passing
        // null to addQueryParameter still puts the access_key name in the query.
        String accessKey = null;
        if (BiliAccount.getInstance(context).isLoggedIn() && !TextUtils.isEmpty(BiliAccount.getInstance(context).getAccessKey()) && BiliAccount.getInstance(context).getMid() != 0) {
            accessKey = BiliAccount.getInstance(context).getAccessKey();
        }
        Request request = new Request.Builder().url(HttpUrl.parse("https://api.bilibili.com/x/v2/dm/post").newBuilder().addQueryParameter("access_key", accessKey).addQueryParameter("aid", aid).addQueryParameter("oid", oid).build()).post(builder.build()).build();
        OkHttpClient client = HttpClientHolder.getInstance().getClient();
        ApiCall call = new ApiCall<>(request, JSONObject.class, new Annotation[0], client, OkRetroManager.getCache());
        call.setTransformer(new UrlResponseTransformer()::intercept);
        // Any exception from executing the call or reading the body goes to the caller, as the
        // throws clause allows.
        return (JSONObject) ResponseHelper.getBody(call.execute());
    }
}
