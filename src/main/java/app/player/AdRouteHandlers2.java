/*
 * Router Action handlers for the ad module: each nested class implements act by delegating to one
 * public method that reads request.extras and either forwards the values to AdReporter, UiEvents,
 * ImpressionReporter or a broadcast, or builds an object that act hands back to the router caller
 * (the download manager, a player factory, an Intent, a view, a Boolean or a string). Most
 * reporting handlers null-check the request and its extras, catch exceptions and return null, so a
 * malformed bundle drops that one report instead of failing the route. The classes keep no mutable
 * state of their own; whatever state exists lives in the singletons and static helpers they call.
 * BannerCallUpHandler holds the longest path: it decodes query parameters, parses a BannerBean,
 * tries the card's call-up URL and then falls back to a jump URL.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.ad.adview.banner.AdMarkView;
import com.bilibili.ad.adview.banner.BannerBean;
import com.bilibili.ad.adview.feed.model.FeedItem;
import com.bilibili.ad.adview.splash.SplashBean;
import com.bilibili.ad.adview.web.AdWebActivity;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.adcommon.basic.model.VideoBean;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.adcommon.event.UiEvents;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.AdMarkWidget;

/**
 * Router actions backing the ad module.
 */
public class AdRouteHandlers2 {
    
    /**
     * Forwards the "uri" extra to UiEvents.reportH5Callback; the "" default means a missing key
     * reaches the callback as "" rather than null, and any exception from the call is swallowed.
     */
    public static class AdUriTracker implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return trackAdUri(request);
        }

        public Void trackAdUri(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    try {
                        String uri = args.getString("uri", "");
                        UiEvents.reportH5Callback(uri);
                    } catch (Exception ignored) {}
                }
            }
            return null;
        }
    }
    
    /**
     * Opens a download session on the ApkDownloadManager singleton for the request's context, then
     * calls startCache with the argument 1, and returns that same singleton to the router caller;
     * a null request returns null and leaves the manager untouched.
     */
    public static class ApkDownloadStarter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return startApkDownload(request);
        }

        public ApkDownloadManager startApkDownload(final RouteRequest2 request) {
            ApkDownloadManager result;
            if (request == null) {
                result = null;
            } else {
                ApkDownloadManager.getInstance().onSessionStart(request.context);
                ApkDownloadManager.getInstance().startCache(request.context, 1);
                result = ApkDownloadManager.getInstance();
            }
            return result;
        }
    }
    
    /**
     * Counterpart of ApkDownloadStarter: ends the session on the same singleton for the request's
     * context and returns the singleton, or null for a null request.
     */
    public static class ApkDownloadPauser implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return pauseApkDownload(request);
        }

        public ApkDownloadManager pauseApkDownload(final RouteRequest2 request) {
            ApkDownloadManager result;
            if (request == null) {
                result = null;
            } else {
                ApkDownloadManager.getInstance().onSessionEnd(request.context);
                result = ApkDownloadManager.getInstance();
            }
            return result;
        }
    }
    
    /**
     * Sends InstallActionReceiver.ACTION_INSTALL_PAGE_OUT through the request's context; nothing
     * is sent when the request or its context is null.
     */
    public static class CommercialBroadcastSender implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return sendCommercialBroadcast(request);
        }

        public Void sendCommercialBroadcast(final RouteRequest2 request) {
            if (request != null && request.context != null) {
                // The intent carries only the action string, no extras or explicit component, so
                // it goes to whichever receivers are registered for that action.
                Intent intent = new Intent(InstallActionReceiver.ACTION_INSTALL_PAGE_OUT);
                request.context.sendBroadcast(intent);
            }
            return null;
        }
    }
    
    /**
     * Same as CommercialBroadcastSender except for the action, ACTION_INSTALL_PAGE_IN; receivers
     * can tell the two broadcasts apart only by that action.
     */
    public static class OtherBroadcastSender implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return sendOtherBroadcast(request);
        }

        public Void sendOtherBroadcast(final RouteRequest2 request) {
            if (request != null && request.context != null) {
                Intent intent = new Intent(InstallActionReceiver.ACTION_INSTALL_PAGE_IN);
                request.context.sendBroadcast(intent);
            }
            return null;
        }
    }
    
    /**
     * Returns true only when the "extra" string parses to a FeedExtra that
     * VisibilityUtil2.isButtonValid accepts; a null parse result, a rejected FeedExtra or a thrown
     * exception all return false, and exceptions are logged through ErrorLogger.
     */
    public static class FeedExtraChecker implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return isFeedExtraAdValid(request);
        }

        public Boolean isFeedExtraAdValid(final RouteRequest2 request) {
            // A missing key falls back to ""; whatever parseObject does with that, a null result
            // goes to the null check and a thrown exception goes to the catch, both ending in
            // false.
            String extraJson = request.extras.getString("extra", "");
            try {
                FeedExtra extra = com.alibaba.fastjson.JSON.parseObject(extraJson, FeedExtra.class);
                if (extra == null) {
                    return false;
                }
                if (VisibilityUtil2.isButtonValid(extra)) {
                    return true;
                }
            } catch (Exception e) {
                ErrorLogger.logError(e);
            }
            return false;
        }
    }
    
    /**
     * Calls AdReporter.clearReportCaches without reading the request, so a null request is
     * accepted and null is always returned.
     */
    public static class AdReporterReleaser implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return releaseAdReporter(request);
        }

        public Void releaseAdReporter(final RouteRequest2 request) {
            AdReporter.clearReportCaches();
            return null;
        }
    }
    
    /**
     * Maps nine extras onto AdReporter.reportVideoEventNoKey in a fixed order; booleans default to
     * false and strings to "", and the numeric keys src_id, idx, server_type, resource_id and id
     * are read through BundleParams.getLongOrInt. AdDurationReporter and AdRequestReporter read
     * the same keys in the same order.
     */
    public static class AdClickReporter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return reportAdClick(request);
        }

        public Void reportAdClick(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    // Any exception while reading values or reporting is swallowed, so the caller
                    // still gets null and no report is sent for this request.
                    try {
                        AdReporter.reportVideoEventNoKey(
                            args.getBoolean("is_ad_loc", false),
                            args.getBoolean("is_ad", false),
                            args.getString("ad_cb", ""),
                            BundleParams.getLongOrInt(args, "src_id"),
                            BundleParams.getLongOrInt(args, "idx"),
                            args.getString("ip", ""),
                            BundleParams.getLongOrInt(args, "server_type"),
                            BundleParams.getLongOrInt(args, "resource_id"),
                            BundleParams.getLongOrInt(args, "id")
                        );
                    } catch (Exception ignored) {}
                }
            }
            return null;
        }
    }
    
    /**
     * Calls AdReporter.flushReports without reading the request, so a null request is accepted.
     */
    public static class AdReporterInitializer implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return initAdReporter(request);
        }

        public Void initAdReporter(final RouteRequest2 request) {
            AdReporter.flushReports();
            return null;
        }
    }
    
    /**
     * Reads the same nine extras in the same order as AdClickReporter but passes them to
     * AdReporter.reportVideoEnd.
     */
    public static class AdDurationReporter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return reportAdDuration(request);
        }

        public Void reportAdDuration(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    try {
                        AdReporter.reportVideoEnd(
                            args.getBoolean("is_ad_loc", false),
                            args.getBoolean("is_ad", false),
                            args.getString("ad_cb", ""),
                            BundleParams.getLongOrInt(args, "src_id"),
                            BundleParams.getLongOrInt(args, "idx"),
                            args.getString("ip", ""),
                            BundleParams.getLongOrInt(args, "server_type"),
                            BundleParams.getLongOrInt(args, "resource_id"),
                            BundleParams.getLongOrInt(args, "id")
                        );
                    } catch (Exception ignored) {}
                }
            }
            return null;
        }
    }
    
    /**
     * Calls ImpressionReporter.cancelImpressionReports and ignores the request; the empty catch
     * means this handler returns null even if that call throws.
     */
    public static class ViewCacheCleaner implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return clearViewCache(request);
        }

        public Void clearViewCache(final RouteRequest2 request) {
            try {
                ImpressionReporter.cancelImpressionReports();
            } catch (Exception e) {}
            return null;
        }
    }
    
    /**
     * Reports an impression only when all three geometry values are present: "rect" must be a
     * non-null Rect and neither measured size may equal the -1 default; "from" falls back to
     * "feed". Example: rect present, measuredWidth 320 and no measuredHeight gives height -1, so
     * nothing is reported.
     */
    public static class ViewRectReporter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return reportViewRect(request);
        }

        public Void reportViewRect(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    try {
                        String from = args.getString("from", "feed");
                        Rect rect = args.getParcelable("rect");
                        // -1 marks an absent size, so a size actually stored as -1 also skips the
                        // report.
                        int width = args.getInt("measuredWidth", -1);
                        int height = args.getInt("measuredHeight", -1);
                        if (rect != null && width != -1 && height != -1) {
                            ImpressionReporter.reportIfVisible(
                                from,
                                BundleParams.toLocalReportBean(args),
                                rect,
                                width,
                                height
                            );
                        }
                    } catch (Exception ignored) {}
                }
            }
            return null;
        }
    }
    
    /**
     * Builds a report bean from the whole extras bundle with BundleParams.toLocalReportBean and
     * reports an exposure with a duration of 0L; the next three classes build the bean the same
     * way and send it to reportPlay, reportExpose and reportStrictShow.
     */
    public static class AdRecordStartReporter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return reportAdBegin(request);
        }

        public Void reportAdBegin(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    try {
                        AdReporter.reportExposeWithDuration(
                            BundleParams.toLocalReportBean(args),
                            0L
                        );
                    } catch (Exception ignored) {}
                }
            }
            return null;
        }
    }
    
    /**
     * Sends the bundle-built bean to AdReporter.reportPlay; exceptions from building the bean or
     * from the report are swallowed.
     */
    public static class AdRecordEventReporter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return reportAdRecordEvent(request);
        }

        public Void reportAdRecordEvent(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    try {
                        AdReporter.reportPlay(
                            BundleParams.toLocalReportBean(args)
                        );
                    } catch (Exception ignored) {}
                }
            }
            return null;
        }
    }
    
    /**
     * Like AdRecordStartReporter but through AdReporter.reportExpose, which takes no duration
     * argument.
     */
    public static class AdRecordReporter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return reportAdRecord(request);
        }

        public Void reportAdRecord(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    try {
                        AdReporter.reportExpose(
                            BundleParams.toLocalReportBean(args)
                        );
                    } catch (Exception ignored) {}
                }
            }
            return null;
        }
    }
    
    /**
     * Whatever the class name suggests, the call made is AdReporter.reportStrictShow with the
     * bundle-built bean.
     */
    public static class AdRecordStopReporter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return reportAdEnd(request);
        }

        public Void reportAdEnd(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    try {
                        AdReporter.reportStrictShow(
                            BundleParams.toLocalReportBean(args)
                        );
                    } catch (Exception ignored) {}
                }
            }
            return null;
        }
    }
    
    /**
     * Only is_ad_loc has a default (false); "show_url", "ip", "request_id" and "extra" are read
     * without defaults, so a missing key reaches reportShowUrlsFromExtra as null. src_id and
     * creative_id go through BundleParams.getLongOrInt.
     */
    public static class AdShowTracker implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return trackAdShow(request);
        }

        public Void trackAdShow(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    try {
                        AdReporter.reportShowUrlsFromExtra(
                            args.getBoolean("is_ad_loc", false),
                            args.getString("show_url"),
                            BundleParams.getLongOrInt(args, "src_id"),
                            args.getString("ip"),
                            args.getString("request_id"),
                            BundleParams.getLongOrInt(args, "creative_id"),
                            args.getString("extra")
                        );
                    } catch (Exception ignored) {}
                }
            }
            return null;
        }
    }
    
    /**
     * Parallel to AdShowTracker but for "click_url", without creative_id, and with a newly
     * constructed Motion, since nothing in the extras is read into it.
     */
    public static class AdClickTracker implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return trackAdClick(request);
        }

        public Void trackAdClick(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    try {
                        AdReporter.reportClickUrlsFromExtra(
                            args.getBoolean("is_ad_loc", false),
                            args.getString("click_url"),
                            BundleParams.getLongOrInt(args, "src_id"),
                            args.getString("ip"),
                            args.getString("request_id"),
                            args.getString("extra"),
                            new Motion()
                        );
                    } catch (Exception ignored) {}
                }
            }
            return null;
        }
    }
    
    /**
     * Same nine extras as AdClickReporter plus "request_id", which is null when absent, passed to
     * the ten-argument AdReporter.reportVideoEvent.
     */
    public static class AdRequestReporter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return reportAdRequest(request);
        }

        public Void reportAdRequest(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    try {
                        AdReporter.reportVideoEvent(
                            args.getBoolean("is_ad_loc", false),
                            args.getBoolean("is_ad", false),
                            args.getString("ad_cb", ""),
                            BundleParams.getLongOrInt(args, "src_id"),
                            BundleParams.getLongOrInt(args, "idx"),
                            args.getString("ip", ""),
                            BundleParams.getLongOrInt(args, "server_type"),
                            BundleParams.getLongOrInt(args, "resource_id"),
                            BundleParams.getLongOrInt(args, "id"),
                            args.getString("request_id")
                        );
                    } catch (Exception ignored) {}
                }
            }
            return null;
        }
    }
    
    /**
     * Reports the "event" string together with the bundle-built bean; unlike most of its
     * neighbours it has no try/catch, so an exception from toLocalReportBean or reportUrl
     * propagates to the router caller.
     */
    public static class EventReporter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return reportEvent(request);
        }

        public Void reportEvent(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    AdReporter.reportUrl(
                        args.getString("event"),
                        BundleParams.toLocalReportBean(args)
                    );
                }
            }
            return null;
        }
    }
    
    /**
     * Returns a CardPlayerProvider only when the context is an Activity, "paramsInfo" parses to a
     * FeedItem whose card carries a video bean, and AdPlayerParamsFactory.isFreeDataAllowed
     * returns true for the activity and the bean's isCanAutoPlay flag; every other case returns
     * null.
     */
    public static class AutoPlayVideoAction implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return createAutoPlayVideo(request);
        }

        public AdFragmentFactory createAutoPlayVideo(final RouteRequest2 request) {
            AdFragmentFactory result;
            // A null context also fails the instanceof test, so it takes the null branch.
            final Context context = request.context;
            if (!(context instanceof Activity)) {
                result = null;
            } else {
                final Activity activity = (Activity) context;
                String paramsInfo = request.extras.getString("paramsInfo");
                if (TextUtils.isEmpty(paramsInfo)) {
                    result = null;
                } else {
                    try {
                        FeedItem feedItem = com.alibaba.fastjson.JSON.parseObject(paramsInfo, FeedItem.class);
                        if (feedItem == null) {
                            result = null;
                        } else {
                            // This chain has no null checks of its own; a missing mFeedAdInfo,
                            // extra or card throws inside the try, and the catch turns that into a
                            // null result.
                            VideoBean videoBean = feedItem.mFeedAdInfo.extra.card.video;
                            // The bean's own auto-play flag is passed in, and isFreeDataAllowed's
                            // answer alone decides whether a provider is built.
                            boolean canAutoPlay = videoBean != null && AdPlayerParamsFactory.isFreeDataAllowed(activity, videoBean.isCanAutoPlay());
                            result = canAutoPlay ? new CardPlayerProvider(activity, videoBean) : null;
                        }
                    } catch (Exception e) {
                        result = null;
                    }
                }
            }
            return result;
        }
    }
    
    public static class CardTypeChecker implements Action {
        @Override
        @Nullable
        public Object act(final RouteRequest2 request) {
            return isAdCardType(request);
        }

        @Nullable
        public Boolean isAdCardType(final RouteRequest2 request) {
            Boolean result;
            Bundle args = request.extras;
            if (args == null) {
                result = false;
            } else {
                String paramsInfo = args.getString("data");
                if (TextUtils.isEmpty(paramsInfo)) {
                    result = false;
                } else {
                    try {
                        FeedItem feedItem = com.alibaba.fastjson.JSON.parseObject(paramsInfo, FeedItem.class);
                        // Each link is checked here, so a partially filled FeedItem yields false
                        // without relying on the catch.
                        if (feedItem != null && feedItem.mFeedAdInfo != null
                                && feedItem.mFeedAdInfo.extra != null
                                && feedItem.mFeedAdInfo.extra.card != null) {
                            result = 27 == feedItem.mFeedAdInfo.extra.card.cardType;
                        } else {
                            result = false;
                        }
                    } catch (Exception e) {
                        result = false;
                    }
                }
            }
            return result;
        }
    }
    
    /**
     * Reads a "uri" extra whose jump_url and data query parameters are passed through
     * DeviceInfo2.base64Decode; data must turn into BannerBean JSON, and the decoded jump_url is
     * kept as the last fallback target for callUpApp.
     */
    public static class BannerCallUpHandler implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return handleBannerJump(request);
        }

        public Boolean handleBannerJump(final RouteRequest2 request) {
            Boolean result;
            Bundle args = request.extras;
            Uri uri = args.getParcelable("uri");
            if (uri == null) {
                result = false;
            } else {
                try {
                    String jumpUrl = uri.getQueryParameter("jump_url");
                    String data = uri.getQueryParameter("data");
                    String originJumpUrl = DeviceInfo2.base64Decode(jumpUrl);
                    String jsonStr = DeviceInfo2.base64Decode(data);
                    // Without decoded data there is no bean, so nothing is opened even when
                    // jump_url is present.
                    if (TextUtils.isEmpty(jsonStr)) {
                        result = false;
                    } else {
                        BannerBean bannerBean = com.alibaba.fastjson.JSON.parseObject(jsonStr, BannerBean.class);
                        // The launch context is AdReporter.getContext(), not request.context,
                        // which is why every startActivity below adds FLAG_ACTIVITY_NEW_TASK.
                        result = callUpApp(AdReporter.getContext(), bannerBean, originJumpUrl);
                    }
                } catch (Exception e) {
                    result = false;
                }
            }
            return result;
        }

        /**
         * Tries the card's callUpUrl first and returns true if openUrl handled it. Otherwise the
         * card's jumpUrl, after DeviceInfo2.processAdUrl, replaces the passed jumpUrl when it is
         * non-empty; the chosen URL must have a scheme, gets its macros replaced when the bean has
         * extra, and goes to openUrl. Example: empty callUpUrl, empty card jumpUrl and an https
         * jump_url from the query end in openUrl with that query URL.
         */
        private Boolean callUpApp(Context context, BannerBean bannerBean, String jumpUrl) {
            String calluUrl = null;
            if (bannerBean != null && bannerBean.extra != null && bannerBean.extra.card != null) {
                calluUrl = bannerBean.extra.card.callUpUrl;
            }
            boolean opened = false;
            if (!TextUtils.isEmpty(calluUrl) && android.net.Uri.parse(calluUrl) != null) {
                opened = openUrl(context, bannerBean, calluUrl);
            }
            // A call-up URL that openUrl rejects, such as one whose scheme fails the whitelist in
            // openScheme, falls through to the jump URL path instead of ending the attempt.
            if (opened) {
                return true;
            }
            String finalJumpUrl = null;
            if (bannerBean != null && bannerBean.extra != null && bannerBean.extra.card != null) {
                finalJumpUrl = DeviceInfo2.processAdUrl(bannerBean.extra.card.jumpUrl, bannerBean);
            }
            // The processed card jump URL takes precedence; the query's jump_url is used only when
            // processing yields an empty string.
            if (!TextUtils.isEmpty(finalJumpUrl)) {
                jumpUrl = finalJumpUrl;
            }
            if (!TextUtils.isEmpty(jumpUrl) && android.net.Uri.parse(jumpUrl) != null) {
                final String scheme = android.net.Uri.parse(jumpUrl).getScheme();
                // A scheme-less URL is rejected here, before macro replacement runs.
                if (TextUtils.isEmpty(scheme)) {
                    return false;
                }
                if (bannerBean != null && bannerBean.extra != null) {
                    // Macro replacement happens only on this fallback path; the call-up URL above
                    // is opened as stored.
                    jumpUrl = AdReporter.replaceMacros(jumpUrl, bannerBean, new com.bilibili.adcommon.commercial.Motion());
                }
                return openUrl(context, bannerBean, jumpUrl);
            } else {
                return false;
            }
        }

        /**
         * Schemes other than http and https go to openScheme. For http(s), a router-resolved
         * intent comes first, then AdWebActivity when useAdWebV2 is set, then AdUriHelper.openUri.
         */
        private boolean openUrl(Context context, BannerBean bannerBean, String finalJumpUrl) {
            boolean result = false;
            if (context != null && bannerBean != null && !TextUtils.isEmpty(finalJumpUrl) && android.net.Uri.parse(finalJumpUrl) != null) {
                final String scheme = android.net.Uri.parse(finalJumpUrl).getScheme();
                if (!TextUtils.isEmpty(scheme)) {
                    if (!"http".equals(scheme) && !"https".equals(scheme)) {
                        result = openScheme(context, scheme, finalJumpUrl, bannerBean);
                    } else {
                        final android.content.Intent routeIntent = AdUriHelper.resolveIntent(context, finalJumpUrl);
                        if (routeIntent != null) {
                            try {
                                // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a
                                // non-Activity context, and the context here comes from
                                // AdReporter.getContext(), not from the request.
                                routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(routeIntent);
                            } catch (Exception ignored) {}
                        } else if (bannerBean.extra != null && bannerBean.extra.useAdWebV2) {
                            try {
                                android.content.Intent webIntent = AdWebActivity.createIntent(context, finalJumpUrl, bannerBean);
                                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(webIntent);
                            } catch (Exception e) {
                                ErrorLogger.logError(e);
                            }
                        } else {
                            AdUriHelper.openUri(context, android.net.Uri.parse(finalJumpUrl), false);
                        }
                        // Any http(s) URL that reaches this branch returns true, even when
                        // startActivity threw and the exception was swallowed, so true here means
                        // a launch was attempted.
                        result = true;
                    }
                }
            }
            return result;
        }

        /**
         * The scheme compared first is opened through AdUriHelper.openUri with no whitelist check
         * and no event report, and counts as success. Any other scheme must pass
         * OpenWhitelist.isSchemeAllowed against the bean's openWhitelist (null when the bean or
         * its extra is null), and IntentResolver.canHandleIntent must accept the ACTION_VIEW
         * intent; a launch then reports "NA_callup_suc", while each failing branch reports
         * "NA_callup_fail" and returns false.
         */
        private boolean openScheme(Context context, String scheme, String finalJumpUrl, BannerBean bannerBean) {
            boolean success;
            if ("bilibili".equals(scheme)) {
                AdUriHelper.openUri(context, android.net.Uri.parse(finalJumpUrl));
                success = true;
            } else if (OpenWhitelist.isSchemeAllowed(finalJumpUrl, bannerBean != null && bannerBean.extra != null ? bannerBean.extra.openWhitelist : null)) {
                android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(finalJumpUrl));
                if (IntentResolver.canHandleIntent(context, intent)) {
                    try {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                        AdReporter.reportUrl("NA_callup_fail", bannerBean);
                        // a failed launch is reported to the caller as not handled
                        return false;
                    }
                    AdReporter.reportUrl("NA_callup_suc", bannerBean);
                    success = true;
                } else {
                    AdReporter.reportUrl("NA_callup_fail", bannerBean);
                    success = false;
                }
            } else {
                AdReporter.reportUrl("NA_callup_fail", bannerBean);
                success = false;
            }
            return success;
        }
    }
    
    /**
     * Reads "show_time" with getFloat, so a missing key gives 0.0f, and reports it with the
     * bundle-built bean; there is no try/catch, so an exception reaches the router caller.
     */
    public static class ShowTimeReporter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return reportShowTime(request);
        }

        public Void reportShowTime(final RouteRequest2 request) {
            if (request != null) {
                Bundle args = request.extras;
                if (args != null) {
                    AdReporter.reportProgress(
                        args.getFloat("show_time"),
                        BundleParams.toLocalReportBean(args)
                    );
                }
            }
            return null;
        }
    }
    
    /**
     * Parses "splash_data" into a SplashBean and reports "splash_event" only when it matches one
     * of the two constants below; any other event string, including the "" default, falls through
     * the switch without a report.
     */
    public static class SplashEventReporter implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return reportSplashEvent(request);
        }

        public Void reportSplashEvent(final RouteRequest2 request) {
            Bundle args = request.extras;
            // The default is needed because a switch on a String throws on null; getString with a
            // default returns that default for a missing key or an explicit null value.
            String event = args.getString("splash_event", "");
            String splashData = args.getString("splash_data", "");
            SplashBean splashBean = null;
            try {
                splashBean = com.alibaba.fastjson.JSONObject.parseObject(splashData, SplashBean.class);
            } catch (Exception e) {
                // A parse failure is logged and leaves splashBean null, which skips the switch
                // entirely.
                ErrorLogger.logError(e);
            }
            if (splashBean != null) {
                switch (event) {
                    case EVENT_CALL_UP_SUCCESS:
                        AdReporter.reportUrl(EVENT_CALL_UP_SUCCESS, splashBean);
                        break;
                    case EVENT_CALL_UP_FAIL:
                        AdReporter.reportUrl(EVENT_CALL_UP_FAIL, splashBean);
                        break;
                }
            }
            return null;
        }

        /**
         * The same event strings openScheme reports for banners, so splash and banner call-up
         * results share one event pair.
         */
        private static final String EVENT_CALL_UP_SUCCESS = "NA_callup_suc";
        private static final String EVENT_CALL_UP_FAIL = "NA_callup_fail";
    }
    
    /**
     * Defaults to true: a null bundle or empty "data" returns true, a parse error returns false,
     * and otherwise FeedItemValidator.shouldShowDownloadTag decides for the parsed item.
     */
    public static class FeedItemCheckAction implements Action {
        @Override
        @Nullable
        public Object act(final RouteRequest2 request) {
            return isFeedItemValid(request);
        }

        @Nullable
        public Boolean isFeedItemValid(final RouteRequest2 request) {
            Boolean result = true;
            Bundle args = request.extras;
            if (args != null) {
                String paramsInfo = args.getString("data");
                if (TextUtils.isEmpty(paramsInfo)) {
                    result = true;
                } else {
                    try {
                        FeedItem feedItem = com.alibaba.fastjson.JSON.parseObject(paramsInfo, FeedItem.class);
                        result = FeedItemValidator.shouldShowDownloadTag(feedItem);
                    } catch (Exception e) {
                        result = false;
                    }
                }
            }
            return result;
        }
    }
    
    /**
     * Decodes the "uri" extra the same way BannerCallUpHandler does but parses a SplashBean and
     * returns the Intent built by AdUriHandler.buildIntent without starting it; empty data or any
     * exception returns null, leaving the launch to the caller.
     */
    public static class SplashJumpHandler implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return buildSplashJumpIntent(request);
        }

        public Intent buildSplashJumpIntent(final RouteRequest2 request) {
            Intent result = null;
            Bundle args = request.extras;
            android.net.Uri uri = args.getParcelable("uri");
            if (uri != null) {
                try {
                    String jumpUrl = uri.getQueryParameter("jump_url");
                    String data = uri.getQueryParameter("data");
                    String originJumpUrl = DeviceInfo2.base64Decode(jumpUrl);
                    String jsonStr = DeviceInfo2.base64Decode(data);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        SplashBean splashBean = com.alibaba.fastjson.JSON.parseObject(jsonStr, SplashBean.class);
                        result = AdUriHandler.buildIntent(
                            AdReporter.getContext(),
                            splashBean,
                            originJumpUrl
                        );
                    }
                } catch (Exception ignored) {}
            }
            return result;
        }
    }
    
    /**
     * Creates a new AdMarkView for the request's context on every call and returns it as an
     * AdMarkWidget; a null request or context returns null.
     */
    public static class BannerViewProvider implements Action {
        @Override
        @Nullable
        public Object act(final RouteRequest2 request) {
            return createBannerView(request);
        }

        @Nullable
        public AdMarkWidget createBannerView(final RouteRequest2 request) {
            Context context;
            AdMarkWidget result;
            // context is assigned inside the condition; that second test runs only after the
            // request is known to be non-null.
            if (request == null || (context = request.context) == null) {
                result = null;
            } else {
                result = new AdMarkView(context);
            }
            return result;
        }
    }
    
    @Deprecated
    public static class LegacyVersionProvider implements Action {
        @Override
        public Object act(final RouteRequest2 request) {
            return getVersion(request);
        }

        public String getVersion(final RouteRequest2 request) {
            return BaseParamsBuilder.buildParams();
        }
    }
}
