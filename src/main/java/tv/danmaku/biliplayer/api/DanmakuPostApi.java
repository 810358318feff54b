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

import okhttp3.HttpUrl;
import okhttp3.q;
import okhttp3.w;
import okhttp3.y;

public class DanmakuPostApi {
    public static JSONObject postDanmaku(Context context, String oid, String aid, Map<String, String> postData) throws Exception {
        q.a_2 builder = new q.a_2();
        for (Map.Entry<String, String> entry : postData.entrySet()) {
            builder.a(entry.getKey(), entry.getValue());
        }
        String accessKey = null;
        if (BiliAccount.getInstance(context).isLoggedIn() && !TextUtils.isEmpty(BiliAccount.getInstance(context).getAccessKey()) && BiliAccount.getInstance(context).getMid() != 0) {
            accessKey = BiliAccount.getInstance(context).getAccessKey();
        }
        y request = new y.a_2().a(HttpUrl.g("https://api.bilibili.com/x/v2/dm/post").q().a("access_key", accessKey).a("aid", aid).a("oid", oid).c()).a(builder.a()).c();
        w client = HttpClientHolder.getDefault().getClient();
        ApiCall call = new ApiCall<>(request, JSONObject.class, new Annotation[0], client, OkRetroManager.getCache());
        call.setTransformer(new UrlResponseTransformer());
        return (JSONObject) ResponseHelper.getBody(call.execute());
    }
}
