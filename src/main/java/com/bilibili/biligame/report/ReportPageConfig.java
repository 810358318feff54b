/*
 * Keeps two lazily built static lookup tables for reporting. The first maps a screen key to the
 * PageInfo that describes that page. A key is a class name, a class name with a digit appended, or
 * a plain string tag. The second maps a class name to a table of named track ids, and getTrackId
 * reads it. pageInfos is public and stays null until initPageInfos has run, so callers must call
 * that first. Track ids build themselves on the first getTrackId call.
 */
package com.bilibili.biligame.report;

import app.player.HotCommentListFragment;
import app.player.TopicListFragment;
import app.player.StartTestFragment;
import app.player.FeaturedFragment;
import app.player.NewGameFragment;
import app.player.UpCommentFragment;
import app.player.MineBookedGameFragment;
import app.player.CollectionGameFragment;
import app.player.HotGameFragment;
import app.player.NewGameFragment2;
import app.player.OperatorGameFragment;
import app.player.MinePlayGameFragment;
import app.player.MinePurchasedGameFragment;
import app.player.SearchResultFragment5;
import app.player.GameTagListFragment;
import app.player.UpPlayingGameFragment;
import app.player.RankTabFragment;
import app.player.RankFragment;
import app.player.SubRankFragment;
import app.player.StrategySubscribeFragment;

import com.bilibili.biligame.ui.attention.GameDynamicActivity;
import com.bilibili.biligame.ui.attention.GameSelectActivity;
import com.bilibili.biligame.ui.attention.AttentionFragment2;
import com.bilibili.biligame.ui.attention.AttentionFragment;
import com.bilibili.biligame.ui.discover.GiftListActivity;
import com.bilibili.biligame.ui.discover.DiscoverFragment;
import com.bilibili.biligame.ui.discover.DiscoverGiftFragment;
import com.bilibili.biligame.ui.discover.DiscoverCategoryFragment;
import com.bilibili.biligame.ui.discover.UpPlayerFragment;
import com.bilibili.biligame.ui.featured.notice.MessageNoticeActivity;
import com.bilibili.biligame.ui.featured.notice.SystemNoticeFragment;
import com.bilibili.biligame.ui.featured.notice.CommentMessageFragment;
import com.bilibili.biligame.ui.featured.notice.NoticeMessageFragment;
import com.bilibili.biligame.ui.gamedetail.GameDetailActivity;
import com.bilibili.biligame.ui.mine.GameDownloadManagerActivity;
import com.bilibili.biligame.ui.mine.GameUpdateActivity;
import com.bilibili.biligame.ui.mine.MineCommentFragment;
import com.bilibili.biligame.ui.mine.MineFavoriteFragment;
import com.bilibili.biligame.ui.mine.MineFragment2;
import com.bilibili.biligame.ui.mine.GiftListFragment;
import com.bilibili.biligame.ui.mine.MineSettingFragment;
import com.bilibili.biligame.ui.mine.NotifySettingFragment;
import com.bilibili.biligame.ui.mine.MineFollowFragment;
import com.bilibili.biligame.ui.mine.FollowGameFragment;
import com.bilibili.biligame.ui.search.GameSearchActivity;
import com.bilibili.biligame.ui.strategy.category.StrategyCategoryActivity;

import java.util.HashMap;
import java.util.Map;

public class ReportPageConfig {
	/**
	 * Null until initPageInfos runs. After that it holds every entry put in that method's
	 * initializer block, keyed as described there.
	 */
	public static HashMap<String, PageInfo> pageInfos;
	/**
	 * Two-level table: the outer key is a class name and the inner map goes from a track name such
	 * as "track-dl" to its id string. It is only read through getTrackId.
	 */
	private static HashMap<String, Map<String, String>> trackIds;

