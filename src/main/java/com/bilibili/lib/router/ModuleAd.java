/*
 * Registers the "ad" module's URI routes. The constructor builds two route tables, and tableOf
 * picks one by URI host, "action" or "bilibili", returning null for any other host. Each table's
 * initRoutes fills two parallel arrays, targets and paths, and a tree of Matcher nodes keyed by
 * path segment. A node's first argument is the slot in those arrays for the path ending at that
 * segment, and -1 marks a segment that is only a prefix of longer paths.
 */
package com.bilibili.lib.router;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleAd extends Module {
	/**
	 * Indexed by constructor order: slot 0 holds the action table and slot 1 the bilibili table,
	 * and tableOf relies on that order.
	 */
	final RouteTable[] routeTables;
	public ModuleAd() {
		// Passes the module name, -1 and a new AdInitializer to Module; the authinfo and
		// authorspace modules pass null in that last position instead.
		super("ad", -1, new app.player.AdInitializer());
		routeTables = new RouteTable[2];
		routeTables[0] = new AdActionRouteTable();
		routeTables[1] = new AdBilibiliRouteTable();
	}

	@Override
	protected RouteTable tableOf(String host) {
		// Host matching is exact and case-sensitive through String.equals. Because the literal is
		// the receiver, a null host fails both tests and yields null rather than throwing.
		if ("action".equals(host)) {
			return routeTables[0];
		} else if ("bilibili".equals(host)) {
			return routeTables[1];
		}
		// Callers get null, not an exception, for an unknown host such as "video".
		return null;
	}

	private static class AdBilibiliRouteTable extends Module.UriRouteTable {
		/**
		 * The host name passed up matches the string tableOf tests for this table.
		 */
		public AdBilibiliRouteTable() {
			super("bilibili");
		}

		@Override
		protected final void initRoutes() {
			// Both arrays are sized to exactly three entries, so adding a route means growing both
			// sizes and extending the matcher tree together.
			targets = new Class[3];
			paths = new String[3];
			targets[0] = com.bilibili.ad.adview.web.AdMWebActivity.class;
			paths[0] = "ad/ad_mweb";
			targets[1] = com.bilibili.ad.adview.web.AdWebActivity.class;
			paths[1] = "ad/ad_web";
			targets[2] = com.bilibili.ad.adview.imax.AdIMaxActivity.class;
			paths[2] = "ad/page/imax";
			// singletonList fits because every path here starts with the single segment "ad"; the
			// list it returns is immutable. Tracing "ad/page/imax": ad (-1) leads to page (-1),
			// which leads to imax (2), so AdIMaxActivity is chosen.
			matcher.children = Collections.singletonList(
				Matcher.of(-1, 0, "ad",
					Matcher.of(0, 0, "ad_mweb"),
					Matcher.of(1, 0, "ad_web"),
					Matcher.of(-1, 0, "page",
						Matcher.of(2, 0, "imax"))));
		}
	}

	private static class AdActionRouteTable extends Module.UriRouteTable {
		public AdActionRouteTable() {
			super("action");
		}

		@Override
		protected final void initRoutes() {
			// The sizes must equal the 44 entries below, slots 0 through 43. Entries are in sorted
			// path order, and the tree below keeps the same order.
			targets = new Class[44];
			paths = new String[44];
			targets[0] = app.player.AdRouteHandlers2.ViewRectReporter.class;
			paths[0] = "ad/all_expose";
			targets[1] = app.player.AdRouteHandlers2.BannerViewProvider.class;
			paths[1] = "ad/banner/admark";
			targets[2] = app.player.AdRouteHandlers2.BannerCallUpHandler.class;
			paths[2] = "ad/banner/use_ad_web";
			targets[3] = app.player.AdRouteHandlers2.ApkDownloadStarter.class;
			paths[3] = "ad/bind-download";
			targets[4] = app.player.AdRouteHandlers2.AdReporterReleaser.class;
			paths[4] = "ad/clear-report";
			targets[5] = app.player.AdRouteHandlers2.AdRecordStartReporter.class;
			paths[5] = "ad/click";
			targets[6] = app.player.AdRouteHandlers2.AdClickReporter.class;
			paths[6] = "ad/click-content";
			targets[7] = app.player.AdRouteHandlers2.AdClickTracker.class;
			paths[7] = "ad/click-mma";
			targets[8] = app.player.AdRouteHandlers2.AdDurationReporter.class;
			paths[8] = "ad/close";
			targets[9] = app.player.AdRouteHandlers2.AdRecordEventReporter.class;
			paths[9] = "ad/close-content";
			targets[10] = app.player.AdRouteHandlers2.AdUriTracker.class;
			paths[10] = "ad/cm-mark";
			targets[11] = app.player.AdRouteHandlers2.OtherBroadcastSender.class;
			paths[11] = "ad/download/install_page_in";
			targets[12] = app.player.AdRouteHandlers2.CommercialBroadcastSender.class;
			paths[12] = "ad/download/install_page_out";
			targets[13] = app.player.AdRouteHandlers2.EventReporter.class;
			paths[13] = "ad/event";
			targets[14] = app.player.AdRouteHandlers2.AdRecordReporter.class;
			paths[14] = "ad/expose";
			targets[15] = app.player.AdRouteHandlers2.AdRequestReporter.class;
			paths[15] = "ad/expose-content";
			targets[16] = app.player.AdRouteHandlers2.AdShowTracker.class;
			paths[16] = "ad/expose-mma";
			targets[17] = app.player.AdRouteHandlers2.AdRecordStopReporter.class;
			paths[17] = "ad/expose_strict";
			targets[18] = app.player.AdRouteHandlers2.ViewCacheCleaner.class;
			paths[18] = "ad/expose_strict_cancel";
			targets[19] = app.player.AdRouteHandlers.CreativeClickRouteHandler.class;
			paths[19] = "ad/feed/cancel_dislike/";
			targets[20] = app.player.AdRouteHandlers.PreloadParamRouteHandler.class;
			paths[20] = "ad/feed/danmaku_play/";
			targets[21] = app.player.AdRouteHandlers.PreloadResetRouteHandler.class;
			paths[21] = "ad/feed/danmaku_stop/";
			targets[22] = com.bilibili.ad.adview.feed.FeedAdDelegate.VideoBarrageRouteHandler.class;
			paths[22] = "ad/feed/get_danmaku";
			targets[23] = com.bilibili.ad.adview.feed.FeedAdDelegate.FeedAdViewTypeRouteHandler.class;
			paths[23] = "ad/feed/get_type";
			targets[24] = app.player.AdRouteHandlers.ParamCacheRouteHandler.class;
			paths[24] = "ad/feed/video_play/";
			targets[25] = app.player.AdRouteHandlers.CacheResetRouteHandler.class;
			paths[25] = "ad/feed/video_stop/";
			targets[26] = app.player.AdRouteHandlers2.FeedItemCheckAction.class;
			paths[26] = "ad/feed_interceptor";
			targets[27] = app.player.AdRouteHandlers2.FeedExtraChecker.class;
			paths[27] = "ad/get_button_show";
			targets[28] = app.player.AdRouteHandlers2.LegacyVersionProvider.class;
			paths[28] = "ad/info";
			targets[29] = app.player.AdRouteHandlers2.CardTypeChecker.class;
			paths[29] = "ad/is_auto_play_card";
			targets[30] = com.bilibili.ad.adview.videodetail.danmaku.BiliAdPlayerAdapter.AdPlayerRouteHandler.class;
			paths[30] = "ad/player_adapter";
			targets[31] = app.player.AdRouteHandlers2.AutoPlayVideoAction.class;
			paths[31] = "ad/player_fragment";
			targets[32] = com.bilibili.ad.adview.videodetail.relate.VideoRelateAdAdapter.CardTypeResolver.class;
			paths[32] = "ad/relate_card/get_type";
			targets[33] = app.player.AdRouteHandlers2.AdReporterInitializer.class;
			paths[33] = "ad/retry_on_start_up";
			targets[34] = app.player.AdRouteHandlers2.SplashEventReporter.class;
			paths[34] = "ad/splash/callback";
			targets[35] = app.player.AdRouteHandlers2.SplashJumpHandler.class;
			paths[35] = "ad/splash-intent";
			targets[36] = app.player.AdRouteHandlers2.ShowTimeReporter.class;
			paths[36] = "ad/splash_skip";
			targets[37] = app.player.AdEventTracker.AdCallbackReporter.class;
			paths[37] = "ad/splash_ui_event";
			targets[38] = app.player.AdRouteHandlers2.ApkDownloadPauser.class;
			paths[38] = "ad/unbind-download";
			targets[39] = com.bilibili.ad.adview.videodetail.upper.VideoUpperAdapter.CardTypeResolver.class;
			paths[39] = "ad/upper_card/get_type";
			targets[40] = app.player.WebViewPreloadRouteHandler.class;
			paths[40] = "ad/uri-preload";
			// The three blank/ paths map to the view classes themselves rather than to nested
			// handler classes. They sit under a separate top-level "blank" segment in the tree.
			targets[41] = com.bilibili.ad.adview.feed.FeedAdDelegate.class;
			paths[41] = "blank/ad/feed/ad_section";
			targets[42] = com.bilibili.ad.adview.videodetail.relate.VideoRelateAdAdapter.class;
			paths[42] = "blank/ad/video_detail/relate_section";
			targets[43] = com.bilibili.ad.adview.videodetail.upper.VideoUpperAdapter.class;
			paths[43] = "blank/ad/video_detail/upper_section";
			// Arrays.asList is used because there are two top-level segments, "ad" and "blank".
			// The same leaf name can appear under different parents: "ad/feed/get_type" walks ad,
			// feed, get_type and ends at 23 (FeedAdViewTypeRouteHandler), while
			// "ad/relate_card/get_type" ends at 32 and "ad/upper_card/get_type" at 39. Names that
			// share a prefix, such as "expose" and "expose_strict", are distinct sibling nodes
			// with their own slots, 14 and 17.
			matcher.children = Arrays.asList(
				Matcher.of(-1, 0, "ad",
					Matcher.of(0, 0, "all_expose"),
					Matcher.of(-1, 0, "banner",
						Matcher.of(1, 0, "admark"),
						Matcher.of(2, 0, "use_ad_web")),
					Matcher.of(3, 0, "bind-download"),
					Matcher.of(4, 0, "clear-report"),
					Matcher.of(5, 0, "click"),
					Matcher.of(6, 0, "click-content"),
					Matcher.of(7, 0, "click-mma"),
					Matcher.of(8, 0, "close"),
					Matcher.of(9, 0, "close-content"),
					Matcher.of(10, 0, "cm-mark"),
					Matcher.of(-1, 0, "download",
						Matcher.of(11, 0, "install_page_in"),
						Matcher.of(12, 0, "install_page_out")),
					Matcher.of(13, 0, "event"),
					Matcher.of(14, 0, "expose"),
					Matcher.of(15, 0, "expose-content"),
					Matcher.of(16, 0, "expose-mma"),
					Matcher.of(17, 0, "expose_strict"),
					Matcher.of(18, 0, "expose_strict_cancel"),
					Matcher.of(-1, 0, "feed",
						Matcher.of(19, 0, "cancel_dislike"),
						Matcher.of(20, 0, "danmaku_play"),
						Matcher.of(21, 0, "danmaku_stop"),
						Matcher.of(22, 0, "get_danmaku"),
						Matcher.of(23, 0, "get_type"),
						Matcher.of(24, 0, "video_play"),
						Matcher.of(25, 0, "video_stop")),
					Matcher.of(26, 0, "feed_interceptor"),
					Matcher.of(27, 0, "get_button_show"),
					Matcher.of(28, 0, "info"),
					Matcher.of(29, 0, "is_auto_play_card"),
					Matcher.of(30, 0, "player_adapter"),
					Matcher.of(31, 0, "player_fragment"),
					Matcher.of(-1, 0, "relate_card",
						Matcher.of(32, 0, "get_type")),
					Matcher.of(33, 0, "retry_on_start_up"),
					Matcher.of(-1, 0, "splash",
						Matcher.of(34, 0, "callback")),
					Matcher.of(35, 0, "splash-intent"),
					Matcher.of(36, 0, "splash_skip"),
					Matcher.of(37, 0, "splash_ui_event"),
					Matcher.of(38, 0, "unbind-download"),
					Matcher.of(-1, 0, "upper_card",
						Matcher.of(39, 0, "get_type")),
					Matcher.of(40, 0, "uri-preload")),
				Matcher.of(-1, 0, "blank",
					Matcher.of(-1, 0, "ad",
						Matcher.of(-1, 0, "feed",
							Matcher.of(41, 0, "ad_section")),
						Matcher.of(-1, 0, "video_detail",
							Matcher.of(42, 0, "relate_section"),
							Matcher.of(43, 0, "upper_section")))));
		}
	}

}
