/*
 * Resolves a playable media resource for one video part by building a query for one of two playurl
 * endpoints, running it, and handing the body to a parser class chosen by that endpoint.
 * resolveMediaResource checks the inputs, creates a fresh reporter and passes a copy of the params
 * to doResolve. doResolve clears non-"lua" type tags, picks a qn code from the static quality
 * table, sends the request, and reports each stage to the reporter. The reporter field is replaced
 * on every resolveMediaResource call and read throughout doResolve.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.exception.ResolveMediaSourceException;
import com.bilibili.lib.media.resolver.params.AccessToken;
import com.bilibili.lib.media.resolver.params.DeviceInfo2;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resolver.params.SegmentInfo;
import com.bilibili.lib.media.resolver.resolve.IMediaResolver;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.Segment;

public class BiliMediaResolver implements IMediaResolver {
    /**
     * Keys equal each entry's qn code; findQnByLevel maps a requested level back to a key, and the
     * -1000 entry's level of -100000 matches none of the levels chooseQuality asks for.
     */
    private static final SparseArray<StreamQuality> qualityTable = new SparseArray<>();
    /**
     * Assigned in resolveMediaResource; doResolve dereferences it, so doResolve only works when
     * reached through that method.
     */
    private ResolveReporter reporter;

    static {
        // The seventh argument becomes priority and the eighth becomes level, the value an
        // expected quality of 100, 150, 175, 200 or 400 is matched against.
        StreamQuality quality_360p = new StreamQuality("bili2api", String.valueOf(16), "流畅 360P", "MPEG-4", "MP4A", "H264", 1, 100);
        StreamQuality quality_480p = new StreamQuality("bili2api", String.valueOf(32), "清晰 480P", "FLV", "MP4A", "H264", 2, 150);
        StreamQuality quality_720p_1 = new StreamQuality("bili2api", String.valueOf(48), "高清 720P", "MPEG-4", "MP4A", "H264", 3, 175);
        StreamQuality quality_720p_2 = new StreamQuality("bili2api", String.valueOf(64), "高清 720P", "FLV", "MP4A", "H264", 4, 200);
        StreamQuality quality_1080p = new StreamQuality("bili2api", String.valueOf(80), "高清 1080P", "FLV", "MP4A", "H264", 5, 400);
        StreamQuality quality_default = new StreamQuality("bili2api", "unknown", "unknown", "unknown", "", "", 6, -100000);
        // Only these two entries get a parent, so needsFallback can be true only for 480P and the
        // FLV 720P.
        quality_480p.setParent(quality_360p);
        quality_720p_2.setParent(quality_720p_1);

        qualityTable.put(16, quality_360p);
        qualityTable.put(32, quality_480p);
        qualityTable.put(48, quality_720p_1);
        qualityTable.put(64, quality_720p_2);
        qualityTable.put(80, quality_1080p);
        qualityTable.put(-1000, quality_default);
    }

    @Override
    public MediaResource resolveMediaResource(Context context, ResolveMediaResourceParams params, DeviceInfo2 deviceInfo, AccessToken accessToken, ResolveResourceExtra extra)
            throws ResolveException {
        // Rejects null params, device info or extra, and a cid or avid of zero or below, before
        // any reporting starts; a null accessToken is allowed.
        if (params == null || params.getCid() <= 0 || deviceInfo == null || extra == null || extra.getAvid() <= 0) {
            throw new ResolveMediaSourceException("invalid resolve params", -1);
        }

        reporter = new ResolveReporter(deviceInfo.getBuvid(), params.getFrom(), params.getCid());
        reporter.onStart();
        reporter.onPrepare();

        // doResolve gets a copy because clearInvalidFormat calls setExpectedTypeTag on the params
        // it receives.
        return doResolve(context, params.copy(), deviceInfo, accessToken, extra);
    }

    @Override
    public Segment resolveSegment(Context context, SegmentInfo segmentInfo, String trackId) {
        // The segment already sits in segmentInfo, so no request is made and trackId is unused.
        return segmentInfo.getSegment();
    }

    @NonNull
    private MediaResource doResolve(Context context, @NonNull ResolveMediaResourceParams params, DeviceInfo2 deviceInfo, AccessToken accessToken,
                                    @NonNull ResolveResourceExtra resolveResourceExtra) throws ResolveException {
        // Leaves the params later given to response.resolve with either a "lua" tag or none.
        clearInvalidFormat(params);
        int quality = chooseQuality(params, deviceInfo);
        // Projection requests use the v2 endpoint and the plain JSON parser; all other requests
        // use /x/playurl and ApiCodeResolver.
        boolean useApiV2 = resolveResourceExtra.isProjection();
        String baseUrl = getApiUrl(useApiV2);
        String spmid = resolveResourceExtra.getSpmid();
        String fromSpmid = resolveResourceExtra.getFromSpmid();
        // Several values depend on earlier choices: mobi_app is set only for /x/playurl, model and
        // resolution only when quality is 0, and login fields only when an access token exists;
        // otherwise null is passed.
        Request request = new Request.Builder(getResolverClass(baseUrl))
                .setUrl(baseUrl)
                .setUserAgent("Bilibili Freedoooooom/MarkII")
                .setAllowDowngrade(false)
                .addParam("cid", String.valueOf(params.getCid()))
                .addParam("qn", String.valueOf(quality))
                .addParam("actionkey", "appkey")
                .addParam("appkey", IpcUtil.decodeText(3, "fSDRQgpusmIbrzyc"))
                .addParam("otype", "json")
                .addParam("platform", deviceInfo.getMobiApp())
                .addParam("mobi_app", TextUtils.equals(baseUrl, "https://app.bilibili.com/x/playurl") ? deviceInfo.getMobiApp() : null)
                .addParam("build", deviceInfo.getBuild())
                .addParam("buvid", deviceInfo.getBuvid())
                .addParam("device", deviceInfo.getDevice())
                .addParam("access_key", accessToken == null ? null : accessToken.accessKey)
                .addParam("mid", accessToken == null ? null : String.valueOf(accessToken.mid))
                .addParam("dl", params.isDownload() ? "0" : null)
                .addParam("expire", accessToken == null ? null : String.valueOf(accessToken.expires))
                .addParam("model", quality == 0 ? deviceInfo.getModel() : null)
                .addParam("resolution", quality == 0 ? deviceInfo.getResolutionText() : null)
                .addParam("unicom_free", resolveResourceExtra.isUnicomFree() ? "1" : null)
                .addParam("force_host", String.valueOf(getForceHost(resolveResourceExtra)))
                .addParam("aid", String.valueOf(resolveResourceExtra.getAvid()))
                .addParam("fnver", String.valueOf(params.getFnVer()))
                .addParam("fnval", String.valueOf(params.getFnVal()))
                .addParam("session", params.getSession(useApiV2))
                .addParam("fourk", resolveResourceExtra.isFourK() ? "1" : "0")
                .addParam("ts", String.valueOf(System.currentTimeMillis()))
                .addParam("spmid", !TextUtils.isEmpty(spmid) ? spmid : null)
                .addParam("from_spmid", !TextUtils.isEmpty(fromSpmid) ? fromSpmid : null)
                .setQueryEncoder(new QueryStringEncoder())
                .build();
        // The full URL is reported before the request runs, so it is logged even if the request
        // fails.
        reporter.onRequestUrl(request.getFullUrl());
        // The cast depends on execute returning an instance of the class given to the builder,
        // ApiCodeResolver or JsonResolver.
        PlayerConfigResolver response = (PlayerConfigResolver) NetworkConnection.execute(request);
        // A null response is thrown with -5 and no response report.
        if (response == null) {
            throw new ResolveMediaSourceException("empty response", -5);
        }
        if (!response.isSuccess()) {
            // A failed response is still reported with its status and body, then thrown with the
            // same -5 code as an empty one.
            reporter.onResponse(response.getStatusCode(), response.getBody());
            throw new ResolveMediaSourceException("connect error", -5);
        }
        reporter.onResponse(response.getStatusCode(), response.getBody());
        try {
            // Parsing uses the same quality code that was sent as qn.
            MediaResource resource = response.resolve(context, params, quality, null, null);
            if (resource == null) {
                throw new ResolveMediaSourceException("resolve fake", -3);
            }
            reporter.onSuccess(resource);
            return resource;
        } catch (ResolveException e) {
            // The body is decoded to a string for the error report, and the exception is rethrown
            // unchanged.
            reporter.onError(e, new String(response.getBody()));
            throw e;
        }
    }

    @NonNull
    private String getApiUrl(boolean useApiV2) {
        return useApiV2 ? "https://app.bilibili.com/v2/playurlproj" : "https://app.bilibili.com/x/playurl";
    }

    private Class<? extends PlayerConfigResolver> getResolverClass(@NonNull String baseUrl) {
        // Only the /x/playurl endpoint gets the code check; any other URL is parsed by
        // JsonResolver.
        return "https://app.bilibili.com/x/playurl".equals(baseUrl) ? ApiCodeResolver.class : JsonResolver.class;
    }

    /**
     * Example: expected 175 maps to qn 48; expected 0 with no model and no resolution becomes 64;
     * expected 80 or any unlisted value is kept as is.
     */
    private int chooseQuality(ResolveMediaResourceParams params, DeviceInfo2 deviceInfo) {
        String formatIdHint = params.getExpectedTypeTag();
        int quality = params.getExpectedQuality();
        if (quality == 0) {
            quality = 0;
            // With a model or resolution, 0 is kept and those values are sent instead.
            if (TextUtils.isEmpty(deviceInfo.getModel()) && TextUtils.isEmpty(deviceInfo.getResolutionText())) {
                quality = 64;
            }
        } else if (quality == 100) {
            quality = findQnByLevel(100);
        } else if (quality == 150) {
            quality = findQnByLevel(150);
        } else if (quality == 175) {
            quality = findQnByLevel(175);
        } else if (quality == 200) {
            quality = findQnByLevel(200);
        } else if (quality == 400) {
            quality = findQnByLevel(400);
        }
        // A "lua" tag overrides the level mapping with its trailing number, e.g. a tag ending in
        // ".32" gives 32; a non-numeric or negative end leaves quality unchanged.
        if (!TextUtils.isEmpty(formatIdHint) && StreamQuality.isLuaTag(formatIdHint)) {
            int parsed = parseQuality(formatIdHint);
            if (parsed != -1000) {
                quality = parsed;
            }
        }
        return quality;
    }

    private void clearInvalidFormat(ResolveMediaResourceParams params) {
        String formatIdHint = params.getExpectedTypeTag();
        if (!TextUtils.isEmpty(formatIdHint) && !StreamQuality.isLuaTag(formatIdHint)) {
            params.setExpectedTypeTag(null);
        }
    }

    private int getForceHost(ResolveResourceExtra resourceExtra) {
        // Unicom-free takes precedence: both flags give 1, force-host alone gives 2, neither gives
        // 0.
        int host = 0;
        if (resourceExtra != null) {
            if (resourceExtra.isForceHost()) {
                host = 2;
            }
            if (resourceExtra.isUnicomFree()) {
                host = 1;
            }
        }
        return host;
    }

    /**
     * Levels in the table are distinct, so the first match is the only one; for example, 400
     * returns 80, and a level that is not found falls back to 64.
     */
    private int findQnByLevel(int level) {
        for (int i = 0; i < qualityTable.size(); i++) {
            if (qualityTable.valueAt(i).level == level) {
                return qualityTable.keyAt(i);
            }
        }
        return 64;
    }

    private int parseQuality(String trackId) {
        // -1000 marks "no usable id"; chooseQuality ignores it.
        int qn = -1000;
        if (!TextUtils.isEmpty(trackId)) {
            int num = StreamQuality.parseTrailingId(trackId);
            // parseTrailingId returns -1 on failure, so only zero or positive numbers are
            // accepted.
            if (num >= 0) {
                qn = num;
            }
        }
        return qn;
    }
}