	/**
	 * Builds the page table once. Later calls see a non-null field and return without rebuilding,
	 * so entries added to pageInfos by other code survive repeated calls.
	 */
	public static void initPageInfos() {
		if (pageInfos == null) {
			// The nested braces are an instance initializer of an anonymous HashMap subclass. Its
			// put calls run while the map is constructed, before it is assigned to the field.
			pageInfos = new HashMap<String, PageInfo>() {
				{
					// Each value is a PageInfo of version id, URL template and page name. The
					// version's second number is different for most pages.
					put(DiscoverCategoryFragment.class.getName(), new PageInfo("555.25.0.0", "https://app.games.example/category_list", "category_list"));
					put(DiscoverFragment.class.getName(), new PageInfo("555.1.0.0", "https://app.games.example/discover", "discover"));
					// A template ending in "=" leaves its value empty so PageInfo.buildUrl can
					// fill it. That method needs exactly one query value per "&"-separated
					// segment, which means one value here.
					put(DiscoverGiftFragment.class.getName(), new PageInfo("555.36.0.0", "https://app.games.example/gift_list?id=", "gift_list"));
					put(GiftListActivity.class.getName(), new PageInfo("555.26.0.0", "https://app.games.example/gift_centre", "gift_centre"));
					put(FeaturedFragment.class.getName(), new PageInfo("555.0.0.0", "https://app.games.example", "home"));

					put(StrategySubscribeFragment.class.getName(), new PageInfo("555.2.0.0", "https://app.games.example/news", "news"));
					put(MineFragment2.class.getName(), new PageInfo("555.3.0.0", "https://app.games.example/user", "user"));
					put(GameSearchActivity.class.getName(), new PageInfo("555.6.0.0", "https://app.games.example/search", "search"));

					put(RankFragment.class.getName(), new PageInfo("555.21.0.0", "https://app.games.example/rank_list", "rank_list"));
					// Both rank classes share the same version, URL and page name, so either
					// screen reports as the same page.
					put(RankTabFragment.class.getName(), new PageInfo("555.21.0.0", "https://app.games.example/rank_list", "rank_list"));

					put(MessageNoticeActivity.class.getName(), new PageInfo("555.5.0.0", "https://app.games.example/user_msg?notice=0", "user_msg"));
					put(StrategyCategoryActivity.class.getName(), new PageInfo("555.9.0.0", "https://app.games.example/search_strategy_list", "search_strategy_list"));

					put(MinePlayGameFragment.class.getName(), new PageInfo("555.15.0.0", "https://app.games.example/user_play", "user_play"));
					put(MinePurchasedGameFragment.class.getName(), new PageInfo("555.16.0.0", "https://app.games.example/user_purchase", "user_purchase"));
					put(MineBookedGameFragment.class.getName(), new PageInfo("555.17.0.0", "https://app.games.example/user_booking", "user_booking"));
					put(MineCommentFragment.class.getName(), new PageInfo("555.18.0.0", "https://app.games.example/user_comment", "user_comment"));
					put(MineSettingFragment.class.getName(), new PageInfo("555.20.0.0", "https://app.games.example/user_config", "user_config"));
					put(NotifySettingFragment.class.getName(), new PageInfo("555.40.0.0", "https://app.games.example/user_notice", "user_notice"));
					put(GameUpdateActivity.class.getName(), new PageInfo("555.30.0.0", "https://app.games.example/game_update", "game_update"));
					put(GameDownloadManagerActivity.class.getName(), new PageInfo("555.29.0.0", "https://app.games.example/user_dl", "user_dl"));

					put(NewGameFragment2.class.getName(), new PageInfo("555.23.0.0", "https://app.games.example/new_games", "new_games"));
					put(HotCommentListFragment.class.getName(), new PageInfo("555.57.0.0", "https://app.games.example/hot_comment_list", "hot_comment_list"));
					put(MineFavoriteFragment.class.getName(), new PageInfo("555.42.0.0", "https://app.games.example/user_collect", "user_collect"));
					// Two empty parameters split into two segments, so setQueryParams must get a
					// two-element array, id first and then name, or buildUrl returns "".
					put(GameTagListFragment.class.getName(), new PageInfo("555.34.0.0", "https://app.games.example/tag?id=&name=", "tag"));
					put(GiftListFragment.class.getName(), new PageInfo("555.19.0.0", "https://app.games.example/user_gift", "user_gift"));

					put(HotGameFragment.class.getName(), new PageInfo("555.7.0.0", "https://app.games.example/collection_hot", "collection_hot"));
					put(StartTestFragment.class.getName(), new PageInfo("555.106.0.0", "https://app.games.example/test_soon_list", "test_soon_list"));
					put(NewGameFragment2.class.getName(), new PageInfo("555.23.0.0", "https://app.games.example/new_games", "new_games"));

					//专题系列
					put(CollectionGameFragment.class.getName(), new PageInfo("555.8.0.0", "https://app.games.example/collection_detail?id=&name=", "collection_detail"));
					put(TopicListFragment.class.getName(), new PageInfo("", "https://app.games.example/topic_list", "topic_list"));

					put(SearchResultFragment5.class.getName(), new PageInfo("555.31.0.0", "https://app.games.example/more_search_game?keywords=", "more_search_game"));

					// Keys of class name plus a digit let one fragment class report as several
					// pages. A lookup must append the same digit, and "0" and "1" here pick the
					// attention and fans lists.
					put(MineFollowFragment.class.getName() + "0", new PageInfo("555.12.0.0", "https://app.games.example/user_attention?vmid=", "user_attention"));
					put(MineFollowFragment.class.getName() + "1", new PageInfo("555.13.0.0", "https://app.games.example/user_fans?vmid=", "user_fans"));

					put(GameDetailActivity.class.getName(), new PageInfo("555.4.0.0", "https://app.games.example/detail?id=", "detail"));

					put(AttentionFragment2.class.getName(), new PageInfo("555.111.0.0", "https://app.games.example/video_list?id=&type=", "video_list"));
					put(FollowGameFragment.class.getName(), new PageInfo("555.100.0.0", "https://app.games.example/attention_game_list", "attention_game_list"));
					put(UpPlayerFragment.class.getName(), new PageInfo("555.114.0.0", "https://app.games.example/player_recommend_list", "player_recommend_list"));
					put(UpPlayingGameFragment.class.getName(), new PageInfo("555.112.0.0", "https://app.games.example/up_playing_game_list", "up_playing_game_list"));
					put(UpCommentFragment.class.getName(), new PageInfo("555.113.0.0", "https://app.games.example/up_game_comment_list?id=", "up_game_comment_list"));
					// Needs two query values in order, the game id and then the operator id.
					put(OperatorGameFragment.class.getName(), new PageInfo("555.115.0.0", "https://app.games.example/operator_game_list?gameId=&operatorId=", "operator_game_list"));

					put(NewGameFragment.class.getName(), new PageInfo("555.81.0.0", "https://app.games.example/home_ng", "home_ng"));
					put(AttentionFragment.class.getName(), new PageInfo("555.82.0.0", "https://app.games.example/home_strategy", "home_strategy"));
					// Four rank sub-pages come from one class. The suffixes 0 to 3 give each its
					// own version and page name.
					put(SubRankFragment.class.getName() + "0", new PageInfo("555.83.0.0", "https://app.games.example/rank_sellwell", "rank_sellwell"));
					put(SubRankFragment.class.getName() + "1", new PageInfo("555.84.0.0", "https://app.games.example/rank_expectation", "rank_expectation"));
					put(SubRankFragment.class.getName() + "2", new PageInfo("555.85.0.0", "https://app.games.example/rank_approval", "rank_approval"));
					put(SubRankFragment.class.getName() + "3", new PageInfo("555.86.0.0", "https://app.games.example/rank_platform", "rank_platform"));


					// Suffix 0 is the reply list and suffix 1 the thumb-up list, both from one
					// fragment class.
					put(CommentMessageFragment.class.getName() + "0", new PageInfo("555.92.0.0", "https://app.games.example/user_msg_reply", "user_msg_reply"));
					put(CommentMessageFragment.class.getName() + "1", new PageInfo("555.93.0.0", "https://app.games.example/user_msg_thumbup", "user_msg_thumbup"));

					put(NoticeMessageFragment.class.getName(), new PageInfo("555.94.0.0", "https://app.games.example/user_msg_notice", "user_msg_notice"));
					put(SystemNoticeFragment.class.getName(), new PageInfo("555.95.0.0", "https://app.games.example/user_msg_systemInformation", "user_msg_systemInformation"));
					put(GameDynamicActivity.class.getName(), new PageInfo("555.96.0.0", "https://app.games.example/dynamics_detail?title=&id=", "dynamics_detail"));

					put(GameSelectActivity.class.getName(), new PageInfo("555.116.0.0", "https://app.games.example/chose_games", "chose_games"));

					// Tag keys that are not class names, so a caller looks them up by literal
					// string. The digit after "detailTag" selects one of the six game-detail
					// sub-pages.
					put("detailTag0", new PageInfo("555.87.0.0", "https://app.games.example/game_detail?id=", "game_detail"));
					put("detailTag1", new PageInfo("555.88.0.0", "https://app.games.example/game_comment?id=", "game_comment"));
					put("detailTag2", new PageInfo("555.89.0.0", "https://app.games.example/game_strategy?id=", "game_strategy"));
					put("detailTag3", new PageInfo("555.90.0.0", "https://app.games.example/game_about?id=", "game_about"));
					put("detailTag4", new PageInfo("555.91.0.0", "https://app.games.example/game_topic?id=", "game_topic"));
					put("detailTag5", new PageInfo("555.117.0.0", "https://app.games.example/game_forum?id=", "game_forum"));

					// Shares the page name "detail" with GameDetailActivity but has its own
					// version id and URL.
					put("gameDetailShare", new PageInfo("555.24.0.0", "https://app.games.example/page/detail_share.html?id=", "detail"));
					// Two empty values, so buildUrl needs an article id followed by a strategy id.
					put("strategyDetail", new PageInfo("555.10.0.0", "https://app.games.example/strategy_detail?articleId=&strategyId=", "strategy_detail"));
					put("gameStrategy", new PageInfo("555.11.0.0", "https://app.games.example/strategy_list?strategyId=", "strategy_list"));
					put("userCenter", new PageInfo("555.14.0.0", "https://app.games.example/user_center?vmid=", "user_center"));
					put("commentAdd", new PageInfo("555.32.0.0", "https://app.games.example/comment_add?id=", "comment_add"));
					put("commentDetail", new PageInfo("555.33.0.0", "https://app.games.example/comment_detail?id=&no=", "comment_detail"));
					put("feedback", new PageInfo("555.41.0.0", "https://app.games.example/user_feedback", "user_feedback"));
					put("topicDetail", new PageInfo("555.27.0.0", "https://app.games.example/page/topic.html?id=", "topic"));
					put("userService", new PageInfo("555.35.0.0", "https://app.games.example/page/user_service", "user_service"));
					put("officeDetail", new PageInfo("555.58.0.0", "https://app.games.example/page/office_detail", "office_detail"));

					// Two segments, so buildUrl needs an id then a title.
					put("strategyRecommendList", new PageInfo("555.79.0.0", "https://app.games.example/strategy_recommend_list?id=&title=", "strategy_recommend_list"));
					put("newsList", new PageInfo("", "https://app.games.example/news_list?id=", "news_list"));

					put("newsDetail", new PageInfo("555.110.0.0", "https://app.games.example/news_detail?id=", "news_detail"));

					put("activityCalendar", new PageInfo("555.107.0.0", "https://app.games.example/activity_calendar?id=", "activity_calendar"));
					put("shortcut", new PageInfo("555.99.0.0", "https://app.games.example/desktop_shortcut", "desktop_shortcut"));

					// buildUrl takes the game id first and the game name second.
					put("hotVideoList", new PageInfo("555.118.0.0", "https://app.games.example/game_video_list?gameId=&gameName=", "game_video_list"));

				}
			};
		}
	}

