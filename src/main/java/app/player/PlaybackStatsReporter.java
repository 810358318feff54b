/*
 * Receives tracker reports from the media player and always forwards them to EventReporter2; event
 * "2011" is additionally routed to the Misaka APM. A "2011" report goes to Misaka when a remotely
 * configured percentage sample selects it. An unselected report is still sent when it shows no
 * first frame after more than five seconds, and one missing either of those two fields is sent
 * only to the backup log. Before any Misaka call, the raw map with keys such as "f1" is renamed
 * into fixed readable keys, with empty strings for absent values.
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

public class PlaybackStatsReporter implements IMediaPlayer.OnTrackerListener {
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls create only
     * one.
     */
    private static PlaybackStatsReporter instance = null;
    /**
     * Created on the first isSampled call, seeded from the current thread's CPU time in
     * milliseconds.
     */
    private static Random random = null;

    public synchronized static PlaybackStatsReporter getInstance() {
        if (instance == null) {
            instance = new PlaybackStatsReporter();
        }

        return instance;
    }

    /**
     * The rate is read from config on every call. Example: "30" returns true when nextInt(100) is
     * 0 through 29, about 30% of calls; "100" always returns true without drawing; "0", negative
     * values, anything above 100 or an unparsable string return false.
     */
    private static boolean isSampled() {
        if (random == null) {
            random = new Random();
            random.setSeed(SystemClock.currentThreadTimeMillis());
        }

        // The default "0" disables sampling when the key is absent.
        String rate = (String) BLConfig.requireValueConfig().get("ijkplayer.ijk-report-misaka-rate", "0");

        int _rate = 0;
        if (rate != null) {
            try {
                _rate = Integer.parseInt(rate);
            } catch (NumberFormatException e) {
                // A parse failure is logged and leaves the rate at 0, which disables sampling.
                ErrorLogger2.log(e);
            }
        }

        if (_rate > 100 || _rate <= 0) {
            return false;
        }

        return _rate == 100 || random.nextInt(100) % 100 < _rate;
    }

    /**
     * Builds a new map and only reads the caller's map. Each listed source key is copied under a
     * descriptive name, and a missing or empty value becomes "", so every target key is always
     * present; source keys not listed are dropped.
     */
    private static Map<String, String> buildReportFields(@NonNull Map<String, String> reportMap) {
        Map<String, String> report = new HashMap<>();

        // Each field repeats the same steps: read, turn blank into "", put; adding a field means
        // adding one more such block.
        String f_cid = reportMap.get("f1");
        f_cid = TextUtils.isEmpty(f_cid) ? "" : f_cid;
        report.put("f_cid", f_cid);

        String f_mode = reportMap.get("f2");
        f_mode = TextUtils.isEmpty(f_mode) ? "" : f_mode;
        report.put("f_mode", f_mode);

        String f_player_time_of_session = reportMap.get("f7");
        f_player_time_of_session = TextUtils.isEmpty(f_player_time_of_session) ? "" : f_player_time_of_session;
        report.put("f_player_time_of_session", f_player_time_of_session);

        String f_time_of_video = reportMap.get("f8");
        f_time_of_video = TextUtils.isEmpty(f_time_of_video) ? "" : f_time_of_video;
        report.put("f_time_of_video", f_time_of_video);

        // f12 and f31 are the same two keys that onTrackerReport parses to decide whether to send
        // an unsampled report.
        String f_first_render_start = reportMap.get("f12");
        f_first_render_start = TextUtils.isEmpty(f_first_render_start) ? "" : f_first_render_start;
        report.put("f_first_render_start", f_first_render_start);

        String f_abgroup = reportMap.get("f13");
        f_abgroup = TextUtils.isEmpty(f_abgroup) ? "" : f_abgroup;
        report.put("f_abgroup", f_abgroup);

        String f_error = reportMap.get("f14");
        f_error = TextUtils.isEmpty(f_error) ? "" : f_error;
        report.put("f_error", f_error);

        String f_item_play = reportMap.get("f28");
        f_item_play = TextUtils.isEmpty(f_item_play) ? "" : f_item_play;
        report.put("f_item_play", f_item_play);

        String f_iformat = reportMap.get("f29");
        f_iformat = TextUtils.isEmpty(f_iformat) ? "" : f_iformat;
        report.put("f_iformat", f_iformat);

        String f_asset_item_time_of_session = reportMap.get("f31");
        f_asset_item_time_of_session = TextUtils.isEmpty(f_asset_item_time_of_session) ? "" : f_asset_item_time_of_session;
        report.put("f_asset_item_time_of_session", f_asset_item_time_of_session);

        String f_asset_item_session = reportMap.get("f32");
        f_asset_item_session = TextUtils.isEmpty(f_asset_item_session) ? "" : f_asset_item_session;
        report.put("f_asset_item_session", f_asset_item_session);

        String f_playback_rate = reportMap.get("f33");
        f_playback_rate = TextUtils.isEmpty(f_playback_rate) ? "" : f_playback_rate;
        report.put("f_playback_rate", f_playback_rate);

        String f_first_audio_time = reportMap.get("f35");
        f_first_audio_time = TextUtils.isEmpty(f_first_audio_time) ? "" : f_first_audio_time;
        report.put("f_first_audio_time", f_first_audio_time);

        String f_first_video_time = reportMap.get("f36");
        f_first_video_time = TextUtils.isEmpty(f_first_video_time) ? "" : f_first_video_time;
        report.put("f_first_video_time", f_first_video_time);

        // Width, height and the other numeric fields are copied as the strings the tracker sent,
        // with no parsing or validation.
        String f_width = reportMap.get("f37");
        f_width = TextUtils.isEmpty(f_width) ? "" : f_width;
        report.put("f_width", f_width);

        String f_height = reportMap.get("f38");
        f_height = TextUtils.isEmpty(f_height) ? "" : f_height;
        report.put("f_height", f_height);

        String f_sar = reportMap.get("f39");
        f_sar = TextUtils.isEmpty(f_sar) ? "" : f_sar;
        report.put("f_sar", f_sar);

        String f_acodec = reportMap.get("f40");
        f_acodec = TextUtils.isEmpty(f_acodec) ? "" : f_acodec;
        report.put("f_acodec", f_acodec);

        String f_vcodec = reportMap.get("f41");
        f_vcodec = TextUtils.isEmpty(f_vcodec) ? "" : f_vcodec;
        report.put("f_vcodec", f_vcodec);

        String f_vfps = reportMap.get("f42");
        f_vfps = TextUtils.isEmpty(f_vfps) ? "" : f_vfps;
        report.put("f_vfps", f_vfps);

        String f_audio_bitrate = reportMap.get("f43");
        f_audio_bitrate = TextUtils.isEmpty(f_audio_bitrate) ? "" : f_audio_bitrate;
        report.put("f_audio_bitrate", f_audio_bitrate);

        String f_video_bitrate = reportMap.get("f44");
        f_video_bitrate = TextUtils.isEmpty(f_video_bitrate) ? "" : f_video_bitrate;
        report.put("f_video_bitrate", f_video_bitrate);

        String f_audio_duration = reportMap.get("f45");
        f_audio_duration = TextUtils.isEmpty(f_audio_duration) ? "" : f_audio_duration;
        report.put("f_audio_duration", f_audio_duration);

        String f_video_duration = reportMap.get("f46");
        f_video_duration = TextUtils.isEmpty(f_video_duration) ? "" : f_video_duration;
        report.put("f_video_duration", f_video_duration);

        String f_vdecoder = reportMap.get("f51");
        f_vdecoder = TextUtils.isEmpty(f_vdecoder) ? "" : f_vdecoder;
        report.put("f_vdecoder", f_vdecoder);

        String f_vdrop_rate = reportMap.get("f52");
        f_vdrop_rate = TextUtils.isEmpty(f_vdrop_rate) ? "" : f_vdrop_rate;
        report.put("f_vdrop_rate", f_vdrop_rate);

        String f_vdecode_fps = reportMap.get("f53");
        f_vdecode_fps = TextUtils.isEmpty(f_vdecode_fps) ? "" : f_vdecode_fps;
        report.put("f_vdecode_fps", f_vdecode_fps);

        String f_vrender_fps = reportMap.get("f58");
        f_vrender_fps = TextUtils.isEmpty(f_vrender_fps) ? "" : f_vrender_fps;
        report.put("f_vrender_fps", f_vrender_fps);

        String f_dash_cur_qn = reportMap.get("f63");
        f_dash_cur_qn = TextUtils.isEmpty(f_dash_cur_qn) ? "" : f_dash_cur_qn;
        report.put("f_dash_cur_qn", f_dash_cur_qn);

        // URLs, IPs and hosts are copied verbatim, the same as every other field.
        String f_audio_url = reportMap.get("f68");
        f_audio_url = TextUtils.isEmpty(f_audio_url) ? "" : f_audio_url;
        report.put("f_audio_url", f_audio_url);

        String f_video_url = reportMap.get("f69");
        f_video_url = TextUtils.isEmpty(f_video_url) ? "" : f_video_url;
        report.put("f_video_url", f_video_url);

        String f_video_net_error = reportMap.get("f71");
        f_video_net_error = TextUtils.isEmpty(f_video_net_error) ? "" : f_video_net_error;
        report.put("f_video_net_error", f_video_net_error);

        String f_audio_net_error = reportMap.get("f72");
        f_audio_net_error = TextUtils.isEmpty(f_audio_net_error) ? "" : f_audio_net_error;
        report.put("f_audio_net_error", f_audio_net_error);

        String f_dns_type = reportMap.get("f73");
        f_dns_type = TextUtils.isEmpty(f_dns_type) ? "" : f_dns_type;
        report.put("f_dns_type", f_dns_type);

        String f_http_url_retry_count = reportMap.get("f76");
        f_http_url_retry_count = TextUtils.isEmpty(f_http_url_retry_count) ? "" : f_http_url_retry_count;
        report.put("f_http_url_retry_count", f_http_url_retry_count);

        String f_http_url_change_count = reportMap.get("f77");
        f_http_url_change_count = TextUtils.isEmpty(f_http_url_change_count) ? "" : f_http_url_change_count;
        report.put("f_http_url_change_count", f_http_url_change_count);

        String f_audio_read_bytes = reportMap.get("f78");
        f_audio_read_bytes = TextUtils.isEmpty(f_audio_read_bytes) ? "" : f_audio_read_bytes;
        report.put("f_audio_read_bytes", f_audio_read_bytes);

        String f_video_read_bytes = reportMap.get("f79");
        f_video_read_bytes = TextUtils.isEmpty(f_video_read_bytes) ? "" : f_video_read_bytes;
        report.put("f_video_read_bytes", f_video_read_bytes);

        String f_video_http_code = reportMap.get("f82");
        f_video_http_code = TextUtils.isEmpty(f_video_http_code) ? "" : f_video_http_code;
        report.put("f_video_http_code", f_video_http_code);

        String f_audio_http_code = reportMap.get("f83");
        f_audio_http_code = TextUtils.isEmpty(f_audio_http_code) ? "" : f_audio_http_code;
        report.put("f_audio_http_code", f_audio_http_code);

        String f_video_ip = reportMap.get("f86");
        f_video_ip = TextUtils.isEmpty(f_video_ip) ? "" : f_video_ip;
        report.put("f_video_ip", f_video_ip);

        String f_audio_ip = reportMap.get("f87");
        f_audio_ip = TextUtils.isEmpty(f_audio_ip) ? "" : f_audio_ip;
        report.put("f_audio_ip", f_audio_ip);

        String f_video_net_speed = reportMap.get("f88");
        f_video_net_speed = TextUtils.isEmpty(f_video_net_speed) ? "" : f_video_net_speed;
        report.put("f_video_net_speed", f_video_net_speed);

        String f_audio_net_speed = reportMap.get("f89");
        f_audio_net_speed = TextUtils.isEmpty(f_audio_net_speed) ? "" : f_audio_net_speed;
        report.put("f_audio_net_speed", f_audio_net_speed);

        String f_video_host = reportMap.get("f90");
        f_video_host = TextUtils.isEmpty(f_video_host) ? "" : f_video_host;
        report.put("f_video_host", f_video_host);

        String f_audio_host = reportMap.get("f91");
        f_audio_host = TextUtils.isEmpty(f_audio_host) ? "" : f_audio_host;
        report.put("f_audio_host", f_audio_host);

        String f_change_asset_error = reportMap.get("f92");
        f_change_asset_error = TextUtils.isEmpty(f_change_asset_error) ? "" : f_change_asset_error;
        report.put("f_change_asset_error", f_change_asset_error);

        return report;
    }

    /**
     * Converts the map once and sends the result twice under the same id: through report, then
     * through log with the "misaka.backup" tag.
     */
    private static void reportToMisaka(@NonNull Map<String, String> reportMap) {
        Map<String, String> report = buildReportFields(reportMap);

        // 上报到 Misaka
        MisakaApm.report(100008L, report, false, 1);

        // 备份上报
        MisakaApm.log(100008L, report, 4, "misaka.backup", MisakaApm.defaultTransform);
    }

    @Override
    public void onTrackerReport(boolean success, @NonNull String tag, @NonNull String event, @NonNull Map<String, String> reportMap) {
        // Only event "2011" reaches Misaka; the EventReporter2 call at the end runs for every
        // event, whichever branch is taken here.
        if (TextUtils.equals(event, "2011")) {
            if (isSampled()) {
                // 按配置采样
                reportToMisaka(reportMap);
            } else {
                String firstRenderStart = reportMap.get("f12"); // 是否出首帧
                String assetItemTimeOfSession = reportMap.get("f31"); // 播放时长

                if (!TextUtils.isEmpty(firstRenderStart) && !TextUtils.isEmpty(assetItemTimeOfSession)) {
                    // Both values must be numeric strings; a non-numeric value throws out of this
                    // method before the EventReporter2 call.
                    int firstRenderStartValue = Integer.parseInt(firstRenderStart);
                    long assetItemTimeOfSessionValue = Long.parseLong(assetItemTimeOfSession);

                    // Example: f12 "0" with f31 "8000" is reported; f31 "5000" is not, since 5000
                    // is not above 5 * 1000; any f12 other than 0 is never reported here.
                    if (firstRenderStartValue == 0 && assetItemTimeOfSessionValue > 5 * 1000L) {
                        // 没有出首帧，并且播放超过 5s 的
                        reportToMisaka(reportMap);
                    }
                } else {
                    // 备份上报
                    MisakaApm.log(100008L, buildReportFields(reportMap), 4, "misaka.backup",
                            MisakaApm.defaultTransform);
                }
            }
        }

        EventReporter2.report(success, tag, event, reportMap);
    }
}
