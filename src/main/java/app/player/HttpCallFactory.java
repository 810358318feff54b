/*
 * Builds OkHttp calls for upload requests on one shared client, set up once with logging, retry,
 * user-agent and 150-second timeouts. Callers first store account fields with setTaskParams. get
 * and postForm then merge those fields with their own parameters and pass the request to
 * signGetRequest or signRequest. Those collect every query and form value into one map, add
 * platform and the common fields, and let LibBili.signQuery produce the final query or body.
 * postBytes does no merging or signing and sends raw bytes with the given query. Each public
 * request method returns an unexecuted Call, so the caller chooses execute or enqueue.
 */
package app.player;

import android.content.Context;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.nativelibrary.LibBili;
import com.bilibili.nativelibrary.SignedQuery;
import com.bilibili.upper.videoup.model.TaskRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Description:http网络请求工具类
 */
public class HttpCallFactory {
    /**
     * Created lazily by getInstance; the Context of the first caller is the one kept.
     */
    private static HttpCallFactory instance;
    private final OkHttpClient client;
    /**
     * Stays null until a TaskRequest with params arrives, and setTaskParams replaces it whole.
     * get, postForm, addSignParams and StepFourTask read it.
     */
    public Map<String, String> commonParams;
    private Context appContext;

    /**
     * 构造函数
     */
    private HttpCallFactory(Context context) {
        appContext = context.getApplicationContext();
        // Lines go to UploadLog at error level. HEADERS records request and response lines with
        // their headers, but no bodies.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> UploadLog.logError("HttpLogInfo", message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Application interceptors run in the order they are added. The logging interceptor
        // therefore records each request before the later ones change it, including the User-Agent
        // rewrite.
        this.client = HttpClientHolder.newBuilder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(FreeDataNetInterceptor.getInstance())
                .addInterceptor(new RetryInterceptor(4))
                .addInterceptor(new UserAgentInterceptor(buildClientInfo()))
                .readTimeout(150, TimeUnit.SECONDS)
                .writeTimeout(150, TimeUnit.SECONDS)
                .connectTimeout(150, TimeUnit.SECONDS)
                .build();
    }

    //给http请求添加自定义的UA
    private String buildClientInfo() {
        // Called once from the constructor, so the string keeps the account mid read at that
        // moment. Fields are separated by two spaces, with a trailing separator, e.g. build:X
        // mobi_app:Y  mid:Z.
        StringBuilder clientInfo = new StringBuilder();
        clientInfo.append("build:").append(BiliConfig.getBuildNumber()).append("  ");
        clientInfo.append("mobi_app:").append(BiliConfig.getMobiApp()).append("  ");
        clientInfo.append("mid:").append(BiliAccount.getInstance(appContext).getMid()).append("  ");
        return clientInfo.toString();
    }

    /**
     * 单例模式
     */
    public static synchronized HttpCallFactory getInstance(Context context) {
        // The synchronized check means concurrent first calls build only one client. Later calls
        // ignore their context argument.
        if (instance == null) {
            instance = new HttpCallFactory(context);
        }
        return instance;
    }

    /**
     * 取TaskRequest中的参数，添加到每次上传请求的参数中
     */
    public void setTaskParams(TaskRequest request) {
        // A null request or null params leaves the previous commonParams untouched. Otherwise a
        // fresh map of seven fields replaces it.
        if (request != null) {
            TaskRequest.TaskParams mTaskParams = request.mTaskParams;
            if (mTaskParams != null) {
                commonParams = new HashMap<>();
                commonParams.put("access_key", mTaskParams.access_key);
                commonParams.put("appkey", mTaskParams.appkey);
                commonParams.put("mid", mTaskParams.mid);
                commonParams.put("r", mTaskParams.r);
                commonParams.put("profile", mTaskParams.profile);
                commonParams.put("build", mTaskParams.build);
                commonParams.put("mobi_app", mTaskParams.mobi_app);
            }
        }
    }

