/*
 * Runs a playback diagnostic for one video part and reports the result, doing blocking network and
 * file I/O inside run and posting the outcome to the main looper. collectReportInfo fills one
 * PlayerFeedbackInfo in stages: fetch the page list, resolve the selected cid into a PlayIndex,
 * check every segment has an address, then DNS-resolve, time and range-request the first segment.
 * It stops at the first failing stage and records a numbered errorCode. uploadAndGetUrl then
 * either sends a few of those numbers to the player-check endpoint, or writes the info as JSON,
 * zips it with matching app log files, uploads the zip and files the returned URL as feedback. The
 * caller hears back only through a main-thread Handler that shows a toast and calls a weakly held
 * ReportListener; instances are made through Builder.
 */
package tv.danmaku.bili.ui.video.feedback;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.DefaultUserAgent;
import app.player.DeviceIdentifier;
import app.player.ErrorLogger2;
import app.player.GameFileUtils;
import app.player.PlayerSettings;
import app.player.SystemProperties;
import app.player.ToastUtils;

import com.bilibili.app.preferences.PreferenceHelper;
import com.bilibili.base.AppHolder;
import com.bilibili.commons.StringUtils;
import com.bilibili.commons.exception.ExceptionFormatter;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.commons.time.FastDateFormat;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.media.resolver.exception.ResolveMediaSourceException;
import com.bilibili.lib.media.resolver.params.AccessToken;
import com.bilibili.lib.media.resolver.params.SegmentInfo;
import com.bilibili.lib.media.resolver.resolve.ResolveApi;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackHelper;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.video.api.VideoApiService;
import tv.danmaku.bili.ui.video.api.VideoDetailCallback;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

/**
 * Each instance carries the Builder inputs plus feedbackInfo and startTime, which
 * collectReportInfo fills and the report step reads afterwards, so reporting depends on collection
 * having run first in the same call to run.
 */
public class PlayerFeedbackTask implements Runnable {

    private static final String TAG = "PlayerFeedbackTask";

    /**
     * The only two message codes the handler reacts to; each call to run posts exactly one of
     * them, whichever branch it takes.
     */
    private static final int MSG_REPORT_SUCCESS = 1;
    private static final int MSG_REPORT_FAILED  = 2;

    private Context context;
    private Handler handler;
    /**
     * Held weakly so a pending task does not keep the listener alive; if it has been collected,
     * the toast is still shown and only the callback is skipped.
     */
    private WeakReference<ReportListener> listenerRef;
    private String feedbackId;
    private String feedbackContent;
    private long avid;
    private long cid;
    private long userId;
    private boolean bangumi;
    private String currentQuality;
    /**
     * Rebuilt on every collection pass; reportPlayerCheck and packReportLog both read it, and a
     * null value makes both of them fail.
     */
    private PlayerFeedbackInfo feedbackInfo;
    /**
     * Wall-clock milliseconds taken when collection starts; reportPlayerCheck divides it by 1000
     * to send check_time in seconds.
     */
    private long startTime;
    /**
     * A non-empty region together with an empty feedbackId selects the player-check report instead
     * of the log upload.
     */
    private String region;
    private String school;
    private String spmid;
    private String fromSpmid;

    /**
     * Polled between collection stages; when true, collection returns early and leaves
     * feedbackInfo only partly filled, or null if it was true on entry.
     */
    private volatile boolean cancelled;

