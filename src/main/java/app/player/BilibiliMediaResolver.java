package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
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

/**
 * Resolver：选择画质并请求服务器获取播放地址
 */
public class BilibiliMediaResolver implements IMediaResolver {

    /**
     * Keyed by the qn id sent to the server. SparseArray keeps keys in ascending order, so the
     * -1000 "unknown" entry is always visited first by the index loops below.
     */
    private static final SparseArray<StreamQuality> qualities = new SparseArray<>();

    @Nullable
    private ResolveReporter reporter;

    static {
        // The seventh argument becomes the "order" priority. The eighth is the level that
        // pickQuality matches against the 100/200/400 thresholds.
        StreamQuality high = new StreamQuality("bl2api", String.valueOf(1), "流畅", "MPEG-4", "MP4A", "H264", 1, 100);
        StreamQuality higher = new StreamQuality("bl2api", String.valueOf(2), "高清", "MPEG-4", "MP4A", "H264", 2, 200);
        StreamQuality superTop = new StreamQuality("bl2api", String.valueOf(3), "超清", "FLV", "MP4A", "H264", 3, 400);
        // Level -100000 never equals a threshold, so this entry is only reachable through a type
        // tag ending in "unknown".
        StreamQuality unknown = new StreamQuality("bl2api", "unknown", "unknown", "unknown", "", "", 4, -100000);
        qualities.put(1, high);
        qualities.put(2, higher);
        qualities.put(3, superTop);
        qualities.put(-1000, unknown);
    }

    @Override
    public MediaResource resolveMediaResource(Context context, ResolveMediaResourceParams params, DeviceInfo2 deviceInfo, AccessToken accessToken, ResolveResourceExtra extra) throws ResolveException {

        //验证参数可靠性
        if (params == null || params.getCid() <= 0 || deviceInfo == null) {
            throw new ResolveMediaSourceException("invalid resolve params", -1);
        }
        // A new reporter is built on every call, and resolveFromApi calls it, so it must be
        // assigned before that call.
        reporter = new ResolveReporter(deviceInfo.getBuvid(), params.getFrom(), params.getCid());
        reporter.start();
        reporter.startRequest();

        return resolveFromApi(context, params.copy(), deviceInfo, accessToken, extra);
    }

    //不处理片段
    @Override
    public Segment resolveSegment(Context context, SegmentInfo segmentInfo, String fromGroup) {
        return segmentInfo.getSegment();
    }

    //请求API 解析播放地址
    private MediaResource resolveFromApi(Context context, ResolveMediaResourceParams params, DeviceInfo2 deviceInfo, AccessToken accessToken, ResolveResourceExtra extra) throws ResolveException {
        //选择的分辨率
        int qualityId = pickQuality(params);
        // A null accessToken sends null access_key, mid and expire. extra is dereferenced here
        // without a check, so it must not be null.
        Request request = new Request.Builder(PlayUrlResponse.class)
                .url("https://live.bilibili.com/api/playurl")
                .userAgent("Bilibili Freedoooooom/MarkII")
                .sign(true)
                .param("cid", String.valueOf(params.getCid()))
                .param("qn", String.valueOf(qualityId))
                .param("appkey", IpcUtil.decodeText(3, "fSDRQgpusmIbrzyc"))
                .param("otype", "json")
                .param("platform", deviceInfo.getPlatform())
                .param("build", deviceInfo.getBuild())
                .param("buvid", deviceInfo.getBuvid())
                .param("device", deviceInfo.getDevice())
                .param("access_key", accessToken != null ? accessToken.accessKey : null)
                .param("mid", accessToken != null ? String.valueOf(accessToken.mid) : null)
                .param("expire", accessToken != null ? String.valueOf(accessToken.expires) : null)
                .param("npcybs", "0")
                .param("unicom_free", extra.isUnicomFree() ? "1" : null)
                .interceptor(new RequestInterceptor2())
                .build();

        reporter.setRequestUrl(request.getUrl());
        // Both a null response and a non-success response fail with code -5. The status and body
        // are recorded before the success check, so failed calls are reported too.
        PlayUrlResponse response = (PlayUrlResponse) NetworkConnection.execute(request);
        if (response == null) {
            throw new ResolveMediaSourceException("empty response", -5);
        }
        reporter.setResponse(response.getStatusCode(), response.getBody());
        if (!response.isSuccess()) {
            throw new ResolveMediaSourceException("connect error", -5);
        }
        try {
            // {1, 2, 3} is used only when the server returns no accept_quality list.
            MediaResource mediaResource = response.resolve(context, params, qualityId, qualities, new int[]{
                    1, 2, 3
            });
            if (mediaResource == null) {
                // Null means the response was not successful or the JSON could not be turned into
                // a MediaResource.
                throw new ResolveMediaSourceException("resolve fake", -3);
            }
            reporter.setResult(mediaResource);
            return mediaResource;
        } catch (ResolveException e) {
            // The body is kept only on failure; on success only the result is reported.
            reporter.setErrorBody(new String(response.getBody()));
            throw e;
        }
    }

    //选择清晰度
    private int pickQuality(ResolveMediaResourceParams params) {
        String bvid = params.getExpectedTypeTag();

        // Maps the expected quality to an id. For example, 150 falls under 200 and gives id 2. Any
        // value above 400 keeps the default 1.
        int qualityId = 1;
        int netSpeed = params.getExpectedQuality();
        if (netSpeed <= 100) {
            qualityId = findQualityIdByThreshold(100);
        } else if (netSpeed <= 200) {
            qualityId = findQualityIdByThreshold(200);
        } else if (netSpeed <= 400) {
            qualityId = findQualityIdByThreshold(400);
        }

        // A tag override wins over the threshold pick. For example, a tag ending in "3" selects id
        // 3.
        if (!TextUtils.isEmpty(bvid) && StreamQuality.isLuaTag(bvid)) {
            int tempQualityId = findQualityIdBySuffix(bvid);
            if (tempQualityId != -1000) {
                qualityId = tempQualityId;
            }
        }
        return qualityId;
    }

    private int findQualityIdByThreshold(int threshold) {
        for (int i = 0; i < qualities.size(); i++) {
            StreamQuality streamQuality = qualities.valueAt(i);
            if (streamQuality.level == threshold) {
                return qualities.keyAt(i);
            }
        }
        // Same default as pickQuality when no level matches.
        return 1;
    }

    private int findQualityIdBySuffix(String bvid) {
        if (!TextUtils.isEmpty(bvid)) {
            for (int i = 0; i < qualities.size(); i++) {
                StreamQuality streamQuality = qualities.valueAt(i);
                if (bvid.endsWith(streamQuality.qn)) {
                    return qualities.keyAt(i);
                }

            }
        }
        // Equals the key of the "unknown" entry, so no match and a match on "unknown" are both
        // ignored by pickQuality.
        return -1000;
    }
}
