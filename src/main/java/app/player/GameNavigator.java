/*
 * Picks, for each game center entry point, a native screen or a web page, and starts it.
 * resolveUriIntent turns a deep-link Uri into an Intent. It refreshes the config flags it reads
 * first, and falls back to a web intent when no native target applies or any step throws. Most
 * open* methods share one pattern: read a per-page switch, take the shared ReportHelper or its
 * copy(), call setPage, then start the native Activity or Fragment or build a relative web Uri
 * with the common query parameters. Videos, lives, payment and raw links go to the router's
 * uri-resolver action, with the Uri placed in a Bundle.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameMainGame;
import com.bilibili.biligame.api.BiligameSimpleGame;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.helper.GameHelper;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.GameCenterHomeActivity;
import com.bilibili.biligame.ui.attention.AttentionFragment2;
import com.bilibili.biligame.ui.attention.GameDynamicActivity;
import com.bilibili.biligame.ui.attention.GameSelectActivity;
import com.bilibili.biligame.ui.attention.IndexHolder;
import com.bilibili.biligame.ui.discover.DiscoverCategoryFragment;
import com.bilibili.biligame.ui.discover.DiscoverGiftFragment;
import com.bilibili.biligame.ui.discover.GiftListActivity;
import com.bilibili.biligame.ui.discover.UpPlayerFragment;
import com.bilibili.biligame.ui.featured.notice.CommentMessageFragment;
import com.bilibili.biligame.ui.featured.notice.MessageNoticeActivity;
import com.bilibili.biligame.ui.featured.notice.SystemNoticeFragment;
import com.bilibili.biligame.ui.gamedetail.GameDetailActivity;
import com.bilibili.biligame.ui.mine.FollowGameFragment;
import com.bilibili.biligame.ui.mine.GameDownloadManagerActivity;
import com.bilibili.biligame.ui.mine.GameUpdateActivity;
import com.bilibili.biligame.ui.mine.GiftListFragment;
import com.bilibili.biligame.ui.mine.MineCommentFragment;
import com.bilibili.biligame.ui.mine.MineFavoriteFragment;
import com.bilibili.biligame.ui.mine.MineFollowFragment;
import com.bilibili.biligame.ui.mine.MineSettingFragment;
import com.bilibili.biligame.ui.mine.NotifySettingFragment;
import com.bilibili.biligame.ui.search.GameSearchActivity;
import com.bilibili.biligame.ui.strategy.category.StrategyCategoryActivity;
import com.bilibili.biligame.web2.GameWebIntents;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import tv.danmaku.android.log.BLog;

/**
 * Holds only static methods and no state of its own. Any shared state lives in GameConfigHelper,
 * GameSwitchManager and the ReportHelper instance.
 */
public class GameNavigator {