    /**
     * 发送get请求，参数都在params中发送
     */
    public Call get(String url, Map<String, String> params, Map<String, String> addHead, boolean addUPcdn) {
        //特别注意：不要传入带参数的url
        StringBuilder httpParams = new StringBuilder("?");
        // Caller params are put after commonParams, so they win on a shared key. The HashMap gives
        // the query string no fixed order.
        Map<String, String> allParams = new HashMap<>();
        if (commonParams != null) {
            allParams.putAll(commonParams);
        }
        if (params != null) {
            allParams.putAll(params);
        }
        Set<Map.Entry<String, String>> entrys = allParams.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
        Map.Entry<String, String> tempEntry = null;

        while (iterator.hasNext()) {
            tempEntry = iterator.next();
            String kv = "";
            // Values are URL-encoded (a space becomes +), while keys are appended as given.
            try {
                kv = tempEntry.getKey() + "=" + URLEncoder.encode(tempEntry.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ErrorLogger2.logException(e);
                UploadLog.logError("SimpleHttpClient", "---encode error---");
            }

            // kv stays empty only when encoding failed, so that pair is dropped instead of leaving
            // a bare ampersand.
            if (kv != null && !"".equals(kv)) {
                httpParams.append(kv).append("&");
            }
        }
        // Every pair, upcdn included, ends in &. For example, params {a=1} with addUPcdn gives
        // ?a=1&upcdn=bili&.
        if (addUPcdn) {
            httpParams.append("upcdn=bili&");
        }
        // The query is appended straight onto url, which is why url must not already carry a
        // query.
        url = url + httpParams;
        Request.Builder builder = new Request.Builder();
        if (addHead != null) {
            for (Map.Entry<String, String> entry : addHead.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        HttpUrl getUrl = HttpUrl.parse(url);
        // The request gets the signed query built from this parsed URL. Signing writes the seven
        // common values after the caller's, so for those keys the signed query keeps the
        // commonParams value even where params gave another.
        signGetRequest(getUrl, builder);
        Request okRequest = builder.build();
        return client.newCall(okRequest);
    }

    /**
     * 发送post请求，参数也放在params中发送
     */
    public Call postForm(String url, Map<String, String> params, Map<String, String> addHead) {
        Map<String, String> allParams = new HashMap<>();
        if (commonParams != null) {
            allParams.putAll(commonParams);
        }
        if (params != null) {
            allParams.putAll(params);
        }
        System.out.println("url：" + url);
        Request.Builder builder = new Request.Builder();
        if (addHead != null) {
            for (Map.Entry<String, String> entry : addHead.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }


        // FormBody only holds the pairs here; signRequest reads them back by index and replaces
        // this body with a signed one.
        FormBody.Builder formBuilder = new FormBody.Builder();
        Set<Map.Entry<String, String>> entrys = allParams.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
        Map.Entry<String, String> tempEntry = null;
        while (iterator.hasNext()) {
            tempEntry = iterator.next();
            formBuilder.add(tempEntry.getKey(), tempEntry.getValue());
        }
        FormBody formBody = formBuilder.build();
        // The builder gets its URL and POST method only inside signRequest, so this call is what
        // gives the request its URL.
        signRequest(HttpUrl.parse(url), formBody, builder);
        Request okRequest = builder.build();
        return client.newCall(okRequest);
    }

    /**
     * Signs only form bodies and empty non-form bodies; multipart and non-empty other bodies
     * return early without touching the builder. Form fields and URL query values go into one map,
     * and the signed query string becomes a new POST body of type text. The URL keeps its original
     * query.
     */
    private void signRequest(HttpUrl url, RequestBody body, Request.Builder requestBuilder) {
        if (body instanceof MultipartBody) {
            return;
        }
        try {
            // A body whose length cannot be read is treated like one that is not signed.
            if (!(body instanceof FormBody) && body.contentLength() > 0) {
                return;
            }
        } catch (IOException ignored) {
            return;
        }
        HashMap<String, String> signParams = new HashMap<>();
        if (body instanceof FormBody) {
            FormBody formBody = ((FormBody) body);
            for (int i = 0; i < formBody.size(); ++i) {
                putParam(formBody.name(i), formBody.value(i), signParams);
            }
        }
        // Query values are read after the form fields, so a query parameter overwrites a form
        // field with the same name.
        int n = url.querySize();
        for (int i = 0; i < n; ++i) {
            String name = url.queryParameterName(i);
            for (String v : url.queryParameterValues(name)) {
                putParam(name, v, signParams);
            }
        }
        addSignParams(signParams);
        SignedQuery query = LibBili.signQuery(signParams);
        RequestBody newBody = RequestBody.create(MediaType.parse("text"), query.toString());
        requestBuilder.url(url).post(newBody);
    }

    /**
     * platform is always added. The seven account fields are added only when commonParams exists,
     * and then they overwrite any entry of the same name already collected.
     */
    private void addSignParams(Map<String, String> params) {
        params.put("platform", "android");
        if (commonParams == null) {
            return;
        }
        params.put("mobi_app", commonParams.get("mobi_app"));
        params.put("appkey", commonParams.get("appkey"));
        params.put("build", commonParams.get("build"));
        params.put("profile", commonParams.get("profile"));
        params.put("r", commonParams.get("r"));
        params.put("access_key", commonParams.get("access_key"));
        params.put("mid", commonParams.get("mid"));
    }

    /**
     * 对get请求进行签名
     */
    private void signGetRequest(HttpUrl url, Request.Builder requestBuilder) {
        // Each name keeps only its last value because the map holds one value per key; for
        // example, ?a=1&a=2 is signed as a=2.
        HashMap<String, String> signParams = new HashMap<>();
        int n = url.querySize();
        for (int i = 0; i < n; ++i) {
            String name = url.queryParameterName(i);
            for (String v : url.queryParameterValues(name)) {
                putParam(name, v, signParams);
            }
        }
        addSignParams(signParams);
        SignedQuery query = LibBili.signQuery(signParams);
        // encodedQuery takes the signed string as already-encoded text and replaces the whole
        // original query.
        HttpUrl newUrl = url.newBuilder().encodedQuery(query.toString()).build();
        requestBuilder.url(newUrl);
    }

    /**
     * 将参数放入待签名的参数表
     */
    private static void putParam(String name, String v, Map<String, String> signParams) {
        signParams.put(name, v);
    }

    /**
     * 发送请求，参数拼接在url中，data作为二进制流请求体发送
     */
    public Call postBytes(String url, Map<String, String> params, Map<String, String> addHead, byte[] data) {
        // params must be non-null. Its keys and values go into the URL without encoding or
        // signing, so they must already be URL-safe, and commonParams are not added.
        StringBuilder httpParams = new StringBuilder("?");
        Iterator iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String kv = (String) entry.getKey() + "=" + entry.getValue();
            httpParams.append(kv).append("&");
        }
        url = url + httpParams;
        System.out.println("url：" + url);
        MediaType mediaType = MediaType.parse("application/octet-stream");
        // The whole byte array is held in memory as the body and sent as application/octet-stream.
        RequestBody requestBody = RequestBody.create(mediaType, data);

        Request.Builder builder = new Request.Builder();

        if (addHead != null) {
            for (Map.Entry<String, String> entry : addHead.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Request okRequest;
        okRequest = builder.url(url).post(requestBody).build();
        return client.newCall(okRequest);
    }
}