	/**
	 * Builds the track-id table once. getTrackId calls it on a null field, so no caller has to run
	 * it first.
	 */
	private static void initTrackIds() {
		if (trackIds == null) {
			// Uses the same anonymous-subclass initializer pattern as the page table. Each inner
			// map's constructor argument is its initial capacity, and it equals the number of
			// entries put into it.
			trackIds = new HashMap<String, Map<String, String>>() {
				{
					// Track names are shared across classes, while ids are unique to each class.
					// The same name, such as "track-game", maps to a different id for each screen.
					put(MineBookedGameFragment.class.getName(), new HashMap<String, String>(4) {
						{
							put("track-game", "1310101");
							put("track-booking", "1310102");
							put("track-purchase", "1310104");
							put("track-update", "1310106");
						}
					});

					put(MinePlayGameFragment.class.getName(), new HashMap<String, String>(5) {
						{
							put("track-game", "1380101");
							put("track-dl", "1380102");
							put("track-booking", "1380103");
							put("track-update", "1380104");
							put("track-small-play", "1380105");
						}
					});

					// This class has no "track-update" or "track-small-play" entry, so those names
					// resolve to "".
					put(NewGameFragment2.class.getName(), new HashMap<String, String>(3) {
						{
							put("track-booking", "1240101");
							put("track-dl", "1240201");
							put("track-game", "1240401");
						}
					});

					put(HotGameFragment.class.getName(), new HashMap<String, String>(5) {
						{
							put("track-game", "1400101");
							put("track-dl", "1400102");
							put("track-purchase", "1400103");
							put("track-update", "1400104");
							put("track-small-play", "1400106");
						}
					});

					put(GameTagListFragment.class.getName(), new HashMap<String, String>(2) {
						{
							put("track-game", "1250101");
							put("track-dl", "1250103");
						}
					});

					put(CollectionGameFragment.class.getName(), new HashMap<String, String>(4) {
						{
							put("track-dl", "1220101");
							put("track-booking", "1220102");
							put("track-game", "1220104");
							put("track-small-play", "1220107");
						}
					});

					// Only this class defines "track-share".
					put(StartTestFragment.class.getName(), new HashMap<String, String>(3) {
						{
							put("track-booking", "1230101");
							put("track-game", "1230102");
							put("track-share", "1230103");
						}
					});
				}
			};
		}
	}

	/**
	 * Looks up the class's inner map first and then the track name. For example,
	 * (HotGameFragment's name, "track-dl") gives "1400102". A class or track name missing at
	 * either level gives "".
	 */
	public static String getTrackId(String className, String trackName) {
		// Lazily builds the table on first use so callers never see a null table.
		if (trackIds == null) {
			initTrackIds();
		}

		if (trackIds != null) {
			// HashMap.get returns null for an unknown class name. That includes class names that
			// exist in pageInfos but have no track entries.
			Map<String, String> trackMap = trackIds.get(className);
			if (trackMap != null) {
				String trackId = trackMap.get(trackName);
				if (trackId != null) {
					return trackId;
				}
			}
		}

		// Callers get "" rather than null for every miss.
		return "";
	}

}
