package tv.danmaku.bili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.ModuleSearch;
import com.bilibili.lib.router.Router;
import com.bilibili.search.BiliMainSearchActivityProxyForRouter;
import com.bilibili.search.main.BiliMainSearchActivity;
import com.bilibili.search.provider.BiliSearchSuggestionProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apiserver.ApiServer;
import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.RemoteConfig;
import app.player.SkipConfig;
import tv.danmaku.bili.category.CategoryManager;
import tv.danmaku.bili.widget.SearchView;

/**
 * The search: before a query its page shows the hot words and the history (a hot word searches it);
 * a typed query shows its suggestions (a tap searches one); it shows the keyword it opens with, and a typed query's results in their tabs;
 * season, comic and star results show their cards, and a season's follows it; a season's episodes
 * and a converge card open as lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(CategoryManager.class, "regionLoader"), "region", null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    private void write(String path, String json) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aTypedQueryShowsItsResults() throws Exception {
        write("x/v2/search.json", "{\"code\":0,\"data\":{\"trackid\":\"t1\",\"attribute\":0,\"nav\":[{\"name\":\"Users\",\"type\":2}],\"item\":["
                + "{\"goto\":\"video\",\"param\":\"1\",\"title\":\"Cat piano lesson\",\"uri\":\"bilibili://video/1\",\"duration\":245,\"play\":12,\"danmaku\":3},"
                + "{\"goto\":\"article\",\"param\":\"2\",\"title\":\"Learning piano\",\"uri\":\"bilibili://article/2\"}]}}");
        write("x/v2/search/type.json", "{\"code\":0,\"data\":{\"items\":[{\"goto\":\"author\",\"param\":\"7\",\"title\":\"Piano teacher\"}]}}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // the search module, until the app's start installs it
        Router.getGlobal().install(ModuleSearch.class);
        Router.getGlobal().withContext(app).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("bilibili://search");
        Intent intent = shadowOf(app).getNextStartedActivity();
        BiliMainSearchActivityProxyForRouter page = Robolectric.buildActivity(BiliMainSearchActivityProxyForRouter.class, intent).setup().get();
        SearchView bar = page.findViewById(R.id.search_bar);
        bar.getQueryTextView().setText("piano");
        bar.getQueryTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        List<String> texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        // the all tab, and the user tab beside it
        for (String text : new String[]{app.getString(R.string.search_page_result_all), "Users", "Cat piano lesson", "04:05", "Learning piano", "Piano teacher"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        assertFalse(texts.toString(), texts.contains(app.getString(R.string.search_query_nothing)));
    }

    @Test
    public void theLiveTabShowsItsRoomsAfterTwoMasters() throws Exception {
        write("x/v2/search.json", "{\"code\":0,\"data\":{\"trackid\":\"t3\",\"attribute\":0,\"nav\":[{\"name\":\"Live\",\"type\":4,\"total\":1}],"
                + "\"item\":[{\"goto\":\"video\",\"param\":\"1\",\"title\":\"Drawing video\",\"uri\":\"bilibili://video/1\"}]}}");
        write("live/searchMaster.json", "{\"code\":0,\"data\":{\"live_room\":{\"total\":1,\"items\":[{\"roomid\":21,\"title\":\"Night drawing\",\"name\":\"Ann\",\"live_status\":1}]},"
                + "\"live_master\":{\"total\":2,\"items\":[{\"uid\":7,\"roomid\":21,\"name\":\"Ann\"},{\"uid\":8,\"roomid\":22,\"name\":\"Bob\"}]}}}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Intent intent = new Intent(app, BiliMainSearchActivityProxyForRouter.class).putExtra("keyword", "drawing");
        BiliMainSearchActivityProxyForRouter page = Robolectric.buildActivity(BiliMainSearchActivityProxyForRouter.class, intent).setup().get();
        ((SearchView) page.findViewById(R.id.search_bar)).getQueryTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        findText(page.getWindow().getDecorView(), "Live").performClick();
        settle();
        List<String> texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Night drawing"));
    }

    @Test
    public void beforeAQueryThePageShowsHotWordsAndHistoryAndAHotWordSearchesIt() throws Exception {
        write("x/v2/search/trending/ranking.json", "{\"code\":0,\"data\":{\"trackid\":\"r1\",\"list\":[{\"keyword\":\"cat piano\",\"param\":\"1\"}]}}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Router.getGlobal().install(ModuleSearch.class);
        new SearchRecentSuggestions(app, BiliSearchSuggestionProvider.AUTHORITY, 1).saveRecentQuery("old query", null);
        Uri history = Uri.parse("content://" + BiliSearchSuggestionProvider.AUTHORITY + "/suggestions");
        for (int i = 0; i < 200 && countRows(app, history) == 0; i++) {
            Thread.sleep(10);
        }
        BiliMainSearchActivityProxyForRouter page = Robolectric.buildActivity(BiliMainSearchActivityProxyForRouter.class,
                new Intent(app, BiliMainSearchActivityProxyForRouter.class)).setup().get();
        settle();
        List<String> texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("cat piano"));
        assertTrue(texts.toString(), texts.contains("old query"));

        findText(page.getWindow().getDecorView(), "cat piano").performClick();
        Intent search = shadowOf(page).getNextStartedActivity();
        assertEquals("cat piano", search.getStringExtra("keyword"));
    }

    @Test
    public void aTypedQueryShowsItsSuggestionsAndATapSearchesOne() throws Exception {
        write("x/v2/search/suggest.json", "{\"code\":0,\"data\":{\"trackid\":\"s1\",\"list\":["
                + "{\"title\":\"cat <em class=\\\"keyword\\\">piano</em>\",\"keyword\":\"cat piano\",\"term_type\":0}]}}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        BiliMainSearchActivityProxyForRouter page = Robolectric.buildActivity(BiliMainSearchActivityProxyForRouter.class,
                new Intent(app, BiliMainSearchActivityProxyForRouter.class)).setup().get();
        SearchView bar = page.findViewById(R.id.search_bar);
        bar.getQueryTextView().setText("cat");
        settle();
        View suggestion = findText(page.getWindow().getDecorView(), "cat piano");
        assertTrue(AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>()).toString(), suggestion != null);

        ListView list = page.findViewById(R.id.suggest_list);
        list.performItemClick(suggestion, 0, 0);
        assertEquals("cat piano", bar.getQueryTextView().getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    private static int countRows(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theBarShowsTheKeywordItOpensWithAndCancelClosesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Intent intent = new Intent(app, BiliMainSearchActivityProxyForRouter.class).putExtra("keyword", "cat");
        ActivityController<BiliMainSearchActivityProxyForRouter> controller =
                Robolectric.buildActivity(BiliMainSearchActivityProxyForRouter.class, intent).setup();
        BiliMainSearchActivity page = controller.get();
        SearchView bar = page.findViewById(R.id.search_bar);
        assertEquals("cat", bar.getQueryTextView().getText().toString());

        controller.newIntent(new Intent(intent).putExtra("keyword", "dog"));
        assertEquals("dog", bar.getQueryTextView().getText().toString());
        page.findViewById(R.id.search_close_btn).performClick();
        assertEquals("", bar.getQueryTextView().getText().toString());

        page.findViewById(R.id.action).performClick();
        assertTrue(page.isFinishing());
        settle();
        controller.destroy();
    }

    @Test
    public void aSeasonsEpisodesAndAConvergeCardOpenAsLists() throws Exception {
        write("x/v2/search/episodes.json", "{\"code\":0,\"data\":[{\"index\":\"Ep 1\"},{\"index\":\"Ep 2\"}]}");
        write("x/v2/search/episodes/page.json", "{\"code\":0,\"data\":{\"items\":[{\"title\":\"The first episode\"}]}}");
        write("x/v2/search/converge.json", "{\"code\":0,\"data\":{\"items\":[{\"goto\":\"video\",\"title\":\"A collected video\",\"duration\":61}]}}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Router.getGlobal().install(ModuleSearch.class);
        String[][] pages = {{"bilibili://search/bangumi-episodes/grid/5", "Ep 1", "Ep 2"},
                {"bilibili://search/bangumi-episodes/horizontal/5", "The first episode"},
                {"bilibili://search/converge/9", "A collected video", "01:01"}};
        for (String[] page : pages) {
            Router.getGlobal().withContext(app).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).withExtra("title", "Season").withExtra("param", "5").open(page[0]);
            Intent intent = shadowOf(app).getNextStartedActivity();
            Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(target, intent).setup().get();
            settle();
            List<String> texts = AppStart.texts(activity.getWindow().getDecorView(), new ArrayList<>());
            for (int i = 1; i < page.length; i++) {
                assertTrue(page[0] + ": " + page[i] + " in " + texts, texts.contains(page[i]));
            }
        }
    }

    @Test
    public void seasonComicAndStarResultsShowTheirCardsAndTheSeasonFollows() throws Exception {
        write("x/v2/search.json", "{\"code\":0,\"data\":{\"trackid\":\"t2\",\"attribute\":0,\"item\":[{\"goto\":\"bangumi\",\"param\":\"33\","
                + "\"title\":\"Cat Season\",\"uri\":\"bilibili://bangumi/season/33\",\"season_id\":\"33\",\"season_type_name\":\"Anime\","
                + "\"area\":\"Japan\",\"rating\":9.5,\"vote\":1200,\"is_atten\":0,"
                + "\"follow_button\":{\"texts\":{\"0\":\"Follow\",\"1\":\"Following\"}}},"
                + "{\"goto\":\"comic\",\"param\":\"44\",\"title\":\"Cat Comic\",\"name\":\"Comic Artist\",\"uri\":\"bilibili://comic/44\"},"
                + "{\"goto\":\"star\",\"param\":\"55\",\"title\":\"Cat Star\",\"uri_type\":1,\"mid\":55,\"uri\":\"bilibili://space/55\","
                + "\"tag_items\":[{\"title\":\"Latest\",\"items\":[{\"goto\":\"video\",\"title\":\"Star video\",\"duration\":61}]}]}]}}");
        write("x/v2/search/season/follow.json", "{\"code\":0,\"result\":{\"status\":1,\"toast\":\"Followed\"}}");
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        signIn(app);
        Intent intent = new Intent(app, BiliMainSearchActivityProxyForRouter.class).putExtra("keyword", "cat");
        BiliMainSearchActivityProxyForRouter page = Robolectric.buildActivity(BiliMainSearchActivityProxyForRouter.class, intent).setup().get();
        SearchView bar = page.findViewById(R.id.search_bar);
        bar.getQueryTextView().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        List<String> texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        for (String text : new String[]{"Cat Season", "Anime", "Japan", "9.5", "Follow", "Cat Comic", "Comic Artist", "Read", "Cat Star", "Latest", "Star video", "Space"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        page.findViewById(R.id.follow_button_layout).performClick();
        settle();
        texts = AppStart.texts(page.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Following"));
    }

    /** Signs in through the passport stand-in (the follow button asks for an account). */
    static void signIn(final Application app) throws Exception {
        DeviceIdFacade.reset(new BiliIdManager.Delegate() {
            public Context getContext() { return app; }
            public int getAppId() { return 1; }
            public int getBuildCode() { return 1; }
            public String getAppKey() { return "1.0"; }
            public boolean isDebug() { return false; }
            public String getMachineId() { return ""; }
            public String getBuvid() { return "test"; }
            public long getTimestamp() { return 0; }
            public String getPackageList() { return null; }
            public String getAccessKey() { return null; }
            public SkipConfig getDeviceInfo() { return new SkipConfig.Builder().build(); }
            public String getDeviceId() { return app.getPackageName(); }
        });
        BiliAccount.get(app).loginWithExtras("viewer", "secret", new HashMap<String, String>());
    }

    /** Lets the main thread run what the app posts, the API's answers included. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
