/*
 * Fetches the danmaku page view configuration for one video (aid, cid) over HTTP and maps the JSON
 * response into BaseDanmakuPageParams. loadParams builds the query, passes it through
 * UrlResponseTransformer, and may rewrite it for free data. It then makes up to three attempts,
 * checking each response before accepting it. After a 200 response it decompresses a deflate or
 * gzip body, buffers it, and hands the text to parseParams. choosePlayUrl picks the retry URL,
 * buildRequest sets the headers and buildHttpClient the timeouts. Failures surface as IOException
 * (FileNotFoundException for a bad status) or as JSONException from parsing.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import com.bilibili.api.BiliConfig;
import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.account.BiliAccount;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.context.BaseDanmakuPageParams;
import tv.danmaku.biliplayer.features.freedata.FreeDataPlayerUtils;
import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuMaskParams;
import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuSubtitleParams;

public class PageParamsLoader {

    /**
     * Returns null only if the fixed endpoint fails to parse; every other failure is thrown.
     */
    public static BaseDanmakuPageParams loadParams(Context context, long aid, long cid) throws IOException, JSONException {
        final String formatNumUrl = "https://api.danmaku.example/x/v2/dm/view";
        HttpUrl url = HttpUrl.parse(formatNumUrl);
        if (url == null) {
            return null;
        }
        String cookie = BiliAccount.getInstance(context).getAccessKey();
        long mid = BiliAccount.getInstance(context).getMid();
        HttpUrl.Builder builder = url.newBuilder();
        builder.addQueryParameter("type", "1").addQueryParameter("oid", String.valueOf(cid)).addQueryParameter("aid", String.valueOf(aid))
                .addQueryParameter("plat", "2").addQueryParameter("ps", "0");
        // The access key is sent only when it is non-empty and the account's mid is positive, so a
        // logged-out user gets an anonymous request.
        if (!TextUtils.isEmpty(cookie) && mid > 0) {
            builder.addQueryParameter("access_key", cookie);
        }
        final Request request = new Request.Builder().url(builder.build()).build();
        UrlResponseTransformer transformer = new UrlResponseTransformer();
        // resolveUrl is the request URL after the transformer has run; it is the base for the
        // free-data rewrite and for retries, and it is the URL written to the error logs.
        String resolveUrl = transformer.intercept(request).url().toString();
        String realUrl;
        boolean needCloseStream = false;
        // needCloseStream is true exactly when the free-data rewrite is used.
        if (FreeDataPlayerUtils.isFreeDataIpEnabled(context)) {
            realUrl = FreeDataPlayerUtils.resolveFreeDataUrl(context, resolveUrl);
            needCloseStream = true;
        } else {
            realUrl = resolveUrl;
        }
        // Both branches parse realUrl, because realUrl equals resolveUrl when free data is off.
        url = HttpUrl.parse(needCloseStream ? realUrl : resolveUrl);
        final Request realRequest = buildRequest(url);
        OkHttpClient client = buildHttpClient();
        Response<ResponseBody> response = null;
        try {
            // The first attempt uses realRequest; later attempts may replace this call.
            ApiCall<ResponseBody> call = new ApiCall(realRequest, ResponseBody.class, new Annotation[0], client, OkRetroManager.getCache());
            call.setTransformer(new IdentityResponseTransformer());
            //最多尝试三次，直到获取到有效的响应
            for (int i = 0; i < 3; i++) {
                // Retries pick their URL through choosePlayUrl. The same https URL reuses a copy of
                // the previous call, and anything else gets a freshly built call.
                if (i > 0) {
                    String tryUrl = choosePlayUrl(context, resolveUrl, needCloseStream, realUrl);
                    BLog.i("DanmakuParamsResolver", "try danmaku url:" + tryUrl);
                    // A clone is used only when the retry URL is already https and matches
                    // realUrl. Any other retry URL, such as resolveUrl with free data on and a
                    // free-data card, gets a new call with its scheme forced to https.
                    if (tryUrl.startsWith("https") && tryUrl.equals(realUrl)) {
                        call = call.clone();
                    } else {
                        call = new ApiCall(buildRequest(HttpUrl.parse(tryUrl).newBuilder().scheme("https").build()), ResponseBody.class, new Annotation[0], client, OkRetroManager.getCache());
                        call.setTransformer(new IdentityResponseTransformer());
                    }
                }
                // Resetting the exception on each pass lets the check after the try tell a clean
                // attempt from a failed one.
                Exception exception = null;
                try {
                    //获取响应
                    response = call.execute();
                    //判断响应中的信息是否正确
                    String checkMsg = null;
                    if (response == null) {
                        checkMsg = "response is null!";
                    } else if (response.headers().values("Content-Length").size() > 0 && Integer.parseInt(response.headers().values("Content-Length").get(0)) <= 0) {
                        checkMsg = "content-length is 0!";
                    } else if (response.body() == null) {
                        checkMsg = "the body of response is null!";
                    } else if (response.body().byteStream() == null) {
                        checkMsg = "the body stream of response is null!";
                    } else if (response.body().byteStream().available() <= 0) {
                        checkMsg = "the body stream length of response is 0!";
                    }
                    // Any failed check becomes an IOException, so invalid content and transport
                    // errors take the same retry path.
                    if (checkMsg != null) {
                        throw new IOException("the inputstream length is 0 for msg = " + checkMsg);
                    }
                } catch (Exception e) {
                    exception = e;
                    // On attempts 0 and 1 the error is only logged and the loop retries. On
                    // attempt 2 it is rethrown, so at most three requests are made.
                    BLog.e("DanmakuParamsResolver", " load new danmaku error :" + resolveUrl + " for :" + exception.getMessage() + " times : " + i);
                    //后续尝试连接失败后，报出异常
                    if (i >= 2) {
                        //没获取到正确响应数据的时候，把异常报出
                        throw exception;
                    }
                }
                //没有异常的话说明已经获取到正确的响应，直接跳出循环
                if (exception == null) {
                    break;
                }
            }
        } catch (SocketTimeoutException e) {
            BLog.e("DanmakuParamsResolver", " load new danmaku error :" + e.getMessage());
            // IOException and its subclasses are rethrown unchanged. Any other exception, such as
            // a parse error from the headers, is wrapped in an IOException so callers see only the
            // declared types.
            throw e;
        } catch (IOException e) {
            BLog.e("DanmakuParamsResolver", " load new danmaku error :" + e.getMessage());
            throw e;
        } catch (Exception e) {
            BLog.e("DanmakuParamsResolver", " load new danmaku error :" + e.getMessage());
            throw new IOException(e);
        }

        if (response == null) {
            throw new IOException("null response");
        }

        int responseCode = response.code();
        if (responseCode != 200) {
            if (response.body() != null) {
                response.body().close();
            }
            BLog.e("DanmakuParamsResolver", " load new danmaku error : code != 200");
            // A status other than 200 closes the body and raises FileNotFoundException, which is
            // separate by type from the transport failures above.
            throw new FileNotFoundException("Unexpected response code: " + responseCode);
        }
        InputStream rawStream = null;
        ResponseBody body = response.body();
        // Only the first Content-Encoding value is checked. Deflate uses an Inflater with nowrap
        // set (a raw stream with no zlib header), and gzip uses GZIPInputStream; both have 1 KB
        // buffers. The two checks are independent, so a deflate body also logs the missing-gzip
        // message.
        if (response.body() != null && response.headers().values("Content-Encoding").size() > 0) {
            if ("deflate".equalsIgnoreCase(response.headers().values("Content-Encoding").get(0))) {
                rawStream = new InflaterInputStream(body.byteStream(), new Inflater(true), 1024);
            } else {
                BLog.i("DanmakuParamsResolver", "response do not have deflate header");
            }
            if ("gzip".equalsIgnoreCase(response.headers().values("Content-Encoding").get(0))) {
                rawStream = new GZIPInputStream(body.byteStream(), 1024);
            } else {
                BLog.i("DanmakuParamsResolver", "response do not have gzip header");
            }
        }
        if (rawStream == null) {
            // With no Content-Encoding header, or an encoding other than deflate or gzip, the body
            // is read as it is.
            rawStream = body.byteStream();
        }
        try {
            // The whole body is buffered in memory 1 KB at a time and decoded as UTF-8. Read
            // errors are wrapped in IOException, and the stream is closed in the finally block
            // even if parsing throws.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            try {
                int len;
                while ((len = rawStream.read(bytes)) != -1) {
                    out.write(bytes, 0, len);
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            return parseParams(out.toString("UTF-8"));
        } finally {
            IoUtils.closeQuietly(rawStream);
        }
    }

    private static BaseDanmakuPageParams parseParams(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // A missing code defaults to -1, so a response without one is rejected with its message,
        // just like a non-zero code.
        int code = root.optInt("code", -1);
        if (code != 0) {
            String message = root.optString("message");
            throw new JSONException("json Code:" + code + ", Message:" + message);
        }
        // data is required and getJSONObject throws JSONException without it. All other fields use
        // opt defaults, so {"code":0,"data":{}} yields params with no segment, mask or subtitle
        // settings.
        JSONObject data = root.getJSONObject("data");
        BaseDanmakuPageParams params = new BaseDanmakuPageParams();
        params.setEnabled(data.optBoolean("closed"));
        final JSONObject dmSeg = data.optJSONObject("dm_seg");
        if (dmSeg != null) {
            params.setTimestamp(dmSeg.optLong("page_size"));
            params.setIndex(dmSeg.optInt("total"));
        }
        JSONObject maskParamsJson = data.optJSONObject("mask");
        if (maskParamsJson != null) {
            BaseDanmakuMaskParams maskParams = new BaseDanmakuMaskParams();
            maskParams.setCid(maskParamsJson.optInt("cid"));
            maskParams.setFps(maskParamsJson.optInt("fps"));
            maskParams.setMaskUrl(maskParamsJson.optString("mask_url"));
            maskParams.setPlat(maskParamsJson.optInt("plat"));
            params.setMaskParams(maskParams);
        }
        JSONObject subtitleJson = data.optJSONObject("subtitle");
        if (subtitleJson != null) {
            // Entries that are not objects are skipped. Subtitle params are set only when at least
            // one language was parsed, so an empty array leaves them unset.
            JSONArray subtitles = subtitleJson.optJSONArray("subtitles");
            if (subtitles != null) {
                int len = subtitles.length();
                List<BaseDanmakuSubtitleParams.Language> languages = new ArrayList<>(len);
                for (int i = 0; i < len; i++) {
                    JSONObject subtitleTrackJson = subtitles.optJSONObject(i);
                    if (subtitleTrackJson != null) {
                        BaseDanmakuSubtitleParams.Language lan = new BaseDanmakuSubtitleParams.Language();
                        lan.setId(subtitleTrackJson.optLong("id"));
                        lan.setLan(subtitleTrackJson.optString("lan"));
                        lan.setLanDoc(subtitleTrackJson.optString("lan_doc"));
                        lan.setSubtitleUrl(subtitleTrackJson.optString("subtitle_url"));
                        languages.add(lan);
                    }
                }
                if (!languages.isEmpty()) {
                    BaseDanmakuSubtitleParams subtitle = new BaseDanmakuSubtitleParams();
                    subtitle.setLanguages(languages);
                    params.setSubtitleParams(subtitle);
                }
            }
        }
        return params;
    }

    /**
     * The rewritten free-data URL is used only when free data was applied and the device is not a
     * free-data card; otherwise the transformed resolveUrl is used. For example, with free data on
     * and a free-data card, retries go to resolveUrl.
     */
    private static String choosePlayUrl(Context context, String resolveUrl, boolean needCloseStream, String realUrl) {
        return needCloseStream && !FreeDataPlayerUtils.isFreeDataCard(context) ? realUrl : resolveUrl;
    }

    private static Request buildRequest(HttpUrl url) {
        // Because this request sets Accept-Encoding itself, OkHttp does not decompress the body
        // transparently, which is why loadParams inflates deflate and gzip bodies by hand. The
        // User-Agent carries the build channel.
        return new Request.Builder().addHeader("Accept", "application/xhtml+xml,application/xml").addHeader("Accept-Encoding", "gzip, deflate").addHeader("User-Agent", BiliConfig.getChannel()).addHeader("Connection", "keep-alive").url(url).get().build();
    }

    private static OkHttpClient buildHttpClient() {
        // Each loadParams call builds its own client with a 10 s connect, 30 s read and 20 s write
        // timeout, and with retry on connection failure enabled.
        return HttpClientHolder.newBuilder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).writeTimeout(20L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
    }

}