    private PlayerFeedbackTask(Context context, ReportListener listener, String feedbackId, String feedbackContent, long avid, long cid, long userId, boolean bangumi, String currentQuality, String region, String school, String spmid, String fromSpmid) {
        // Bound to the main looper, so the toast and listener callbacks run on the main thread
        // whichever thread calls run.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message codes are only ever sent after construction has finished, so by then
                // listenerRef and context are both assigned.
                if (listenerRef != null) {
                    ReportListener listener = listenerRef.get();
                    switch (msg.what) {
                        case MSG_REPORT_SUCCESS:
                            ToastUtils.showShort(PlayerFeedbackTask.this.context, PlayerFeedbackTask.this.context.getString(R.string.player_feedback_report_success));
                            if (listener != null) {
                                listener.onReportSuccess();
                            }
                            break;
                        case MSG_REPORT_FAILED:
                            ToastUtils.showShort(PlayerFeedbackTask.this.context, PlayerFeedbackTask.this.context.getString(R.string.player_feedback_report_failed));
                            if (listener != null) {
                                listener.onReportFailed();
                            }
                            break;
                    }
                }
            }
        };
        // Only the application context is kept, so a task that outlives its screen does not hold
        // that screen's Activity.
        this.context = context.getApplicationContext();
        this.feedbackId = feedbackId;
        this.feedbackContent = feedbackContent;
        this.region = region;
        this.school = school;
        this.avid = avid;
        this.cid = cid;
        this.userId = userId;
        this.bangumi = bangumi;
        this.currentQuality = currentQuality;
        this.listenerRef = new WeakReference<>(listener);
        this.spmid = spmid;
        this.fromSpmid = fromSpmid;
    }

    @Override
    public void run() {
        // r ends up as one of three things: null or empty for failure, "1" from a successful
        // player check, or the uploaded file URL.
        String r = null;
        // Any exception from collection, upload or JSON parsing is swallowed here, which leaves r
        // null and is reported as a failure.
        try {
            r = uploadAndGetUrl();
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(r)) {
            handler.sendEmptyMessage(MSG_REPORT_FAILED);
        } else if (TextUtils.equals(r, "1")) {
            handler.sendEmptyMessage(MSG_REPORT_SUCCESS);
        } else {
            // Any other non-empty value is the uploaded log URL, which is filed as a feedback
            // entry (category = feedbackId, reason = feedbackContent) before success is signalled.
            sendFeedbackStat(feedbackId, feedbackContent, r);
            handler.sendEmptyMessage(MSG_REPORT_SUCCESS);
        }
    }

    /**
     * Returns "1", the uploaded file's URL, or null; collection always runs first because both
     * branches read feedbackInfo.
     */
    private String uploadAndGetUrl() throws Exception {
        String url = null;

        collectReportInfo(avid, cid);

        // Player-check path: only the numbers gathered during collection are posted, with no file.
        // Every other combination of feedbackId and region takes the upload path.
        if (TextUtils.isEmpty(feedbackId) && !TextUtils.isEmpty(region)) {
            if (reportPlayerCheck()) {
                url = "1";
            }
        } else {
            // packReportLog returns the zip path or null; the zip holds the JSON dump plus
            // matching log files.
            String filePath = packReportLog(feedbackInfo);
            if (TextUtils.isEmpty(filePath)) {
                BLog.e(TAG, "player feedback file save failed");
                return null;
            }

            File file = new File(filePath);
            if (!file.isFile() || !file.exists()) {
                return null;
            }

            // The uploader's reply is expected to be JSON shaped like {"data":{"url":...}}; a
            // different shape throws, and run turns that into a failure.
            String result = UserFeedbackHelper.uploadFile(file.getAbsolutePath());
            // The zip is removed whether or not the upload worked; a failed delete is retried once
            // through the absolute path.
            if (!file.delete()) {
                file.getAbsoluteFile().delete();
            }
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                url = (String) ((JSONObject) jsonObject.get("data")).get("url");
            }
        }

        return url;
    }

    /**
     * Stage order matters, because each stage needs the previous one's output: page list, then the
     * cid's page, then PlayIndex, then segment addresses, then the first-segment probe, then the
     * seeks. errorCode values 1 to 5 name the first stage that failed.
     */
    private void collectReportInfo(long avid, long cid) {
        if (cancelled) {
            return;
        }
        feedbackInfo = new PlayerFeedbackInfo();
        feedbackInfo.avid = avid;
        feedbackInfo.cid = cid;
        feedbackInfo.feedbackId = feedbackId;
        feedbackInfo.feedbackContent = feedbackContent;
        feedbackInfo.type = bangumi ? "bangumi" : "video";
        feedbackInfo.player = PlayerSettings.PlaybackSettings.getCodecMode(context);
        feedbackInfo.renderer = PlayerSettings.PlaybackSettings.getVoutViewType(context);
        // Local time of the check as text, kept for the report; startTime below is the numeric
        // form the player-check request uses.
        feedbackInfo.time = FastDateFormat.getDateTimeInstance(2, 2).format(System.currentTimeMillis());
        startTime = System.currentTimeMillis();
        feedbackInfo.localIp = getLocalIp();
        feedbackInfo.bssId = getWifiBssid(context);
        feedbackInfo.wifiMac = DeviceIdentifier.getWifiMac(context);
        // A failure reading DNS properties only leaves localDns unset; it never stops collection.
        try {
            feedbackInfo.localDns = getDnsServer();
        } catch (Exception ignored) {
        }

        // fetch episode
        List<BiliVideoDetail.Page> episodes = fetchVideoPages(avid, feedbackInfo);
        // fetchVideoPages returns null for transport errors, HTTP or API errors and empty lists
        // alike; the detail is already in feedbackInfo.avidError.
        if (episodes == null) {
            feedbackInfo.errorCode = 1; //查询episodeList出错
            return;
        }
        if (cancelled) {
            return;
        }

        // get current episode
        ResolveResourceParams resolveParams = null;
        Iterator iterator;
        // The loop does not break, so if several pages share the cid, the last one wins for both
        // resolveParams and the recorded page and title.
        for (iterator = episodes.iterator(); iterator.hasNext(); ) {
            BiliVideoDetail.Page episode = (BiliVideoDetail.Page) iterator.next();
            if (cid == episode.mCid) {
                // The two trailing zeros and the nulls are passed through as given; the page title
                // and the two spm ids are set on the object right after it is built.
                resolveParams = new ResolveResourceParams(
                        episode.mFrom, episode.mCid, episode.mVid,
                        episode.mRawVid, null,
                        episode.mHasAlias, avid, episode.mPage,
                        episode.mTitle, episode.mTid, null, 0, 0);
                resolveParams.mPageTitle = episode.mTitle;
                resolveParams.mFromSpmid = fromSpmid;
                resolveParams.mSpmid = spmid;
                feedbackInfo.episodePage = episode.mPage;
                feedbackInfo.episodeTitle = episode.mTitle;
            }
        }
        // No page matched the requested cid. The message goes into avidError, which
        // fetchVideoPages has already created.
        if (resolveParams == null) {
            feedbackInfo.errorCode = 1;
            feedbackInfo.avidError.errorMsg = "resolveParams为空";
            return;
        }

        // get player index
        PlayIndex playerIndex = resolvePlayIndex(resolveParams, feedbackInfo);
        // resolvePlayIndex returns null for every resolve failure and records the cause in
        // feedbackInfo.cidError.
        if (playerIndex == null) {
            feedbackInfo.errorCode = 2; //播放器在build PlayIndex时，发成了错误
            return;
        }

        // report
        feedbackInfo.playerIndexQuality = String.valueOf(playerIndex.quality);
        // Stored before the segment loop, which uses it as its bound; an index with no segments
        // passes that check with zero iterations.
        feedbackInfo.playerIndexSize = playerIndex.segments.size();
        if (cancelled) {
            return;
        }

        // Stops at the first bad segment and records its index. checkPlayerIndex can also fill in
        // a segment's URL in place, and the probe later relies on that.
        for (int i = 0; i < feedbackInfo.playerIndexSize; i++) {
            PlayerFeedbackInfo.PlayerIndexError error = checkPlayerIndex(playerIndex, i);
            if (error != null) {
                error.errorIndex = i;
                feedbackInfo.playerIndexError = error;
                feedbackInfo.errorCode = 3; //PlayIndex有问题
                return;
            }
        }

        if (cancelled) {
            return;
        }

        // run segment
        PlayerFeedbackInfo.SegmentError segmentError = new PlayerFeedbackInfo.SegmentError();
        // errorCode 4 covers every first-segment failure: no segment, no address, DNS, HTTP
        // status, length, content type or read speed.
        if (playerIndex.getFirstSegment() == null) {
            segmentError.errorMsg = "没有分段信息";
            feedbackInfo.errorCode = 4; //第一个分段有问题
            return;
        }
        // url is preferred, and backupUrl is used only when url is empty. This value feeds only
        // the host used for DNS; the probe below makes the same choice of url.
        Segment firstSegment = playerIndex.getFirstSegment();
        String segmentUrl;
        if (TextUtils.isEmpty(firstSegment.url)) {
            if (!TextUtils.isEmpty(backupUrl(firstSegment))) {
                segmentUrl = backupUrl(firstSegment);
            } else {
                segmentUrl = "";
            }
        } else {
            segmentUrl = firstSegment.url;
        }
        // An empty address records error 4 and a message but does not return. The host below is
        // then null, and the probe decides the outcome and overwrites the message.
        if (TextUtils.isEmpty(segmentUrl)) {
            segmentError.errorMsg = "分段地址为空";
            feedbackInfo.errorCode = 4;
        }
        // Only the host is kept from this URL; probeSegment resolves it to list the addresses the
        // player would connect to.
        Uri uri = Uri.parse(segmentUrl);
        String segmentHost = uri.getHost();
        feedbackInfo.segmentHost = segmentHost;

        if (cancelled) {
            return;
        }

        // On success the probe has set segmentSize, segmentType, segmentSpeed and
        // segmentConnectTime; on failure segmentError says which step failed.
        if (!probeSegment(playerIndex, firstSegment, segmentHost, feedbackInfo, segmentError)) {
            feedbackInfo.errorCode = 4;
            return;
        }

        // The seek stage is reached only after a passing probe, so feedbackInfo.segmentSize is a
        // positive length and the seek ranges are cut from it.
        if (cancelled) {
            return;
        }

        //seek
        if (!checkSeek(firstSegment, feedbackInfo.segmentSize, playerIndex, feedbackInfo)) {
            feedbackInfo.errorCode = 5; //seek 出错
        }
    }

    /**
     * Looks up the video's page list and returns it only when non-empty; every other outcome
     * returns null and describes itself in info.avidError.
     */
    private List<BiliVideoDetail.Page> fetchVideoPages(long avId, PlayerFeedbackInfo info) {
        String accessKey = BiliAccount.getInstance(context).getAccessKey();

        // The "6" argument and the VideoDetailCallback parser are passed through as given; execute
        // below performs the request synchronously on the calling thread.
        ApiCall<GeneralResponse<BiliVideoDetail>> call = ServiceFactory.createService(VideoApiService.class)
                .getVideoDetails(new VideoApiService.VideoParamsMap(avId, "6"), accessKey)
                .setParser(new VideoDetailCallback());

        List<BiliVideoDetail.Page> result = null;
        StringBuilder errorMsg = new StringBuilder();
        // Attached to info before the request, so even a request that throws leaves an AvidError
        // in the report.
        PlayerFeedbackInfo.AvidError avidError = new PlayerFeedbackInfo.AvidError();
        info.avidError = avidError;
        Response<GeneralResponse<BiliVideoDetail>> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            // The root cause is classified. InterruptedIOException, which SocketTimeoutException
            // extends, is tested before IOException so timeouts get their own message.
            // CertificateException is not an IOException and needs its own branch.
            Throwable tr = ExceptionFormatter.getRootCause(e);
            if (tr instanceof InterruptedIOException) {
                errorMsg.append("超时");
            } else if (tr instanceof CertificateException) {
                errorMsg.append("HTTPS 认证出错");
            } else if (tr instanceof IOException) {
                errorMsg.append("与服务器连接出错");
            } else if (tr != null) {
                errorMsg.append(tr.getClass().getSimpleName());
            } else {
                errorMsg.append(e.getClass().getSimpleName());
            }
            avidError.errorMsg = errorMsg.toString();
            return null;
        }

        // The HTTP code is recorded before the checks so it appears in the report even when the
        // body is missing or is an API error.
        avidError.httpCode = response.code();
        if (!response.isSuccessful() || response.body() == null) {
            errorMsg.append("获取视频列表失败");
        } else if (response.body().code != 0) {
            errorMsg.append("获取视频列表出错");
            avidError.responseCode = response.body().code;
            avidError.responseMsg = response.body().message;
        } else {
            BiliVideoDetail videoDetail = response.body().data;
            // An empty page list counts as a failure, so callers can treat non-null as "at least
            // one page".
            if (videoDetail != null && videoDetail.mPageList != null && !videoDetail.mPageList.isEmpty()) {
                info.episodeTotalSize = videoDetail.mPageList.size();
                result = videoDetail.mPageList;
            } else {
                errorMsg.append("获取视频列表为空");
            }
        }
        if (errorMsg.length() > 0) {
            avidError.errorMsg = errorMsg.toString();
        }

        return result;
    }

    /**
     * Resolves the page into a playable PlayIndex with the user's stored download quality
     * preference, and records the inputs and failure cause in info.cidError. Returns null on any
     * failure.
     */
    private PlayIndex resolvePlayIndex(ResolveResourceParams videoParams, PlayerFeedbackInfo info) {
        PlayIndex result = null;

        BiliAccount account = BiliAccount.getInstance(context);
        String accessKey = account.getAccessKey();
        long mid = account.getMid();
        long expireTime = account.getExpireTime();
        boolean hasLogin = account.isTokenValid();
        // A token is passed only while the account's token is valid; otherwise the resolve runs
        // anonymously with null.
        AccessToken token = hasLogin ? AccessToken.create(accessKey, mid, expireTime) : null;

        videoParams.mExpectedQuality = PreferenceHelper.GeneralSettings.getDownloadMediaSource(context);

        // These inputs are recorded before resolving so a failed resolve still shows which
        // quality, source and codec settings were asked for.
        info.currentQuality = currentQuality;
        info.episodeFrom = videoParams.mFrom;
        info.episodeQuality = videoParams.mExpectedQuality;

        info.resolveCodecMode = String.valueOf(videoParams.mCodecMode);
        info.resolveCdnPlay = videoParams.mResolveBiliCdnPlay;

        String resolveResult = "";
        PlayerFeedbackInfo.CidError cidError = new PlayerFeedbackInfo.CidError();
        info.cidError = cidError;
        try {
            // The resolver returns raw JSON text; an empty result, invalid JSON and a resource
            // that is not playable each get their own message.
            resolveResult = ResolveApi.resolveMediaResource2(context, videoParams.obtainMediaResourceParams(), token, videoParams.obtainResourceExtra());
            if (!TextUtils.isEmpty(resolveResult)) {
                MediaResource mediaResource = new MediaResource();
                mediaResource.fromJson(new JSONObject(resolveResult));
                // The play index is returned only when the resource reports itself playable; this
                // early return skips the cidError.result assignment below.
                if (mediaResource.isPlayable()) {
                    return mediaResource.getPlayIndex();
                }
                cidError.errorMsg = "MediaResource不可播";
            } else {
                cidError.errorMsg = "Lua返回值为空";
            }
        } catch (ResolveMediaSourceException e) {
            cidError.errorMsg = "Lua解析失败";
            cidError.exception = e.toString();
        } catch (JSONException e) {
            cidError.errorMsg = "Json数据异常";
            cidError.exception = e.toString();
        } catch (Exception e) {
            cidError.errorMsg = "视频解析失败";
            cidError.exception = e.toString();
        }
        // Keeps the raw resolver output for the report; when the resolver itself threw, this is
        // still the initial empty string.
        cidError.result = resolveResult;

        return result;
    }

    /** The segment's first backup url, or null when it has none. */
    @Nullable
    private static String backupUrl(Segment segment) {
        return segment.backupUrls == null || segment.backupUrls.isEmpty() ? null : segment.backupUrls.get(0);
    }

    /**
     * Returns null when the segment at position has a usable url or backup URL, and otherwise an
     * error naming the problem. A segment with neither is resolved on its own, and its fields are
     * overwritten in place through fromJson.
     */
    private PlayerFeedbackInfo.PlayerIndexError checkPlayerIndex(PlayIndex playIndex, int position) {
        PlayerFeedbackInfo.PlayerIndexError playerIndexError;
        playerIndexError = new PlayerFeedbackInfo.PlayerIndexError();
        try {
            Segment segment = playIndex.segments.get(position);
            if (segment == null) {
                playerIndexError.errorMsg = "分段为空";
                return playerIndexError;
            }

            if (TextUtils.isEmpty(segment.url) && TextUtils.isEmpty(backupUrl(segment))) {
                SegmentInfo info = new SegmentInfo(playIndex, segment);
                // Per-segment resolve, used only for segments the index left without any address.
                String r = ResolveApi.resolveSegment2(context, info, info.getPlayIndexName());
                if (TextUtils.isEmpty(r)) {
                    playerIndexError.errorMsg = "分段解析返回值为空";
                    return playerIndexError;
                }

                try {
                    JSONObject json = new JSONObject(r);
                    segment.fromJson(json);
                } catch (JSONException e) {
                    playerIndexError.errorMsg = "分段Json解析失败";
                    return playerIndexError;
                }
            }

            // Checked again because the per-segment resolve can return valid JSON that still
            // carries no address.
            if (TextUtils.isEmpty(segment.url) && TextUtils.isEmpty(backupUrl(segment))) {
                playerIndexError.errorMsg = "分段的URL为空";
                return playerIndexError;
            }
        } catch (Exception e) {
            // Any other exception, such as an out-of-range position, becomes the error message
            // instead of stopping collection.
            playerIndexError.errorMsg = e.toString();
            return playerIndexError;
        }
        return null;
    }

    /**
     * Checks the first segment step by step: DNS, HTTP status, content length, content type for
     * some sources, then a timed read. Returns false at the first failure with segmentError filled
     * in; on success it also stores the segment's size and read speed.
     */
    private boolean probeSegment(PlayIndex playIndex, Segment segment, String host, PlayerFeedbackInfo info, PlayerFeedbackInfo.SegmentError segmentError) {
        info.segmentError = segmentError;

        // 域名解析
        try {
            // Every resolved address is recorded, not just the one the connection will use; an
            // UnknownHostException stops the probe before any HTTP request.
            InetAddress[] addresses = InetAddress.getAllByName(host);
            info.segmentIps = new ArrayList<>(addresses.length);
            for (InetAddress address : addresses) {
                info.segmentIps.add(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            segmentError.errorMsg = "域名解析失败";
            return false;
        }

        HttpURLConnection connection = null;
        long requestTime = SystemClock.elapsedRealtime();
        try {
            boolean isPost = false;
            // The flag does not change the request method, which stays the connection default. It
            // only turns on recording of UA and URL and the HTML content-type rejection for these
            // two sources.
            if ("vupload".equalsIgnoreCase(playIndex.from) || "bangumi".equals(playIndex.from)) {
                isPost = true;
            }
            // url is preferred and the first backup URL is used only when url is empty, the same
            // choice collectReportInfo used for the host.
            connection = openConnection6(TextUtils.isEmpty(segment.url) ? backupUrl(segment) : segment.url, playIndex.userAgent);
            int statusCode = connection.getResponseCode();

            // response
            if (isPost) {
                info.segmentUA = connection.getRequestProperty("User-Agent");
                info.segmentUrl = StringUtils.substringBefore(connection.getURL().toString(), "?");
            }
            // A status of 0 is stored as -1 so the report never shows 0 as an HTTP code.
            if (statusCode == 0) {
                statusCode = -1;
            }
            segmentError.httpCode = statusCode;

            // Measured from just before the connection was opened, so this time covers connect
            // plus response headers.
            segmentError.responseTime = SystemClock.elapsedRealtime() - requestTime;
            feedbackInfo.segmentConnectTime = (int) segmentError.responseTime;

            if (statusCode != HttpURLConnection.HTTP_OK) {
                segmentError.errorMsg = "http状态码异常";
                return false;
            }
            // getContentLength gives -1 when the length is unknown, so a stream without a
            // Content-Length header fails here like an empty one.
            info.segmentSize = connection.getContentLength();
            if (info.segmentSize <= 0) {
                segmentError.errorMsg = "文件长度小于等于0";
                return false;
            }

            String contentType = connection.getContentType();
            if (contentType != null) {
                info.segmentType = contentType;
                // An HTML body from these sources means an error page was served in place of video
                // data.
                if (isPost && StringUtils.contains(contentType, "html")) {
                    segmentError.errorMsg = "文件不是视频类型";
                    return false;
                }
            }

            // The remaining check samples the body for up to 3000 ms to measure throughput.
            return readSegmentSpeed(connection, 3000, info);
        } catch (SocketTimeoutException e) {
            segmentError.errorMsg = "视频连接超时";
            segmentError.exception = e.toString();
            // The time until the timeout is recorded as the connect time, so the report shows how
            // long the attempt hung.
            feedbackInfo.segmentConnectTime = (int) (SystemClock.elapsedRealtime() - requestTime);
            return false;
        } catch (IOException e) {
            segmentError.errorMsg = "视频连接出错";
            segmentError.exception = e.toString();
            return false;
        } finally {
            // Disconnected on every path, including early returns, since the connection is opened
            // inside this try.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the body until end of stream or until msecs have passed, then stores the average rate
     * in KB/s in info.segmentSpeed. Returns false for no data, a read error or a rate under 200.
     */
    private boolean readSegmentSpeed(HttpURLConnection connection, long msecs, PlayerFeedbackInfo info) {
        long totalRead = 0;
        int costMsec = 0;
        byte[] buffer = new byte[8192];
        InputStream in = null;
        try {
            in = connection.getInputStream();
            long start = SystemClock.elapsedRealtime();
            int bytesRead;
            // Elapsed time is checked only after each read returns, so one slow read can push the
            // total past msecs.
            while ((bytesRead = in.read(buffer)) != -1) {
                totalRead += bytesRead;
                costMsec = (int) (SystemClock.elapsedRealtime() - start);
                if (costMsec >= msecs) {
                    break;
                }
            }
            // A zero costMsec would divide by zero below, and it also means everything arrived
            // within one timer tick, too short to measure.
            if (totalRead == 0 || costMsec == 0) {
                info.segmentError.errorMsg = "EOF";
                return false;
            }
            // Bytes per millisecond scaled to KB/s: 614400 bytes in 3000 ms gives 1000 * 614400 /
            // 1024 / 3000 = 200, which is exactly the threshold and passes.
            info.segmentSpeed = 1000f * totalRead / 1024 / costMsec;
            if (info.segmentSpeed < 200) {
                info.segmentError.errorMsg = "连接速度过低";
                return false;
            }
        } catch (IOException e) {
            info.segmentError.errorMsg = "读取失败";
            info.segmentError.exception = e.toString();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return true;
    }

    /**
     * Makes three range requests over widening parts of the segment, each needing HTTP 206 within
     * 300 ms and a read rate of at least 200 KB/s. Each attempt's results go into
     * info.segmentSeeks, and seekError holds the last attempt's code and time.
     */
    private boolean checkSeek(Segment segment, int size, PlayIndex playIndex, PlayerFeedbackInfo info) {
        PlayerFeedbackInfo.SeekError seekError;
        info.segmentSeeks = new ArrayList<>(3);
        seekError = new PlayerFeedbackInfo.SeekError();
        info.seekError = seekError;

        HttpURLConnection connection = null;

        try {
            for (int i = 0; i < 3; i++) {
                PlayerFeedbackInfo.SeekInfo seekInfo = new PlayerFeedbackInfo.SeekInfo();
                // The entry is added before its request, so a failing attempt still shows up in
                // the list with whatever it recorded.
                info.segmentSeeks.add(seekInfo);

                // Each range runs from size/2^(3-i) to size/2^(2-i): for size 8000 that is
                // 1000-2000, 2000-4000, then 4000-8000.
                int start = size / (1 << (3 - i));
                int end = size / (1 << (2 - i));
                int statusCode;

                // A fresh connection per attempt, using the same url-then-backup choice as the
                // probe.
                connection = openConnection6(TextUtils.isEmpty(segment.url) ? backupUrl(segment) : segment.url, playIndex.userAgent);
                // The header has to be added before getResponseCode below, which sends the
                // request.
                connection.addRequestProperty("Range", "bytes=" + start + "-" + end);
                long requestTime = SystemClock.elapsedRealtime();

                statusCode = connection.getResponseCode();
                seekInfo.httpCode = statusCode;
                seekError.httpCode = statusCode;

                seekInfo.responseTime = SystemClock.elapsedRealtime() - requestTime;
                seekError.responseTime = seekInfo.responseTime;

                // A server that ignores Range answers 200 with the full body, which counts as a
                // seek failure here.
                if (statusCode != HttpURLConnection.HTTP_PARTIAL) {
                    seekError.errorMsg = "http状态码异常";
                    return false;
                }

                // Only the time to the response headers is measured against the 300 ms limit; the
                // body is timed separately by readSeekSpeed.
                if (seekInfo.responseTime > 300) {
                    seekError.errorMsg = "响应时间异常";
                    return false;
                }

                // Each range's body is sampled for up to 2000 ms; any failure ends the whole seek
                // check.
                if (!readSeekSpeed(connection, 2000, info, seekInfo)) {
                    return false;
                }
            }
        } catch (SocketTimeoutException e) {
            seekError.errorMsg = "视频连接超时";
            seekError.exception = e.toString();
            return false;
        } catch (IOException e) {
            seekError.errorMsg = "视频连接出错";
            seekError.exception = e.toString();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return true;
    }

    /**
     * Creates a connection without opening it, so callers can still add headers before the first
     * response call. Redirects are followed, both timeouts are 10 s, and the library default user
     * agent replaces an empty one.
     */
    private HttpURLConnection openConnection6(String url, String ua) throws IOException {
        URL uri = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(10000);
        connection.setRequestProperty("User-Agent", TextUtils.isEmpty(ua) ? DefaultUserAgent.USER_AGENT : ua);
        return connection;
    }

    /**
     * Same rate measurement as readSegmentSpeed, but for one seek attempt: the rate goes into
     * seekInfo.seekSpeed and failures into info.seekError, with the same 200 KB/s floor.
     */
    private boolean readSeekSpeed(HttpURLConnection connection, long msecs, PlayerFeedbackInfo info, PlayerFeedbackInfo.SeekInfo seekInfo) {
        long totalRead = 0;
        int costMsec = 0;

        byte[] buffer = new byte[8192];
        InputStream in = null;
        try {
            in = connection.getInputStream();
            long start = SystemClock.elapsedRealtime();
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                totalRead += bytesRead;
                costMsec = (int) (SystemClock.elapsedRealtime() - start);
                if (costMsec >= msecs) {
                    break;
                }
            }
            if (totalRead == 0 || costMsec == 0) {
                info.seekError.errorMsg = "EOF";
                return false;
            }
            seekInfo.seekSpeed = 1000f * totalRead / 1024 / costMsec;
            if (seekInfo.seekSpeed < 200) {
                info.seekError.errorMsg = "连接速度过低";
                return false;
            }
        } catch (IOException e) {
            info.seekError.errorMsg = "读取失败";
            info.seekError.exception = e.toString();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        return true;
    }

    /**
     * Writes feedbackInfo as JSON to a timestamped .log file in the external "log" directory, zips
     * it with today's log files whose names contain "ijkservice" or "main", deletes the .log, and
     * returns the zip path. Returns null when info or the directory is missing or any step fails.
     */
    public String packReportLog(PlayerFeedbackInfo feedbackInfo) {
        String result = null;
        if (feedbackInfo != null) {
            String dir = GameFileUtils.getExternalDir(context, "log");
            if (dir != null) {
                StringBuilder entryBuilder = new StringBuilder(dir);
                // The separator is added only when the directory path does not already end with
                // one, so the name never gets a doubled slash.
                if (dir.endsWith("/")) {
                    entryBuilder.append("player_report_").append(System.currentTimeMillis());
                } else {
                    entryBuilder.append(File.separator).append("player_report_").append(System.currentTimeMillis());
                }
                entryBuilder.append(".log");
                File infoFile = new File(entryBuilder.toString());
                File parentFile = infoFile.getParentFile();
                FileOutputStream outputStream = null;
                try {
                    if (!parentFile.exists() || !parentFile.isDirectory()) {
                        parentFile.mkdirs();
                    }
                    // If the file already exists it is truncated by the FileOutputStream below,
                    // not appended to.
                    if (!infoFile.exists()) {
                        infoFile.createNewFile();
                    }
                    outputStream = new FileOutputStream(infoFile);
                    // The whole object is serialized with fastjson, so every field it exposes ends
                    // up in the uploaded report.
                    String json = com.alibaba.fastjson.JSONObject.toJSONString(feedbackInfo);
                    outputStream.write(json.getBytes(Charset.forName("UTF-8")));

                    StringBuilder builder = new StringBuilder(dir);
                    if (dir.endsWith("/")) {
                        builder.append("player_report_").append(System.currentTimeMillis());
                    } else {
                        builder.append(File.separator).append("player_report_").append(System.currentTimeMillis());
                    }
                    builder.append(".zip");
                    File zip = new File(builder.toString());
                    List<File> files = new ArrayList<>(1);
                    files.add(infoFile);
                    // The JSON file is the first entry; log files are added only when their names
                    // contain one of the two markers, and each file is added at most once.
                    File[] logFiles = BLog.getLogFilesByDate(1, new Date(System.currentTimeMillis()));
                    if (logFiles != null) {
                        for (File srcFile : logFiles) {
                            if (StringUtils.contains(srcFile.getName(), "ijkservice")) {
                                files.add(srcFile);
                            } else if (StringUtils.contains(srcFile.getName(), "main")) {
                                files.add(srcFile);
                            }
                        }
                    }
                    // On a failed zip both files are removed so no half-written report stays on
                    // disk.
                    if (!zipFiles(files, zip)) {
                        zip.delete();
                        infoFile.delete();
                        return null;
                    }
                    // The JSON copy now lives inside the zip; the loose file is deleted, and a
                    // failed delete is retried once through its absolute path.
                    if (!infoFile.delete()) {
                        infoFile.getAbsoluteFile().delete();
                    }
                    result = zip.toString();
                } catch (FileNotFoundException e) {
                    BLog.d(TAG, "save : FileNotFoundException");
                } catch (IOException e) {
                    BLog.d(TAG, e.toString());
                } finally {
                    IoUtils.closeQuietly(outputStream);
                }
            }
        }
        return result;
    }

    /**
     * Files the uploaded report URL as a feedback entry; "view" and the null argument are passed
     * through unchanged.
     */
    private void sendFeedbackStat(String category, String reason, String fbUrl) {
        UserFeedbackHelper.addFeedback(fbUrl, null, reason, category, "view");
    }


    /**
     * Posts the collected numbers to the player-check endpoint and returns true only when the HTTP
     * response is successful; the response body is not examined. Without feedbackInfo or an access
     * key it returns false without a request.
     */
    private boolean reportPlayerCheck() {
        boolean result = false;
        if (feedbackInfo != null) {
            BiliAccount account = BiliAccount.getInstance(AppHolder.getApplication());
            String accessKey = account.getAccessKey();
            if (!TextUtils.isEmpty(accessKey)) {
                long mid = account.getMid();
                // Fixed 0 goes as ip_change_times, the probe's connect time in ms as
                // connect_speed, and the read rate truncated to whole KB/s as io_speed.
                ApiCall<GeneralResponse<Void>> call = ServiceFactory.createService(ReportApi.class)
                        .report(accessKey, mid, region, school, startTime / 1000, avid, 0, feedbackInfo.segmentConnectTime, (int) feedbackInfo.segmentSpeed);
                try {
                    Response<GeneralResponse<Void>> response = call.execute();
                    result = response.isSuccessful();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Writes each file as one entry named by its bare file name and returns true only if all were
     * written. Any exception, including a duplicate entry name, which ZipOutputStream rejects,
     * gives false.
     */
    private static boolean zipFiles(List<File> srcFiles, File zipFile) {
        boolean result;
        if (srcFiles == null || srcFiles.size() == 0) {
            return false;
        }
        ZipOutputStream out = null;
        BufferedInputStream bis = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            // 9 is the strongest Deflater compression level, trading CPU time for a smaller
            // upload.
            out.setLevel(9);
            for (File file : srcFiles) {
                bis = new BufferedInputStream(new FileInputStream(file), 2048);
                String fileName = file.getName();
                // Directory parts are dropped, so files with the same name from different
                // directories would clash.
                ZipEntry zipEntry = new ZipEntry(fileName);
                out.putNextEntry(zipEntry);
                copyStream(bis, out);
                bis.close();
                bis = null;
            }
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;

    }

    /**
     * Copies until read returns zero or less. A read or write error is logged and not rethrown, so
     * zipFiles still counts that entry as written.
     */
    private static void copyStream(InputStream ins, OutputStream out) {
        byte[] b = new byte[8196];
        int len = 0;
        try {
            while ((len = ins.read(b)) > 0) {
                out.write(b, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            ErrorLogger2.log(e);
        }
    }

    /**
     * Returns the first non-loopback IPv4 address over all interfaces in enumeration order, or "0"
     * if there is none or enumeration throws.
     */
    public static String getLocalIp() {
        try {
            for (NetworkInterface netInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(netInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return "0";
    }

    /**
     * Returns whatever BSSID the system reports for the current connection, or "0" when there is
     * no connection info or the lookup throws.
     */
    public String getWifiBssid(Context context) {
        try {
            WifiManager manger = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manger.getConnectionInfo();
            if (info != null) {
                return info.getBSSID();
            }
        } catch (Exception ignored) {
        }
        return "0";
    }

    /**
     * Returns the first non-empty value of net.dns1 to net.dns4 in that order, or an empty string
     * when none is set.
     */
    private String getDnsServer() throws Exception {
        String[] dnsServerKeys = new String[] {
                "net.dns1",
                "net.dns2",
                "net.dns3",
                "net.dns4"
        };
        for (String key : dnsServerKeys) {
            String value = SystemProperties.getProperty(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Form-encoded POST to the player-check endpoint; only HTTP success is used by
     * reportPlayerCheck.
     */
    @BaseUrl("https://api.bilibili.com")
    public interface ReportApi {
        @FormUrlEncoded
        @POST("/x/feedback/playerCheck")
        ApiCall<GeneralResponse<Void>> report(
                @Field("access_key") String accessKey,
                @Field("mid") long mid,
                @Field("region") String region,
                @Field("school") String school,
                @Field("check_time") long checkTime,
                @Field("aid") long aid,
                @Field("ip_change_times") int ipChangeTimes,
                @Field("connect_speed") int connectSpeed,
                @Field("io_speed") int ioSpeed
        );
    }

    /**
     * Collects the constructor's arguments; anything not set stays null, 0 or false. build needs a
     * context, because the constructor calls getApplicationContext on it.
     */
    public static class Builder {
        private Context context;
        private ReportListener listener;
        private String feedbackId;
        private String feedbackContent;
        private long avid;
        private long cid;
        private long userId;
        private boolean bangumi;
        private String currentQuality;
        private String region;
        private String school;
        private String spmid;
        private String fromSpmid;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setListener(ReportListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setFeedbackId(String feedbackId) {
            this.feedbackId = feedbackId;
            return this;
        }

        public Builder setFeedbackContent(String feedbackContent) {
            this.feedbackContent = feedbackContent;
            return this;
        }

        public Builder setAvid(long avid) {
            this.avid = avid;
            return this;
        }

        public Builder setCid(long cid) {
            this.cid = cid;
            return this;
        }

        public Builder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public Builder setBangumi(boolean bangumi) {
            this.bangumi = bangumi;
            return this;
        }

        public Builder setCurrentQuality(String currentQuality) {
            this.currentQuality = currentQuality;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setSchool(String school) {
            this.school = school;
            return this;
        }

        public Builder setSpmid(String spmid) {
            this.spmid = spmid;
            return this;
        }

        public Builder setFromSpmid(String fromSpmid) {
            this.fromSpmid = fromSpmid;
            return this;
        }

        /**
         * Each call returns a new, independent task with its own Handler and collected state.
         */
        public PlayerFeedbackTask build() {
            return new PlayerFeedbackTask(context, listener, feedbackId, feedbackContent, avid, cid, userId, bangumi, currentQuality, region, school, spmid, fromSpmid);
        }
    }

    /**
     * Both callbacks arrive on the main thread through the task's Handler, each after the matching
     * toast, and only while the listener is still reachable.
     */
    public interface ReportListener {
        void onReportSuccess();

        void onReportFailed();
    }
}
