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

/**
 * Forwards every tracker event to EventReporter2. For file name "2011" it also reports to Misaka,
 * either by sampling at a remote rate or, when not sampled, for a zero first render start.
 */
public class MisakaTrackerReporter implements IMediaPlayer.OnTrackerListener {

    private static MisakaTrackerReporter instance;
    private static Random random;

    public static synchronized MisakaTrackerReporter getInstance() {
        if (instance == null) {
            instance = new MisakaTrackerReporter();
        }
        return instance;
    }

    /**
     * The rate is a percentage from remote config with a default of "0". A value of 0 or less,
     * above 100, or unparsable means never, and 100 means always. Otherwise it reports with
     * probability rate/100; for example, rate 30 passes when the draw in 0..99 is below 30.
     */
    private static boolean shouldReportMisaka() {
        // Created on first use and reused for every later draw.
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
                // A parse failure is reported and leaves rate at 0, so nothing is sampled.
                ErrorReporter2.report(e);
            }
        }
        if (rate > 100 || rate <= 0) {
            should = false;
        } else if (rate == 100) {
            should = true;
        } else {
            int x = random.nextInt(100) % 100;
            if (x < rate) {
                should = true;
            }
        }

        return should;
    }

    /**
     * Renames the numbered keys to named report fields. Every listed key is always present in the
     * result, with missing or empty values sent as "". Keys not listed are dropped.
     */
    private static Map<String, String> toReportFields(@NonNull Map<String, String> fields) {
        HashMap<String, String> reportFields = new HashMap<>();
        String cid = fields.get("f1");
        reportFields.put("f_cid", TextUtils.isEmpty(cid) ? "" : cid);

        String uiType = fields.get("f2");
        reportFields.put("f_mode", TextUtils.isEmpty(uiType) ? "" : uiType);

        String f7 = fields.get("f7");
        reportFields.put("f_player_time_of_session", TextUtils.isEmpty(f7) ? "" : f7);

        String f8 = fields.get("f8");
        reportFields.put("f_time_of_video", TextUtils.isEmpty(f8) ? "" : f8);

        String f12 = fields.get("f12");
        reportFields.put("f_first_render_start", TextUtils.isEmpty(f12) ? "" : f12);

        String f13 = fields.get("f13");
        reportFields.put("f_abgroup", TextUtils.isEmpty(f13) ? "" : f13);

        String f14 = fields.get("f14");
        reportFields.put("f_error", TextUtils.isEmpty(f14) ? "" : f14);

        String f28 = fields.get("f28");
        reportFields.put("f_item_play", TextUtils.isEmpty(f28) ? "" : f28);

        String f29 = fields.get("f29");
        reportFields.put("f_iformat", TextUtils.isEmpty(f29) ? "" : f29);

        String f31 = fields.get("f31");
        reportFields.put("f_asset_item_time_of_session", TextUtils.isEmpty(f31) ? "" : f31);

        String f32 = fields.get("f32");
        reportFields.put("f_asset_item_session", TextUtils.isEmpty(f32) ? "" : f32);

        String f33 = fields.get("f33");
        reportFields.put("f_playback_rate", TextUtils.isEmpty(f33) ? "" : f33);

        String f35 = fields.get("f35");
        reportFields.put("f_first_audio_time", TextUtils.isEmpty(f35) ? "" : f35);

        String f36 = fields.get("f36");
        reportFields.put("f_first_video_time", TextUtils.isEmpty(f36) ? "" : f36);

        String f37 = fields.get("f37");
        reportFields.put("f_width", TextUtils.isEmpty(f37) ? "" : f37);

        String f38 = fields.get("f38");
        reportFields.put("f_height", TextUtils.isEmpty(f38) ? "" : f38);

        String f39 = fields.get("f39");
        reportFields.put("f_sar", TextUtils.isEmpty(f39) ? "" : f39);

        String f40 = fields.get("f40");
        reportFields.put("f_acodec", TextUtils.isEmpty(f40) ? "" : f40);

        String f41 = fields.get("f41");
        reportFields.put("f_vcodec", TextUtils.isEmpty(f41) ? "" : f41);

        String f42 = fields.get("f42");
        reportFields.put("f_vfps", TextUtils.isEmpty(f42) ? "" : f42);

        String f43 = fields.get("f43");
        reportFields.put("f_audio_bitrate", TextUtils.isEmpty(f43) ? "" : f43);

        String f44 = fields.get("f44");
        reportFields.put("f_video_bitrate", TextUtils.isEmpty(f44) ? "" : f44);

        String f45 = fields.get("f45");
        reportFields.put("f_audio_duration", TextUtils.isEmpty(f45) ? "" : f45);

        String f46 = fields.get("f46");
        reportFields.put("f_video_duration", TextUtils.isEmpty(f46) ? "" : f46);

        String f51 = fields.get("f51");
        reportFields.put("f_vdecoder", TextUtils.isEmpty(f51) ? "" : f51);

        String f52 = fields.get("f52");
        reportFields.put("f_vdrop_rate", TextUtils.isEmpty(f52) ? "" : f52);

        String f53 = fields.get("f53");
        reportFields.put("f_vdecode_fps", TextUtils.isEmpty(f53) ? "" : f53);

        String f58 = fields.get("f58");
        reportFields.put("f_vrender_fps", TextUtils.isEmpty(f58) ? "" : f58);

        String f63 = fields.get("f63");
        reportFields.put("f_dash_cur_qn", TextUtils.isEmpty(f63) ? "" : f63);

        String f68 = fields.get("f68");
        reportFields.put("f_audio_url", TextUtils.isEmpty(f68) ? "" : f68);

        String f69 = fields.get("f69");
        reportFields.put("f_video_url", TextUtils.isEmpty(f69) ? "" : f69);

        String f71 = fields.get("f71");
        reportFields.put("f_video_net_error", TextUtils.isEmpty(f71) ? "" : f71);

        String f72 = fields.get("f72");
        reportFields.put("f_audio_net_error", TextUtils.isEmpty(f72) ? "" : f72);

        String f73 = fields.get("f73");
        reportFields.put("f_dns_type", TextUtils.isEmpty(f73) ? "" : f73);

        String f76 = fields.get("f76");
        reportFields.put("f_http_url_retry_count", TextUtils.isEmpty(f76) ? "" : f76);

        String f77 = fields.get("f77");
        reportFields.put("f_http_url_change_count", TextUtils.isEmpty(f77) ? "" : f77);

        String f78 = fields.get("f78");
        reportFields.put("f_audio_read_bytes", TextUtils.isEmpty(f78) ? "" : f78);

        String f79 = fields.get("f79");
        reportFields.put("f_video_read_bytes", TextUtils.isEmpty(f79) ? "" : f79);

        String f82 = fields.get("f82");
        reportFields.put("f_video_http_code", TextUtils.isEmpty(f82) ? "" : f82);

        String f83 = fields.get("f83");
        reportFields.put("f_audio_http_code", TextUtils.isEmpty(f83) ? "" : f83);

        String f86 = fields.get("f86");
        reportFields.put("f_video_ip", TextUtils.isEmpty(f86) ? "" : f86);

        String f87 = fields.get("f87");
        reportFields.put("f_audio_ip", TextUtils.isEmpty(f87) ? "" : f87);

        String f88 = fields.get("f88");
        reportFields.put("f_video_net_speed", TextUtils.isEmpty(f88) ? "" : f88);

        String f89 = fields.get("f89");
        reportFields.put("f_audio_net_speed", TextUtils.isEmpty(f89) ? "" : f89);

        String f90 = fields.get("f90");
        reportFields.put("f_video_host", TextUtils.isEmpty(f90) ? "" : f90);

        String f91 = fields.get("f91");
        reportFields.put("f_audio_host", TextUtils.isEmpty(f91) ? "" : f91);

        String f92 = fields.get("f92");
        reportFields.put("f_change_asset_error", TextUtils.isEmpty(f92) ? "" : f92);
        return reportFields;
    }

    private static void reportToMisaka(@NonNull Map<String, String> fields) {
        Map<String, String> reportFields = toReportFields(fields);

        // The same mapped fields go out both as a report and as a backup log under one id.
        MisakaApm.report(100008L, reportFields, false, 1);
        MisakaApm.log(100008L, reportFields, 4, "misaka.backup", MisakaApm.defaultTransform);
    }

    @Override
    public void onTrackerReport(boolean ok, @NonNull String prefix, @NonNull String fileName, @NonNull Map<String, String> data) {
        if (TextUtils.equals(fileName, "2011")) {
            if (shouldReportMisaka()) {
                reportToMisaka(data);
            } else {
                // If not sampled, a session still reports when first render start is 0 and asset
                // item time of session exceeds 5000. If either value is missing, only the backup
                // log is written.
                String firstRenderStart = data.get("f12");
                String assetItemTimeOfSession = data.get("f31");
                if (!TextUtils.isEmpty(firstRenderStart) && !TextUtils.isEmpty(assetItemTimeOfSession)) {
                    int f12 = Integer.parseInt(firstRenderStart);
                    long f31 = Long.parseLong(assetItemTimeOfSession);
                    if (f12 == 0 && f31 > 5000) {
                        reportToMisaka(data);
                    }
                } else {
                    // Backup log report
                    MisakaApm.log(100008L, toReportFields(data), 4, "misaka.backup", MisakaApm.defaultTransform);
                }
            }
        }

        // Runs for every event, whatever the file name or sampling result.
        EventReporter2.report(ok, prefix, fileName, data);
    }
}
