/*
 * Receives tracker reports from the player and forwards each one to EventReporter2. Reports whose
 * file name is "2011" also go to MisakaApm in these cases: when sampled at a config-driven
 * percentage, or when first render is 0 and f31 exceeds 5000. If those fields are missing, the
 * report is sent only as a backup log. toReportFields renames the short f-keys to f_-prefixed
 * names, and every key it writes appears in the output. The singleton and the Random are static,
 * so all instances share them.
 */
package app.player;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.lib.blconfig.BLConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import tv.danmaku.bili.report.platform.misaka.apm.api.MisakaApm;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MisakaTrackerReporter implements IMediaPlayer.OnTrackerListener {

    /**
     * Created lazily by getInstance, which is synchronized.
     */
    private static MisakaTrackerReporter instance;
    /**
     * Created on the first sampling call and seeded with the calling thread's CPU time.
     */
    private static Random random;

    public static synchronized MisakaTrackerReporter getInstance() {
        if (instance == null) {
            instance = new MisakaTrackerReporter();
        }
        return instance;
    }

    /**
     * Reads a percentage from config, defaulting to "0". A rate of 0 or below, above 100, or one
     * that cannot be parsed gives false; 100 gives true. For example, a rate of 30 draws x from 0
     * to 99 and returns true when x < 30, which is about 30% of calls.
     */
    private static boolean shouldReportMisaka() {
        if (random == null) {
            random = new Random();
            random.setSeed(SystemClock.currentThreadTimeMillis());
        }

        String rateStr = (String) BLConfig.requireValueConfig().get("ijkplayer.ijk-report-misaka-rate", "0");
        int rate = 0;
        boolean should = false;
        if (rateStr != null) {
            try {
                rate = Integer.parseInt(rateStr);
            } catch (NumberFormatException e) {
                // A non-numeric rate is reported here and the rate stays 0, so the method returns
                // false.
                ErrorReporter2.report(e);
            }
        }
        if (rate > 100 || rate <= 0) {
            should = false;
        } else if (rate == 100) {
            should = true;
        } else {
            // nextInt(100) already returns a value from 0 to 99, so x stays in that range.
            int x = random.nextInt(100) % 100;
            if (x < rate) {
                should = true;
            }
        }

        return should;
    }

    /**
     * Builds a new map and leaves the input unchanged; only the listed keys are copied, and others
     * are dropped. Each output key is always present, and a missing or empty source value becomes
     * "".
     */
    private static Map<String, String> toReportFields(@NonNull Map<String, String> fields) {
        HashMap<String, String> reportFields = new HashMap<>();
        String cid = fields.get("f1");
        reportFields.put("f_cid", TextUtils.isEmpty(cid) ? "" : cid);

        String uiType = fields.get("f2");
        reportFields.put("f_mode", TextUtils.isEmpty(uiType) ? "" : uiType);

        String playerTimeOfSession = fields.get("f7");
        reportFields.put("f_player_time_of_session", TextUtils.isEmpty(playerTimeOfSession) ? "" : playerTimeOfSession);

        String timeOfVideo = fields.get("f8");
        reportFields.put("f_time_of_video", TextUtils.isEmpty(timeOfVideo) ? "" : timeOfVideo);

        String firstRenderStart = fields.get("f12");
        reportFields.put("f_first_render_start", TextUtils.isEmpty(firstRenderStart) ? "" : firstRenderStart);

        String abgroup = fields.get("f13");
        reportFields.put("f_abgroup", TextUtils.isEmpty(abgroup) ? "" : abgroup);

        String error = fields.get("f14");
        reportFields.put("f_error", TextUtils.isEmpty(error) ? "" : error);

        String itemPlay = fields.get("f28");
        reportFields.put("f_item_play", TextUtils.isEmpty(itemPlay) ? "" : itemPlay);

        String iformat = fields.get("f29");
        reportFields.put("f_iformat", TextUtils.isEmpty(iformat) ? "" : iformat);

        String assetItemTimeOfSession = fields.get("f31");
        reportFields.put("f_asset_item_time_of_session", TextUtils.isEmpty(assetItemTimeOfSession) ? "" : assetItemTimeOfSession);

        String assetItemSession = fields.get("f32");
        reportFields.put("f_asset_item_session", TextUtils.isEmpty(assetItemSession) ? "" : assetItemSession);

        String playbackRate = fields.get("f33");
        reportFields.put("f_playback_rate", TextUtils.isEmpty(playbackRate) ? "" : playbackRate);

        String firstAudioTime = fields.get("f35");
        reportFields.put("f_first_audio_time", TextUtils.isEmpty(firstAudioTime) ? "" : firstAudioTime);

        String firstVideoTime = fields.get("f36");
        reportFields.put("f_first_video_time", TextUtils.isEmpty(firstVideoTime) ? "" : firstVideoTime);

        String width = fields.get("f37");
        reportFields.put("f_width", TextUtils.isEmpty(width) ? "" : width);

        String height = fields.get("f38");
        reportFields.put("f_height", TextUtils.isEmpty(height) ? "" : height);

        String sar = fields.get("f39");
        reportFields.put("f_sar", TextUtils.isEmpty(sar) ? "" : sar);

        String acodec = fields.get("f40");
        reportFields.put("f_acodec", TextUtils.isEmpty(acodec) ? "" : acodec);

        String vcodec = fields.get("f41");
        reportFields.put("f_vcodec", TextUtils.isEmpty(vcodec) ? "" : vcodec);

        String vfps = fields.get("f42");
        reportFields.put("f_vfps", TextUtils.isEmpty(vfps) ? "" : vfps);

        String audioBitrate = fields.get("f43");
        reportFields.put("f_audio_bitrate", TextUtils.isEmpty(audioBitrate) ? "" : audioBitrate);

        String videoBitrate = fields.get("f44");
        reportFields.put("f_video_bitrate", TextUtils.isEmpty(videoBitrate) ? "" : videoBitrate);

        String audioDuration = fields.get("f45");
        reportFields.put("f_audio_duration", TextUtils.isEmpty(audioDuration) ? "" : audioDuration);

        String videoDuration = fields.get("f46");
        reportFields.put("f_video_duration", TextUtils.isEmpty(videoDuration) ? "" : videoDuration);

        String vdecoder = fields.get("f51");
        reportFields.put("f_vdecoder", TextUtils.isEmpty(vdecoder) ? "" : vdecoder);

        String vdropRate = fields.get("f52");
        reportFields.put("f_vdrop_rate", TextUtils.isEmpty(vdropRate) ? "" : vdropRate);

        String vdecodeFps = fields.get("f53");
        reportFields.put("f_vdecode_fps", TextUtils.isEmpty(vdecodeFps) ? "" : vdecodeFps);

        String vrenderFps = fields.get("f58");
        reportFields.put("f_vrender_fps", TextUtils.isEmpty(vrenderFps) ? "" : vrenderFps);

        String dashCurQn = fields.get("f63");
        reportFields.put("f_dash_cur_qn", TextUtils.isEmpty(dashCurQn) ? "" : dashCurQn);

        String audioUrl = fields.get("f68");
        reportFields.put("f_audio_url", TextUtils.isEmpty(audioUrl) ? "" : audioUrl);

        String videoUrl = fields.get("f69");
        reportFields.put("f_video_url", TextUtils.isEmpty(videoUrl) ? "" : videoUrl);

        String videoNetError = fields.get("f71");
        reportFields.put("f_video_net_error", TextUtils.isEmpty(videoNetError) ? "" : videoNetError);

        String audioNetError = fields.get("f72");
        reportFields.put("f_audio_net_error", TextUtils.isEmpty(audioNetError) ? "" : audioNetError);

        String dnsType = fields.get("f73");
        reportFields.put("f_dns_type", TextUtils.isEmpty(dnsType) ? "" : dnsType);

        String httpUrlRetryCount = fields.get("f76");
        reportFields.put("f_http_url_retry_count", TextUtils.isEmpty(httpUrlRetryCount) ? "" : httpUrlRetryCount);

        String httpUrlChangeCount = fields.get("f77");
        reportFields.put("f_http_url_change_count", TextUtils.isEmpty(httpUrlChangeCount) ? "" : httpUrlChangeCount);

        String audioReadBytes = fields.get("f78");
        reportFields.put("f_audio_read_bytes", TextUtils.isEmpty(audioReadBytes) ? "" : audioReadBytes);

        String videoReadBytes = fields.get("f79");
        reportFields.put("f_video_read_bytes", TextUtils.isEmpty(videoReadBytes) ? "" : videoReadBytes);

        String videoHttpCode = fields.get("f82");
        reportFields.put("f_video_http_code", TextUtils.isEmpty(videoHttpCode) ? "" : videoHttpCode);

        String audioHttpCode = fields.get("f83");
        reportFields.put("f_audio_http_code", TextUtils.isEmpty(audioHttpCode) ? "" : audioHttpCode);

        String videoIp = fields.get("f86");
        reportFields.put("f_video_ip", TextUtils.isEmpty(videoIp) ? "" : videoIp);

        String audioIp = fields.get("f87");
        reportFields.put("f_audio_ip", TextUtils.isEmpty(audioIp) ? "" : audioIp);

        String videoNetSpeed = fields.get("f88");
        reportFields.put("f_video_net_speed", TextUtils.isEmpty(videoNetSpeed) ? "" : videoNetSpeed);

        String audioNetSpeed = fields.get("f89");
        reportFields.put("f_audio_net_speed", TextUtils.isEmpty(audioNetSpeed) ? "" : audioNetSpeed);

        String videoHost = fields.get("f90");
        reportFields.put("f_video_host", TextUtils.isEmpty(videoHost) ? "" : videoHost);

        String audioHost = fields.get("f91");
        reportFields.put("f_audio_host", TextUtils.isEmpty(audioHost) ? "" : audioHost);

        String changeAssetError = fields.get("f92");
        reportFields.put("f_change_asset_error", TextUtils.isEmpty(changeAssetError) ? "" : changeAssetError);
        return reportFields;
    }

    /**
     * Converts the fields once and sends the same map both as a report and as a backup log under
     * the same event id.
     */
    private static void reportToMisaka(@NonNull Map<String, String> fields) {
        Map<String, String> reportFields = toReportFields(fields);

        MisakaApm.report(100008L, reportFields, false, 1);
        MisakaApm.log(100008L, reportFields, 4, "misaka.backup", MisakaApm.defaultTransform);
    }

    /**
     * Non-"2011" reports skip all MisakaApm handling and go only to EventReporter2.
     */
    @Override
    public void onTrackerReport(boolean ok, @NonNull String prefix, @NonNull String fileName, @NonNull Map<String, String> data) {
        if (TextUtils.equals(fileName, "2011")) {
            if (shouldReportMisaka()) {
                reportToMisaka(data);
            } else {
                String firstRenderStart = data.get("f12");
                String assetItemTimeOfSession = data.get("f31");
                if (!TextUtils.isEmpty(firstRenderStart) && !TextUtils.isEmpty(assetItemTimeOfSession)) {
                    // Both values must be numeric strings; a non-numeric value throws here, and
                    // the method then ends before EventReporter2 is called.
                    int firstRenderStartValue = Integer.parseInt(firstRenderStart);
                    long assetItemTimeOfSessionValue = Long.parseLong(assetItemTimeOfSession);
                    // For example, f12 "0" with f31 "6000" is reported; f31 "5000", or any
                    // non-zero f12, sends nothing to MisakaApm.
                    if (firstRenderStartValue == 0 && assetItemTimeOfSessionValue > 5000) {
                        reportToMisaka(data);
                    }
                } else {
                    // Backup log report
                    MisakaApm.log(100008L, toReportFields(data), 4, "misaka.backup", MisakaApm.defaultTransform);
                }
            }
        }

        // Runs for every report after the MisakaApm handling, whatever the file name and whether
        // or not the report was sampled.
        EventReporter2.report(ok, prefix, fileName, data);
    }
}
