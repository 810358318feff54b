/*
 * Router action handlers that dispatch on string keys in the request's extras. ReportAction
 * handles crash-report and player-feedback requests. DownloaderAction resolves downloaded danmaku,
 * media and playback paths. CommonAction answers server clock, activity stack and display id
 * queries. Each act returns null for a missing or unknown key, and some branches return null
 * because they only cause side effects.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import tv.danmaku.bili.ui.video.feedback.PlayerReportDialogFragment;
import tv.danmaku.bili.utils.CrashReporter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class RouterActions {

    public static class ReportAction implements Action<Object> {
        @Override
        public Object act(RouteRequest2 request) {
            final Bundle extras = request.extras;
            final Context c = request.context;

            final String reportType = extras.getString("report_key_type");

            // A misaka report falls through to the final return and yields null.
            if ("report_type_misaka".equals(reportType)) {
                // misaka reports are not handled here
            } else if ("report_type_bugly".equals(reportType)) {
                // Only this branch returns a value; the feedback branch returns null after showing
                // the dialog.
                return handleCrashReport(extras, c);
            } else if ("report_type_feedback".equals(reportType)) {
                showFeedbackDialog(extras, c);
            }
            return null;
        }

        /**
         * setUserSceneTag returns CrashReporter's config int for the tag, with tag 0 when absent.
         * postCaughtException reports the throwable and returns null, as does any other action.
         */
        @Nullable
        private Object handleCrashReport(Bundle extras, Context c) {
            final String action = extras.getString("crash_report_key_action");
            Object ret = null;
            if ("setUserSceneTag".equals(action)) {
                ret = CrashReporter.getConfigInt(c, extras.getInt("crash_report_params_tag"));
            } else if ("postCaughtException".equals(action)) {
                CrashReporter.reportError((Throwable) extras.getSerializable("crash_report_params_throwable"));
            }
            return ret;
        }

        private void showFeedbackDialog(Bundle extras, Context c) {
            // The dialog needs a FragmentActivity's fragment manager; any other context does
            // nothing.
            if (c instanceof FragmentActivity) {
                final long avid = extras.getLong("feedback_params_avid", 0);
                final long cid = extras.getLong("feedback_params_cid", 0);
                final long sid = extras.getLong("feedback_params_sid", 0);
                final boolean bangumi = extras.getBoolean("feedback_params_bangumi", false);
                final boolean isLandscape = extras.getBoolean("feedback_params_landscape", false);
                // Missing ids default to 0, flags to false and quality to an empty string, while
                // both spmid values may be null.
                final String currentQuality = extras.getString("feedback_params_quality", "");
                final String spmid = extras.getString("feedback_params_spmid");
                final String refSpmid = extras.getString("feedback_params_from_spmid");

                FragmentManager fm = ((FragmentActivity) c).getSupportFragmentManager();
                // Looks up an existing dialog by tag so that repeated requests reuse it.
                PlayerReportDialogFragment f = (PlayerReportDialogFragment) fm.findFragmentByTag("PlayerReportDialogFragment");
                if (f == null) {
                    f = PlayerReportDialogFragment.newInstance(avid, cid, sid, bangumi,
                            isLandscape, currentQuality, spmid, refSpmid);
                }
                // Shows only a dialog not yet added. executePendingTransactions commits the show
                // at once, so a request that follows right after finds it added.
                if (!f.isAdded()) {
                    f.show(fm, "PlayerReportDialogFragment");
                    fm.executePendingTransactions();
                }
            }
        }

    }

    public static class DownloaderAction implements Action<Object> {

        @Override
        public Object act(RouteRequest2 request) {
            final Bundle extras = request.extras;
            final Context c = request.context;

            Object ret = null;
            final String action = extras.getString("downloader_key_action");
            if ("resolve_danmaku".equals(action)) {
                ret = resolveDanmaku(c, extras);
            } else if ("resolve_media".equals(action)) {
                ret = resolveMedia(c, extras);
            } else if ("resolve_download_path".equals(action)) {
                ret = resolveDownloadPath(c, extras);
            }
            return ret;
        }

        /**
         * Missing extras default to 0 or an empty string. Returns null when no downloaded file
         * matches; otherwise it wraps the file as a source whose path is the file's URI string.
         */
        private ResourceSource resolveDanmaku(Context c, Bundle extras) {
            final long avid = extras.getLong("downloader_params_avid", 0);
            final int page = extras.getInt("downloader_params_page", 0);
            final long epid = extras.getLong("downloader_params_epid", 0);
            final String sid = extras.getString("downloader_params_sid", "");
            final String from = extras.getString("downloader_params_from", "");
            final String dir = extras.getString("downloader_params_dir", "");
            final StorageFile file = DownloadedResolver.findResolvedFile(c, new ResolveRequest2(avid, page, epid, sid, from, dir), DownloadFacade.getDirectories(c));
            return file == null ? null : new EmptyResourceSource() {
                @Override
                public FileInputStream open() throws FileNotFoundException {
                    return file.openInputStream();
                }

                @Override
                public boolean exists() {
                    return file.canWrite();
                }

                @Override
                public String getPath() {
                    return file.getUriString();
                }
            };
        }

        /**
         * Reads the same extras with the same defaults as resolveDanmaku, but returns the
         * resolver's media resource.
         */
        private MediaResource resolveMedia(Context c, Bundle extras) {
            final long avid = extras.getLong("downloader_params_avid", 0);
            final int page = extras.getInt("downloader_params_page", 0);
            final long epid = extras.getLong("downloader_params_epid", 0);
            final String sid = extras.getString("downloader_params_sid", "");
            final String from = extras.getString("downloader_params_from", "");
            final String dir = extras.getString("downloader_params_dir", "");
            return DownloadedResolver.resolve(c, new ResolveRequest2(avid, page, epid, sid, from, dir), DownloadFacade.getDirectories(c));
        }

        private String resolveDownloadPath(Context c, Bundle extras) {
            // A missing entry returns null instead of building a link.
            VideoDownloadEntry entry = extras.getParcelable("downloader_params_entry");
            return entry != null ? PlaybackLinkBuilder.buildLink(c, entry) : null;
        }
    }

    public static class CommonAction implements Action<Object> {

        @Override
        public Object act(RouteRequest2 request) {
            final Bundle extras = request.extras;

            Object o = null;
            final String action = extras.getString("common_params_key_what");
            if ("common_params_server_clock_now".equals(action)) {
                o = ClockSync.getCachedServerTime();
            } else if ("common_params_server_clock_fetch".equals(action)) {
                // Returns whatever the asynchronous fetch call returns, not the server time
                // itself.
                o = ClockSync.fetchServerTimeAsync();
            } else if ("common_params_activity_stack".equals(action)) {
                o = ActivityStack.getInstance().getStackPath();
            } else if ("common_params_display_fetch".equals(action)) {
                // Only starts the display id fetch; this branch returns null.
                DisplayIdManager.fetchDisplayId(request.context);
            }
            return o;
        }
    }
}