    /**
     * Returns null when context is null, and also for a "/wiki" path without a non-empty url
     * parameter, because that branch never reaches the fallback. Every other path gets an intent:
     * the home screen for an empty or root path, the native detail page for "/detail" when
     * allowed, or otherwise a web or router intent. Any Throwable raised on the way is caught, and
     * a web intent built from the uri is returned in its place.
     */
    public static Intent resolveUriIntent(Context context, Uri uri) {
        Intent intent = null;
        if (context != null) {
            // Starts as an empty string so the catch block has a value to pass when the failure
            // comes before the query parameter is read.
            String sourceFrom = "";
            try {
                String path = uri.getEncodedPath();
                // Wiki links skip the config refresh completely. They go straight to a web intent
                // for the url parameter.
                if (TextUtils.equals("/wiki", path)) {
                    String url = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(url)) {
                        intent = createWikiIntent(context, url);
                    }
                } else {
                    // The refresh calls below must run before the three flags are read, so that
                    // the flags reflect the current switches and game config rather than whatever
                    // was cached earlier.
                    sourceFrom = uri.getQueryParameter("sourceFrom");
                    GameConfigHelper.updateSwitches(context);
                    GameConfigHelper.refreshGameConfig(context);
                    GameSwitchManager.getInstance().refresh();
                    boolean supportNative = GameConfigHelper.isNativeEnabled(context);
                    boolean supportMainWeb = GameConfigHelper.isMainWebEnabled(context);
                    boolean isAndroidIChannel = GameConfigHelper.isAndroidIChannel();
                    if (TextUtils.isEmpty(path) || ("/".equalsIgnoreCase(path) && !isAndroidIChannel)) {
                        if (supportNative) {
                            Bundle bundle = new Bundle();
                            bundle.putString("sourceFrom", sourceFrom);
                            // Inside the recovery window the home page opens as a web page even
                            // though native is supported. Time events are then not reported.
                            if (GameConfigHelper.isInRecoveryWindow(context)) {
                                intent = GameWebIntents.createIntentWithSource(context, uri, sourceFrom, false);
                            } else {
                                GameConfigHelper.reportTimeEvents(context);
                                intent = createHomeIntent(context, bundle);
                            }
                        } else {
                            // Home page without native support. The i-channel gets a plain URL
                            // intent marked isH5. Otherwise the main-web switch decides between
                            // the router's web-center action and a web intent built from the
                            // incoming uri.
                            if (isAndroidIChannel) {
                                intent = GameWebIntents.createUrlIntent(context, sourceFrom, false);
                                intent.putExtra("isH5", true);
                            } else if (supportMainWeb) {
                                Bundle bundle = new Bundle();
                                bundle.putString("uri", uri.toString());
                                // The router returns an Object, which is cast to Intent. The full
                                // incoming uri travels in the "uri" extra.
                                intent = (Intent) Router.getGlobal()
                                        .withContext(context)
                                        .withExtras(bundle)
                                        .open("action://biligame/app/web-center/");
                            } else {
                                intent = GameWebIntents.createIntentWithSource(context, uri, sourceFrom, false);
                                intent.putExtra("isH5", true);
                            }
                        }

                    } else if ("/detail".equalsIgnoreCase(path)) {
                        // shouldOpenNative decides from the config and the uri. When it declines,
                        // intent stays null and the fallback below builds a web page for the same
                        // uri.
                        if (GameConfigHelper.shouldOpenNative(context, uri)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("sourceFrom", sourceFrom);
                            bundle.putString("sourceType", uri.getQueryParameter("sourceType"));
                            bundle.putString("source", uri.getQueryParameter("source"));
                            // The "id" query parameter is parsed to an int game id. The three
                            // source values are copied into the bundle, which becomes the
                            // "sourceBundle" extra of the detail intent.
                            intent = createGameDetailIntent(context, ParamParser2.parseInt(uri.getQueryParameter("id")), bundle, uri);
                        }
                    }
                    // Reached for unknown paths, for a declined "/detail", and for any home branch
                    // that left intent null. The fallback follows the same channel and main-web
                    // order as the home branch, but passes true as the last argument of the web
                    // intent factories.
                    if (intent == null) {
                        if (supportNative) {
                            // Uri is immutable, so the rebuilt copy replaces the local variable.
                            // The later branches, and the catch block if a later step throws, see
                            // the uri with fromNative=1 added.
                            uri = uri.buildUpon()
                                    .appendQueryParameter("fromNative", "1")
                                    .build();
                        }
                        // The i-channel fallback does not use the uri at all. It opens the channel
                        // URL with sourceFrom only.
                        if (isAndroidIChannel) {
                            intent = GameWebIntents.createUrlIntent(context, sourceFrom, true);
                            intent.putExtra("isH5", true);
                        } else if (supportMainWeb){
                            Bundle bundle = new Bundle();
                            bundle.putString("uri", uri.toString());
                            intent = (Intent) Router.getGlobal().withContext(context)
                                    .withExtras(bundle).open("action://biligame/app/web-center/");
                        } else {
                            intent = GameWebIntents.createIntentWithSource(context, uri, sourceFrom, true);
                        }
                    }
                }
            } catch (Throwable e) {
                // Also catches errors thrown while reading config. sourceFrom may still be the
                // empty string here if the failure came before it was read.
                intent = GameWebIntents.createIntentWithSource(context, uri, sourceFrom, true);
            }
        }
        return intent;
    }

    /**
     * 创建游戏详情页的Intent
     *
     * @param gameBaseId 游戏id
     * @return 游戏详情页intent
     */
    public static Intent createDetailIntent(Context context, int gameBaseId) {
        // Stays null when context is null or when an exception is logged, so callers must handle a
        // null result.
        Intent intent = null;
        if (context != null) {
            try {
                // The remote values are saved into GameConfigHelper before refreshGameConfig, so
                // the native and main-web checks below read the latest remote switches.
                // enable_not_login_native defaults to true when the key is absent.
                String configVersion = RemoteConfig.getInstance().getString("gamecenter_config_version", "");
                Boolean enableNotLoginNativeObj = RemoteConfig.getInstance().getBoolean("enable_not_login_native", true);
                GameConfigHelper.saveNativeConfig(context, RemoteConfig.getInstance().getString("native_switch", ""), configVersion, enableNotLoginNativeObj);
                GameConfigHelper.saveMainWebConfig(context, RemoteConfig.getInstance().getString("webview_switch", ""), configVersion);
                GameConfigHelper.refreshGameConfig(context);
                if (GameConfigHelper.isGameDetailNativeEnabled(context)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sourceFrom", "");
                    bundle.putString("sourceType", "");
                    // Passing a null uri means no tab or autoShare extras are added. The source
                    // values are set to empty strings.
                    Intent tempIntent = createGameDetailIntent(context, gameBaseId, bundle, null);
                    if (tempIntent != null) {
                        return tempIntent;
                    }
                }
                // Reached when native detail is disabled, or when the native intent came back
                // null. The web factory receives the current native and main-web flags.
                intent = GameWebIntents.createDetailIntent(context, gameBaseId, "",
                        GameConfigHelper.isNativeEnabled(context), GameConfigHelper.isMainWebEnabled(context));
            } catch (Exception e) {
                ErrorLogger.logError("createDetailIntent", e);

            }
        }
        return intent;
    }

    /**
     * A null bundle is replaced by an empty one, so "sourceBundle" is always present for
     * GameCenterHomeActivity. rank_switch is read once, when the intent is built.
     */
    public static Intent createHomeIntent(Context context, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle == null) {
            bundle = new Bundle();
        }
        intent.putExtra("rank_switch", GameConfigHelper.isRankSwitchOn(context));
        intent.putExtra("sourceBundle", bundle);
        intent.setClass(context, GameCenterHomeActivity.class);
        return intent;
    }

    public static Intent createGameDetailIntent(Context context, int gameBaseId, Bundle bundle, Uri uri) {
        // The page is recorded on the shared ReportHelper before the Activity starts, with true as
        // the third argument, the same value the native path of openGameDetailWithOptions passes.
        ReportHelper.getInstance(context).setPage("detailTag0", new String[]{String.valueOf(gameBaseId)}, true);
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtra("sourceBundle", bundle);
        }
        // The caller's bundle is attached only when non-null. The game id extra is always set,
        // even when gameBaseId is 0 from a failed parse.
        intent.setClass(context, GameDetailActivity.class);
        intent.putExtra("key_game_base_id", gameBaseId);
        if (uri!= null) {
            // An unparsable tab becomes -1 through parseIntOrDefault. For example, tab=2 gives the
            // extra 2 and tab=abc gives -1. A missing or empty tab adds no extra at all.
            String tab = uri.getQueryParameter("tab");
            if (!TextUtils.isEmpty(tab)) {
                intent.putExtra("tab", ParamParser2.parseIntOrDefault(tab, -1));
            }
            String autoShare = uri.getQueryParameter("autoShare");
            // key_show_share is true only when autoShare parses to exactly 1. autoShare=1 gives
            // true, while autoShare=2 or any other text gives false.
            if (!TextUtils.isEmpty(autoShare)) {
                intent.putExtra("key_show_share", ParamParser2.parseInt(autoShare) == 1);
            }
        }
        return intent;
    }

    public static void openGameCenter(Context context) {
        // Produces a Uri with no path, so resolveUriIntent treats it as the home page and still
        // applies the native, recovery and channel rules.
        Uri uri = new Uri.Builder()
                .scheme("bilibili")
                .authority("game_center")
                .appendQueryParameter("sourceFrom", GameConfigHelper.defaultText)
                .build();
        Intent intent = resolveUriIntent(context, uri);
        // When no Activity can be found behind the context, FLAG_ACTIVITY_NEW_TASK is added,
        // because Android requires it for starting an Activity from a non-Activity context.
        if (ThemeUtils.findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openGameCenterWeb(@NonNull Context context) {
        // Writes the boot-relative time into a static field on GameConfigHelper before opening.
        // elapsedRealtime keeps counting through sleep and does not change with the wall clock.
        GameConfigHelper.lastRecoveryTime = SystemClock.elapsedRealtime();
        Uri uri = new Uri.Builder()
                .scheme("bilibili")
                .authority("game_center")
                .appendQueryParameter("sourceFrom", GameConfigHelper.defaultText)
                .build();
        // Unlike openGameCenter, this always builds the web intent and never looks at the native
        // switches.
        Intent intent = GameWebIntents.createIntentWithSource(context, uri,
                GameConfigHelper.defaultText, false);
        if (ThemeUtils.findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static Intent createWikiIntent(@NonNull Context context, String url) {
        // Delegates the url unchanged. The false flag is the same one resolveUriIntent uses for
        // wiki links.
        return GameWebIntents.createIntentFromUrl(context, url,
                false);
    }

    public static void openHotGame(Context context, BiligameHotGame game) {
        // A source of 0 means no _biliFrom parameter is ever added to a small-game link.
        openHotGameWithSource(context, game, 0);
    }

    public static void openHotGameWithSource(Context context, BiligameHotGame game, int from) {
        // The checks are tried in order and only the first match acts. Small-game status wins over
        // a protocol link, which wins over a book link, and the detail page is the default.
        if (GameStatusUtils.isFromSourceFour(game)) {
            openSmallGameWithFrom(context, game.gameBaseId, game.smallGameLink, from);
        } else if (GameStatusUtils.isSpecialSourceStatus(game)) {
            openLink(context, game.protocolLink);
        } else if (GameStatusUtils.hasBookLink(game)) {
            openRawUri(context, game.androidBookLink);
        } else {
            openGameDetail(context, game.gameBaseId);
        }
    }

    public static void openSmallGame(Context context, int gameBaseId, String link) {
        openSmallGameWithFrom(context, gameBaseId, link, 0);
    }

    /**
     * Opens a small-game link only for a logged-in user while small games are not banned. It first
     * tags the link with a session id and a source, then reports the play. An empty link opens
     * nothing, and shows a toast only in debug builds.
     */
    public static void openSmallGameWithFrom(Context context, int gameBaseId, String link, int from) {
        if (TextUtils.isEmpty(link)) {
            if (AppDebug.isDebug()) {
                ToastUtils.showShort(context, "smallGameLink is empty");
            }
            return;
        }
        BiliAccount account = BiliAccount.getInstance(context);
        // A logged-out user is sent to login with request code 100. The game is not opened and no
        // play is reported.
        if (!account.isLoggedIn()) {
            openLogin(context, 100);
            return;
        }
        // When banned, the context is handed to releaseContext and nothing is opened or reported.
        if (GameSwitchManager.isSmallGameBanned()) {
            GameSwitchManager.releaseContext(context);
            return;
        }
        try {
            Uri uri = Uri.parse(link);
            if (uri != null) {
                String sessionId = uri.getQueryParameter("_biliSessionId");
                String f = uri.getQueryParameter("_biliFrom");
                if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(f)) {
                    Uri.Builder builder = uri.buildUpon();
                    if (TextUtils.isEmpty(sessionId)) {
                        builder.appendQueryParameter("_biliSessionId", UUID.randomUUID().toString());
                    }
                    if (TextUtils.isEmpty(f) && from > 0) {
                        builder.appendQueryParameter("_biliFrom", String.valueOf(from));
                    }
                    link = builder.build().toString();
                }
            }
        } catch (Throwable e) {
            // If parsing or building fails, the original link is still opened, without the extra
            // parameters.
            ErrorLogger.logError("openSmallGame", e);
        }
        openUri(context, link);
        // The played-game report is sent asynchronously after the link is opened. It does not
        // block opening, and a failed report is ignored.
        ApiServiceFactory.createService(BiligameApiService.class).reportPlayedGame(gameBaseId).enqueue(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResponse((BiligameApiResponse<JSONObject>) data);
            }

            public void handleResponse(BiligameApiResponse<JSONObject> response) {
                if (response.isSuccess()) {
                    // Only a successful response posts an IndexHolder with this game id on the
                    // global event bus.
                    GlobalEventBus.getInstance().post(new IndexHolder(gameBaseId));
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Wiki links are resolved locally through resolveUriIntent. Every other non-empty link goes to
     * the router's uri-resolver.
     */
    public static void openLink(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            if (AppDebug.isDebug()) {
                ToastUtils.showShort(context, "link empty");
            }
            return;
        }
        // A wiki link whose url parameter is empty makes resolveUriIntent return null. Nothing
        // starts in that case.
        if (link.startsWith("bilibili://game_center/wiki")) {
            Intent intent = GameNavigator.resolveUriIntent(context, Uri.parse(link));
            if (intent != null) {
                if (ThemeUtils.findActivity(context) == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            return;
        }
        openUri(context, link);
    }

    public static void openGameDetail(Context context, int gameBaseId) {
        // Requests the native page when its switch allows it, with no auto-share and no tab, since
        // -1 means no tab.
        openGameDetailShare(context, gameBaseId, true, -1);
    }

    public static void openGameDetailTab(Context context, int gameBaseId, int tab) {
        openGameDetailShare(context, gameBaseId, true, tab);
    }

    public static void openGameDetailShare(Context context, int gameBaseId, boolean needNative,
                                           int tab) {
        openGameDetailWithOptions(context, gameBaseId, false, needNative, tab);
    }

    /**
     * When both GameSwitchManager checks are true, the context is passed to releaseContext and no
     * detail page opens. Otherwise the native GameDetailActivity opens if needNative is set and
     * native detail is enabled; failing that, a relative "detail" web page opens with the same
     * options as query parameters.
     */
    public static void openGameDetailWithOptions(Context context, int gameBaseId, boolean autoShare
            , boolean needNative, int tab) {
        if (GameSwitchManager.isGameCenterEnabled() && GameSwitchManager.isDetailPageEnabled()) {
            GameSwitchManager.releaseContext(context);
            return;
        }
        // needNative=false forces the web page even when native detail is enabled.
        boolean enabled = needNative && GameConfigHelper.isGameDetailNativeEnabled(context);
        ReportHelper helper;
        if (enabled) {
            // The native path records the page on the shared ReportHelper. The web path works on
            // the object returned by copy() and passes that object on, so its page key becomes the
            // referrer parameter.
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage("detailTag0", new String[]{String.valueOf(gameBaseId)}, enabled);
        if (enabled) {
            Intent intent = new Intent(context, GameDetailActivity.class);
            intent.putExtra("key_game_base_id", gameBaseId);
            intent.putExtra("key_show_share", autoShare);
            // -1 is the sentinel for "no tab": no tab extra is added and no tab parameter is
            // appended.
            if (tab != -1) {
                intent.putExtra("tab", tab);
            }
            context.startActivity(intent);
            // The ShowTime measurement starts right after startActivity, keyed by the detail
            // Activity's class name.
            ReportHelper.getInstance(context)
                    .beginPerformance("ShowTime", GameDetailActivity.class.getName());
        } else {
            // Example: gameBaseId 42 with autoShare true and tab 2 gives parameters id=42,
            // event=share, tab=2, and then the common parameters from appendCommonParams.
            Uri.Builder builder = Uri.parse("detail?").buildUpon();
            builder.appendQueryParameter("id", String.valueOf(gameBaseId));
            if (autoShare) {
                builder.appendQueryParameter("event", "share");
            }
            if (tab != -1) {
                builder.appendQueryParameter("tab", String.valueOf(tab));
            }
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    public static void openGameDetailAutoShare(Context context, int gameBaseId) {
        openGameDetailWithOptions(context, gameBaseId, true, true, -1);
    }

    public static void openStrategyDetail(Context context, String articleId, String strategyId) {
        // Always opens the web page, since there is no native switch. Both ids go into the page
        // record and into the query.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("strategyDetail", new String[]{articleId, strategyId}, false);
        Uri.Builder builder = Uri.parse("strategy_detail?").buildUpon();
        builder.appendQueryParameter("articleId", articleId);
        builder.appendQueryParameter("strategyId", strategyId);
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openStrategyRecommendList(Context context, String gameBaseId, String position) {
        // The position argument is sent as the "title" parameter, and gameBaseId as "id".
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("strategyRecommendList", new String[]{gameBaseId, position}, false);
        Uri.Builder builder = Uri.parse("strategy_recommend_list?").buildUpon();
        builder.appendQueryParameter("id", gameBaseId);
        builder.appendQueryParameter("title", position);
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    /**
     * A non-empty position opens the system-notice view, and position is passed along as its
     * value. An empty or null position opens the comment-message view, whose page key ends with
     * "0".
     */
    public static void openMessageNotice(Context context, String position) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "message_notification");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        if (!TextUtils.isEmpty(position)) {
            helper.setPage(SystemNoticeFragment.class.getName(), null, enabled);
        } else {
            helper.setPage(CommentMessageFragment.class.getName() + "0", null, enabled);
        }
        if (enabled) {
            Intent intent = new Intent(context, MessageNoticeActivity.class);
            if (!TextUtils.isEmpty(position)) {
                intent.putExtra("key_system_notice", position);
            }
            context.startActivity(intent);
        } else {
            // The web page takes "position" as a view selector: 3 for system notices, with the
            // caller's position sent as "count", and 0 for comment messages.
            Uri.Builder builder = Uri.parse("user_msg").buildUpon();
            builder.appendQueryParameter("notice", "0");
            if (!TextUtils.isEmpty(position)) {
                builder.appendQueryParameter("position", "3");
                builder.appendQueryParameter("count", position);
            } else {
                builder.appendQueryParameter("position", "0");
            }
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native GameSearchActivity when the "search_game" switch is on, otherwise the "search" web
     * page.
     */
    public static void openGameSearch(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "search_game");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(GameSearchActivity.class.getName(), null, enabled);
        if (enabled) {
            context.startActivity(new Intent(context, GameSearchActivity.class));
        } else {
            Uri.Builder builder = Uri.parse("search").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native strategy categories when "strategy_category" is on, otherwise the
     * "search_strategy_list" web page.
     */
    public static void openStrategyCategory(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "strategy_category");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(StrategyCategoryActivity.class.getName(), null, enabled);
        if (enabled) {
            context.startActivity(new Intent(context, StrategyCategoryActivity.class));
        } else {
            Uri.Builder builder = Uri.parse("search_strategy_list").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native download manager when "download_manager" is on, otherwise the "user_dl" web page.
     */
    public static void openDownloadManager(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "download_manager");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(GameDownloadManagerActivity.class.getName(), null, enabled);
        if (enabled) {
            context.startActivity(new Intent(context, GameDownloadManagerActivity.class));
        } else {
            Uri.Builder builder = Uri.parse("user_dl").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * A null or empty list opens nothing. The native page receives the game ids as strings; the
     * web page receives the games as a JSON string in an Intent extra, since it cannot carry a
     * list in its Uri.
     */
    public static void openGameUpdate(Context context,
                                      ArrayList<BiligameSimpleGame> games) {
        if (ListUtils.isListEmpty(games)) {
            return;
        }
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "update_game_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(GameUpdateActivity.class.getName(), null, enabled);
        if (enabled) {
            // Ids are converted to strings because the extra is a string ArrayList. For example,
            // games with ids 7 and 9 give ["7","9"].
            ArrayList<String> ids = new ArrayList<>(games.size());
            for (BiligameSimpleGame game : games) {
                ids.add(String.valueOf(game.gameBaseId));
            }
            Intent intent = new Intent();
            intent.setClass(context, GameUpdateActivity.class);
            intent.putStringArrayListExtra(GameUpdateActivity.EXTRA_GAME_IDS, ids);
            context.startActivity(intent);
        } else {
            // Each game becomes {"game_base_id":…, "android_pkg_name":…, "android_pkg_ver":…} in
            // one JSON array.
            JSONArray array = new JSONArray();
            for (BiligameSimpleGame game : games) {
                JSONObject object = new JSONObject();
                object.put("game_base_id", game.gameBaseId);
                object.put("android_pkg_name", game.androidPkgName);
                object.put("android_pkg_ver", game.androidPkgVer);
                array.add(object);
            }

            Uri.Builder builder = Uri.parse("game_update").buildUpon();
            appendCommonParams(builder, helper);
            // Builds the intent without starting it, so the extra can be attached. A null intent
            // from a failed build is skipped here and ignored by startIntent.
            Intent intent = buildWebIntent(context, builder, helper);
            if (intent != null) {
                intent.putExtra("update_game_list", array.toJSONString());
            }
            startIntent(context, intent);
        }
    }

    public static void openGiftDetail(Context context, String giftId) {
        // setPage is not called, so the referrer in the common parameters is whatever page key the
        // copy already carries.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        Uri.Builder builder = Uri.parse("gift_detail?").buildUpon();
        builder.appendQueryParameter("id", giftId);
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openMoreSearchGames(Context context, String keyword) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "search_more_game_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        // The keyword is the only page argument. The web variant also sends backHistory=true.
        helper.setPage(SearchResultFragment5.class.getName(), new String[]{keyword}, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragmentWithArgs(context, SearchResultFragment5.class,
                    SearchResultFragment5.buildArguments(keyword));
        } else {
            Uri.Builder builder = Uri.parse("more_search_game").buildUpon();
            builder.appendQueryParameter("keywords", keyword);
            builder.appendQueryParameter("backHistory", "true");
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native gift list when "mine_gift_list_new" is on, otherwise the "user_gift" web page.
     */
    public static void openMineGiftList(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "mine_gift_list_new");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(GiftListFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, GiftListFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("user_gift?").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native StartTestFragment when "book_center_list" is on, otherwise the "test_soon_list" web
     * page.
     */
    public static void openBookCenter(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "book_center_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(StartTestFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, StartTestFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("test_soon_list?").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native new-game list when "new_game_list" is on, otherwise the "new_games" web page.
     */
    public static void openNewGameList(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "new_game_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(NewGameFragment2.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, NewGameFragment2.class);
        } else {
            Uri.Builder builder = Uri.parse("new_games?").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * The game id is passed as a string on both paths. The web page names the parameters gameId
     * and operatorId.
     */
    public static void openOperatorGameList(Context context, String id, int gameBaseId) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "operator_game_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(OperatorGameFragment.class.getName(),
                new String[]{id, String.valueOf(gameBaseId)}, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragmentWithArgs(context, OperatorGameFragment.class,
                    OperatorGameFragment.newArguments(id, String.valueOf(gameBaseId)));
        } else {
            Uri.Builder builder = Uri.parse("operator_game_list?").buildUpon();
            builder.appendQueryParameter("gameId", String.valueOf(gameBaseId));
            builder.appendQueryParameter("operatorId", id);
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * The same game id feeds the page record, the fragment arguments and the web "id" parameter.
     */
    public static void openUpGameComments(Context context, int gameBaseId) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "up_game_comment_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(UpCommentFragment.class.getName(), new String[]{String.valueOf(gameBaseId)}, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragmentWithArgs(context, UpCommentFragment.class,
                    UpCommentFragment.newArguments(gameBaseId));
        } else {
            Uri.Builder builder = Uri.parse("up_game_comment_list?").buildUpon();
            builder.appendQueryParameter("id", String.valueOf(gameBaseId));
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * The native list is reachable only when isHome is true and "small_game_list" is on. Calls
     * with isHome=false always open the web page with typeName=discover.
     */
    public static void openSmallGameList(Context context, String sourceFrom, boolean isHome) {
        String typeName;
        if (isHome) {
            typeName = "home";
        } else {
            typeName = "discover";
        }
        boolean enabled = isHome && GameConfigHelper.isPageSwitchOn(context,
                "small_game_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(SmallGameListFragment.class.getName(),
                new String[]{sourceFrom, typeName}, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragmentWithArgs(context, SmallGameListFragment.class,
                    SmallGameListFragment.buildArguments(sourceFrom));
        } else {
            Uri.Builder builder = Uri.parse("small_game_list?").buildUpon();
            builder.appendQueryParameter("name", sourceFrom);
            builder.appendQueryParameter("typeName", typeName);
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    public static void openUserCenter(Context context, long userId) {
        // Converts the numeric id to text and shares the web-only user-center path.
        openUserCenterById(context, String.valueOf(userId));
    }

    public static void openUserCenterById(Context context, String userId) {
        // Always a web page. The user id is sent as the "vmid" parameter.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("userCenter", new String[]{userId}, false);
        Uri.Builder builder = Uri.parse("user_center?").buildUpon();
        builder.appendQueryParameter("vmid", userId);
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openUserAttention(Context context, long userId) {
        // Web only. The page key is MineFollowFragment's class name with the suffix "0".
        // openUserFans uses the same name with "1", so the two pages report distinct keys.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage(MineFollowFragment.class.getName() + "0",
                new String[]{String.valueOf(userId)}, false);
        Uri.Builder builder = Uri.parse("user_attention?").buildUpon();
        builder.appendQueryParameter("vmid", String.valueOf(userId));
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openUserFans(Context context, long userId) {
        // Same as openUserAttention except for the "1" page-key suffix and the "user_fans" path.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage(MineFollowFragment.class.getName() + "1",
                new String[]{String.valueOf(userId)}, false);
        Uri.Builder builder = Uri.parse("user_fans").buildUpon();
        builder.appendQueryParameter("vmid", String.valueOf(userId));
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    /**
     * Native played-games list when "played_game_list" is on, otherwise the "user_play" web page.
     */
    public static void openPlayedGames(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "played_game_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(MinePlayGameFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, MinePlayGameFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("user_play").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native purchased-games list when "purchased_game_list" is on, otherwise the "user_purchase"
     * web page.
     */
    public static void openPurchasedGames(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "purchased_game_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(MinePurchasedGameFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, MinePurchasedGameFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("user_purchase").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native booked-games list when "booked_game_list" is on, otherwise the "user_booking" web
     * page.
     */
    public static void openBookedGames(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "booked_game_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(MineBookedGameFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, MineBookedGameFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("user_booking").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native favorites when "mine_favorite_list" is on, otherwise the "user_collect" web page.
     */
    public static void openFavorites(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "mine_favorite_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(MineFavoriteFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, MineFavoriteFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("user_collect").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native own-comments list when "mine_comment_list" is on, otherwise the "user_comment" web
     * page.
     */
    public static void openMineComments(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "mine_comment_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(MineCommentFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, MineCommentFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("user_comment").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    public static void openGiftWeb(Context context) {
        // Goes through the router's uri-resolver with bili_only set to 1. Nothing is recorded on a
        // ReportHelper.
        Bundle bundle = new Bundle();
        bundle.putString("uri", "https://gift.game.example/h5/");
        bundle.putInt("bili_only", 1);
        Router.getGlobal().withContext(context).withExtras(bundle).getInstance("action://main/uri-resolver/");
    }

    public static void openDesktopShortcut(@NonNull Context context) {
        // Web only. It goes through openWebWithSource so that the shortcut name from GameHelper
        // reaches the web intent factory.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("shortcut", null, false);
        Uri.Builder builder = Uri.parse("desktop_shortcut").buildUpon();
        appendCommonParams(builder, helper);
        openWebWithSource(context, builder, helper, GameHelper.INSTANCE.getShortcutName());
    }

    public static void openDefaultPage(Context context) {
        // Opens the URL that GameConfigHelper returns for this context through the same web
        // factory used for wiki links.
        Intent intent = GameNavigator.createWikiIntent(context,
                GameConfigHelper.getParentGuardUrl(context));
        if (intent != null) {
            startIntent(context, intent);
        }
    }

    public static void openUserService(@NonNull Context context) {
        // Web only, recorded under the "userService" page key.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("userService", null, false);
        Uri.Builder builder = Uri.parse("user_service").buildUpon();
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openOfficeDetail(@NonNull Context context, int gameSource) {
        // Web only. The gameSource int is sent as text in the "gameSource" parameter.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("officeDetail", null, false);
        Uri.Builder builder = Uri.parse("office_detail").buildUpon();
        builder.appendQueryParameter("gameSource", String.valueOf(gameSource));
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openLiveList(@NonNull Context context, String operatorId) {
        // setPage is not called here. String.valueOf on a null operatorId yields the text "null",
        // which is then sent as the id.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        Uri.Builder builder = Uri.parse("live_list").buildUpon();
        builder.appendQueryParameter("id", String.valueOf(operatorId));
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openUrl(Context context, String url) {
        // Same as openUri, with no extra handling.
        openUri(context, url);
    }

    public static void openVideo(Context context, String avId) {
        // Builds a video Uri from avId with a fixed jumpfrom value and sends it to the
        // uri-resolver with bili_only set to 1.
        Bundle bundle = new Bundle();
        bundle.putString("uri", "bilibili://video/" + avId + "?jumpfrom=1296");
        bundle.putInt("bili_only", 1);
        Router.getGlobal().withContext(context).withExtras(bundle).getInstance("action://main/uri-resolver/");
    }

    public static void openRelatedVideo(Context context, String avId, boolean fromH5) {
        Bundle bundle = new Bundle();
        bundle.putString("uri", new StringBuilder().append("bilibili://video/").append(avId)
                .append("?jumpFrom=").append(fromH5 ? 1002 : 1001)
                .append("&from_spmid=")
                .append(fromH5 ? "game.game-detail-relate.0.0" : "game.game-center.0.0").toString());
        bundle.putInt("bili_only", 1);
        Router.getGlobal().withContext(context).withExtras(bundle).getInstance("action://main/uri-resolver/");
    }

    public static void openLive(Context context, String roomId) {
        // Builds a live-room Uri from roomId with a fixed "from" value, sent like openVideo.
        Bundle bundle = new Bundle();
        bundle.putString("uri", "bilibili://live/" + roomId + "?from=27011");
        bundle.putInt("bili_only", 1);
        Router.getGlobal().withContext(context).withExtras(bundle).getInstance("action://main/uri-resolver/");
    }

    public static void openLogin(Context context, int requestCode) {
        // The request code is passed to the router, so the caller can match the login result.
        // openSmallGameWithFrom uses 100.
        Router.getGlobal().withRequestCode(requestCode).withContext(context).getInstance("activity://main/login/");
    }

    /**
     * Appends the five parameters every web page shares. A null builder is ignored, but helper
     * must be non-null. _ts is the current wall-clock time in milliseconds. Most callers add their
     * own parameters first; a few add them after this, which only changes the order in the query.
     */
    private static void appendCommonParams(Uri.Builder builder, ReportHelper helper) {
        if (builder != null) {
            builder.appendQueryParameter("isFirstPage", "1");
            builder.appendQueryParameter("fromNative", "1");
            builder.appendQueryParameter("sourceFrom", helper.getAppId());
            builder.appendQueryParameter("referrer", helper.getPageKey());
            builder.appendQueryParameter("_ts", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Native gift center when "gift_center_list_new" is on, otherwise the "gift_centre" web page.
     */
    public static void openGiftCenter(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "gift_center_list_new");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(GiftListActivity.class.getName(), null, enabled);
        if (enabled) {
            context.startActivity(new Intent(context, GiftListActivity.class));
        } else {
            Uri.Builder builder = Uri.parse("gift_centre").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native tag categories when "tag_category_list" is on, otherwise the "category_list" web
     * page.
     */
    public static void openTagCategories(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "tag_category_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(DiscoverCategoryFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, DiscoverCategoryFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("category_list").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * type goes only to the fragment arguments and to the web query; it is not part of the page
     * record. The common parameters come before id, name and type in the web query.
     */
    public static void openCollectionDetail(Context context, long id, String name, int type) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "collection_game_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(CollectionGameFragment.class.getName(),
                new String[]{String.valueOf(id), name}, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragmentWithArgs(context, CollectionGameFragment.class,
                    CollectionGameFragment.newArguments(id, name, type));
        } else {
            Uri.Builder builder = Uri.parse("collection_detail").buildUpon();
            appendCommonParams(builder, helper);
            builder.appendQueryParameter("id", String.valueOf(id));
            builder.appendQueryParameter("name", name);
            builder.appendQueryParameter("type", String.valueOf(type));
            openWebBuilder(context, builder, helper);
        }
    }

    public static void openGameStrategy(Context context, String strategyId) {
        // Web only. The strategy id goes to both the page record and the query.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("gameStrategy", new String[]{strategyId}, false);
        Uri.Builder builder = Uri.parse("strategy_list").buildUpon();
        builder.appendQueryParameter("strategyId", strategyId);
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openCommentAdd(Context context, String gameBaseId, String commentId) {
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("commentAdd", new String[]{gameBaseId}, false);
        Uri.Builder builder = Uri.parse("comment_add").buildUpon();
        builder.appendQueryParameter("id", gameBaseId);
        // The "no" parameter is added only for a non-empty commentId. Without it the page gets
        // only the game id.
        if (!TextUtils.isEmpty(commentId)) {
            builder.appendQueryParameter("no", commentId);
        }
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openCommentDetail(Context context, String gameBaseId, String commentId,
                                         boolean hotComment) {
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("commentDetail", new String[]{gameBaseId, commentId}, false);
        Uri.Builder builder = Uri.parse("comment_detail").buildUpon();
        builder.appendQueryParameter("id", gameBaseId);
        builder.appendQueryParameter("no", commentId);
        // hotComment=true is added only when the flag is set. False sends no parameter at all,
        // rather than "false".
        if (hotComment) {
            builder.appendQueryParameter("hotComment", "true");
        }
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    /**
     * Native settings when "user_config" is on, otherwise the web page of the same name.
     */
    public static void openUserConfig(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "user_config");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(MineSettingFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, MineSettingFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("user_config").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native notification settings when "user_notice" is on, otherwise the web page of the same
     * name.
     */
    public static void openUserNotice(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "user_notice");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(NotifySettingFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, NotifySettingFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("user_notice").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    public static void openFeedback(Context context) {
        // Web only, recorded under the "feedback" page key with no arguments.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("feedback", null, false);
        Uri.Builder builder = Uri.parse("user_feedback").buildUpon();
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openTopicDetail(Context context, String topicId) {
        // Web only, and like openMoreSearchGames it sends backHistory=true.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("topicDetail", new String[]{topicId}, false);
        Uri.Builder builder = Uri.parse("topic").buildUpon();
        builder.appendQueryParameter("id", topicId);
        builder.appendQueryParameter("backHistory", "true");
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    /**
     * Native topic list when "game_topic_list" is on, otherwise the "topic_list" web page.
     */
    public static void openTopicList(@NonNull Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "game_topic_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(TopicListFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, TopicListFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("topic_list").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native hot-comment list when "hot_comment_list" is on, otherwise the web page of the same
     * name.
     */
    public static void openHotComments(@NonNull Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "hot_comment_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(HotCommentListFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, HotCommentListFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("hot_comment_list").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Takes a Fragment so that the native selection screen returns its result to that Fragment
     * with request code 100. The web page receives no list. The context comes from the fragment,
     * so it must be attached.
     */
    public static void openGameSelect(@NonNull Fragment fragment,
                                      List<BiligameMainGame> list) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(fragment.getContext(),
                "select_game");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(fragment.getContext());
        } else {
            helper = ReportHelper.getInstance(fragment.getContext()).copy();
        }
        helper.setPage(GameSelectActivity.class.getName(), null, enabled);
        if (enabled) {
            Intent intent = new Intent(fragment.getContext(), GameSelectActivity.class);
            // list must be a Serializable implementation such as ArrayList, or this cast throws.
            intent.putExtra("extra_list", (Serializable) list);
            fragment.startActivityForResult(intent, 100);
        } else {
            Uri.Builder builder = Uri.parse("chose_games").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(fragment.getContext(), builder, helper);
        }
    }

    public static void openTagGameList(@NonNull Context context, String tagId, String tagName) {
        // Reads the "tag_game_list" switch and leaves the rest to openTagGames.
        openTagGames(context, tagId, tagName, GameConfigHelper.isPageSwitchOn(context,
                "tag_game_list"));
    }

    /**
     * The caller decides native or web through enabled, so no switch is read here. The web query
     * carries the common parameters before id and name.
     */
    public static void openTagGames(@NonNull Context context, String tagId, String tagName,
                                    boolean enabled) {
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(GameTagListFragment.class.getName(),
                new String[]{tagId, tagName}, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragmentWithArgs(context, GameTagListFragment.class,
                    GameTagListFragment.buildArguments(tagId, tagName));
        } else {
            Uri.Builder builder = Uri.parse("tag").buildUpon();
            appendCommonParams(builder, helper);
            builder.appendQueryParameter("id", tagId);
            builder.appendQueryParameter("name", tagName);
            openWebBuilder(context, builder, helper);
        }
    }

    public static void openGiftList(@NonNull Context context, String gameBaseId) {
        // Requests native, which still depends on the "gift_all_list_new" switch.
        openGiftListOrNative(context, gameBaseId, true);
    }

    public static void openGiftListOrNative(@NonNull Context context, String gameBaseId,
                                            boolean needNative) {
        // needNative=false forces the web page regardless of the switch. The native fragment gets
        // the game id under "gameBaseId" in a plain Bundle.
        boolean enabled = needNative && GameConfigHelper.isPageSwitchOn(context,
                "gift_all_list_new");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(DiscoverGiftFragment.class.getName(), new String[]{gameBaseId}, enabled);
        if (enabled) {
            Bundle bundle = new Bundle();
            bundle.putString("gameBaseId", gameBaseId);
            FragmentContainerActivity.startFragmentWithArgs(context, DiscoverGiftFragment.class, bundle);
        } else {
            Uri.Builder builder = Uri.parse("gift_list").buildUpon();
            appendCommonParams(builder, helper);
            builder.appendQueryParameter("id", gameBaseId);
            openWebBuilder(context, builder, helper);
        }
    }

    public static void openNewsList(@NonNull Context context, String gameBaseId) {
        // Web only, keyed by the game id.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("newsList", new String[]{gameBaseId}, false);
        Uri.Builder builder = Uri.parse("news_list").buildUpon();
        builder.appendQueryParameter("id", gameBaseId);
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openNewsDetail(@NonNull Context context, String newsId) {
        // Web only, keyed by the news id.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("newsDetail", new String[]{newsId}, false);
        Uri.Builder builder = Uri.parse("news_detail").buildUpon();
        builder.appendQueryParameter("id", newsId);
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openActivityCalendar(@NonNull Context context, String activityId) {
        // Web only, keyed by the activity id.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("activityCalendar", new String[]{activityId}, false);
        Uri.Builder builder = Uri.parse("activity_calendar").buildUpon();
        builder.appendQueryParameter("id", activityId);
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    public static void openActivityDetail(@NonNull Context context, String activityId) {
        // Web only, keyed by the activity id. It differs from openActivityCalendar only in the
        // page key and path.
        ReportHelper helper = ReportHelper.getInstance(context).copy();
        helper.setPage("activityDetail", new String[]{activityId}, false);
        Uri.Builder builder = Uri.parse("activity_detail").buildUpon();
        builder.appendQueryParameter("id", activityId);
        appendCommonParams(builder, helper);
        openWebBuilder(context, builder, helper);
    }

    /**
     * Native AttentionFragment2 when "video_group_list" is on, otherwise the "video_list" web
     * page. id and type are sent as text on both paths.
     */
    public static void openVideoList(Context context, int id, int type) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "video_group_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(AttentionFragment2.class.getName(),
                new String[]{String.valueOf(id), String.valueOf(type)}, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragmentWithArgs(context, AttentionFragment2.class,
                    AttentionFragment2.newArguments(id, type));
        } else {
            Uri.Builder builder = Uri.parse("video_list").buildUpon();
            builder.appendQueryParameter("id", String.valueOf(id));
            builder.appendQueryParameter("type", String.valueOf(type));
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    public static void openPayment(Context context, int gameBaseId, double payAmount,
                                   double originalPrice, int discount, int payRouteId) {
        // Unlike the relative web pages, this is an absolute URL opened through the uri-resolver
        // with bili_only set to 1, and the common parameters are not added.
        Uri.Builder builder = Uri.parse("https://app.game.example/page/payment.html").buildUpon();
        builder.appendQueryParameter("game_base_id", String.valueOf(gameBaseId));
        // Doubles are formatted with String.valueOf, so 6 becomes "6.0" and 0.5 becomes "0.5".
        builder.appendQueryParameter("pay_amount", String.valueOf(payAmount));
        builder.appendQueryParameter("original_price", String.valueOf(originalPrice));
        builder.appendQueryParameter("discount", String.valueOf(discount));
        builder.appendQueryParameter("pay_route_id", String.valueOf(payRouteId));
        // isTeenager is "1" when GameSwitchManager.isGameCenterEnabled returns true, and "0"
        // otherwise.
        builder.appendQueryParameter("isTeenager", GameSwitchManager.isGameCenterEnabled()? "1" : "0");
        Bundle bundle = new Bundle();
        bundle.putString("uri", builder.build().toString());
        bundle.putInt("bili_only", 1);
        Router.getGlobal().withContext(context).withExtras(bundle).getInstance("action://main/uri-resolver/");
    }

    /**
     * Every raw, redirect, forward and small-game link ends here. Unlike openVideo, openLive and
     * openPayment, no bili_only extra is set.
     */
    public static void openUri(Context context, String uri) {
        if (AppDebug.isDebug()) {
            BLog.e("open url " + uri);
        }
        // The parse and build round trip passes the string through Uri, and the result is sent to
        // the uri-resolver as text.
        Uri.Builder builder = Uri.parse(uri).buildUpon();
        Bundle bundle = new Bundle();
        bundle.putString("uri", builder.build().toString());
        Router.getGlobal().withContext(context).withExtras(bundle).getInstance("action://main/uri-resolver/");
    }

    public static void openRawUri(Context context, String uri) {
        // Same as openUri; hot games with a book link arrive here.
        openUri(context, uri);
    }

    public static void openRedirectUri(Context context, String uri) {
        // Same as openUri.
        openUri(context, uri);
    }

    public static void openForwardUri(Context context, String uri) {
        // Same as openUri.
        openUri(context, uri);
    }

    /**
     * Native followed games when "follow_game_list" is on, otherwise the "attention_game_list" web
     * page.
     */
    public static void openFollowedGames(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "follow_game_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(FollowGameFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, FollowGameFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("attention_game_list").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native up-playing list when "up_playing_game_list" is on, otherwise the web page of the same
     * name.
     */
    public static void openUpPlayingGames(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "up_playing_game_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(UpPlayingGameFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, UpPlayingGameFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("up_playing_game_list").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    /**
     * Native UpPlayerFragment when "player_recommend_list" is on, otherwise the web page of the
     * same name.
     */
    public static void openPlayerRecommend(Context context) {
        boolean enabled = GameConfigHelper.isPageSwitchOn(context,
                "player_recommend_list");
        ReportHelper helper;
        if (enabled) {
            helper = ReportHelper.getInstance(context);
        } else {
            helper = ReportHelper.getInstance(context).copy();
        }
        helper.setPage(UpPlayerFragment.class.getName(), null, enabled);
        if (enabled) {
            FragmentContainerActivity.startFragment(context, UpPlayerFragment.class);
        } else {
            Uri.Builder builder = Uri.parse("player_recommend_list").buildUpon();
            appendCommonParams(builder, helper);
            openWebBuilder(context, builder, helper);
        }
    }

    public static void openGameDynamic(Context context, String sourceFrom, long upperMid, int page) {
        // Delegates directly. No switch is read and no ReportHelper page is set.
        GameDynamicActivity.start(context, sourceFrom, upperMid, page);
    }

    public static void openWebBuilder(Context context, Uri.Builder builder, ReportHelper helper) {
        // A failed build gives a null intent, which startIntent ignores, so nothing opens and no
        // error reaches the caller.
        startIntent(context, buildWebIntent(context, builder, helper));
    }

    public static void openWebWithSource(Context context, Uri.Builder builder, ReportHelper helper,
                                         String shortcutName) {
        // Any Exception from building or starting the shortcut intent is swallowed, so a failure
        // leaves the user where they are.
        try {
            Intent intent = GameWebIntents.createIntentWithShortcut(context, builder.build(), helper,
                    shortcutName);
            startIntent(context, intent);
        } catch (Exception ignored) {

        }
    }


    /**
     * Starts the intent, for a result when the context is an Activity.
     */
    private static void startIntent(Context context, Intent intent) {
        // A null context or a null intent from a failed build means nothing starts.
        if (context == null || intent == null) {
            return;
        }
        try {
            // Started from an Activity, the page is opened for result with request code 100, so
            // results come back to that Activity.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 100);
            } else {
                // For other contexts, FLAG_ACTIVITY_NEW_TASK is added when no Activity can be
                // found, because Android requires it outside an Activity.
                if (ThemeUtils.findActivity(context) == null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (Exception ignored) {
        }
    }

    private static Intent buildWebIntent(Context context, Uri.Builder builder, ReportHelper helper
    ) {
        // Returns null when GameWebIntents throws. The Throwable is logged under
        // "createGameWebIntent" rather than passed on.
        Intent intent = null;
        try {
            intent = GameWebIntents.createIntent(context, builder.build(), helper);
        } catch (Throwable e) {
            ErrorLogger.logError("", "createGameWebIntent", e);
        }
        return intent;
    }
}
