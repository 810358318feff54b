package com.bilibili.multitypeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.player.DeviceIdFacade;
import app.player.FavoriteDialogFragment;
import app.player.HttpClientHolder;
import app.player.RemoteConfig;
import app.player.SkipConfig;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;
import com.bilibili.multitypeplayer.player.MultiTypePlayer;
import com.bilibili.multitypeplayer.ui.playlistdetail.MultiTypeListDetailActivity;
import com.bilibili.multitypeplayer.ui.playpage.MultiTypePlayerActivity;
import com.bilibili.multitypeplayer.ui.search.MusicSearchActivity;
import com.bilibili.multitypeplayer.ui.search.MusicSearchSuggestionFragment;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.context.MusicFragmentLoaderActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.player.notification.BackgroundMusicService;

/**
 * A playlist's pages as the router opens them: its detail page (its items) and its play page (the
 * list panel loaded from the API, the player on the chosen item, the detail of the item that plays).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistPagesTest {
    private static final String MEDIA = "{\"id\":%d,\"type\":2,\"title\":\"%s\",\"page\":1,\"duration\":60,"
            + "\"link\":\"bilibili://music/playlist/playpage/pl77?avid=%d\",\"upper\":{\"mid\":9,\"name\":\"owner\"},"
            + "\"cnt_info\":{\"play\":5,\"thumb_up\":1},\"pages\":[{\"id\":%d,\"page\":1,\"title\":\"p1\"}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private Application app;
    private File dataDir;

    @Before
    public void setUp() throws Exception {
        File data = dataDir = folder.newFolder("data");
        String medias = "[" + media(1001, "first") + "," + media(1002, "second") + "]";
        write(data, "medialist/gateway/base/detail.json", "{\"code\":0,\"data\":{\"info\":{\"id\":77,\"title\":\"my list\",\"media_count\":2},\"medias\":" + medias + "}}");
        write(data, "medialist/gateway/base/resource/ids.json", "{\"code\":0,\"data\":[{\"id\":1001,\"type\":2},{\"id\":1002,\"type\":2}]}");
        write(data, "medialist/gateway/base/resource/infos.json", "{\"code\":0,\"data\":" + medias + "}");
        write(data, "medialist/gateway/base/info.json", "{\"code\":0,\"data\":{\"id\":77,\"title\":\"my list\",\"media_count\":2,\"upper\":{\"mid\":9,\"name\":\"owner\"},\"cnt_info\":{\"play\":12}}}");
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());

        app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
    }

    @After
    public void tearDown() {
        BiliAccount.get(app).logoutQuietly();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        BackgroundMusicService.player = null;
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicContext.class, "instance", null);
    }

    @Test
    public void theDetailPageListsThePlaylistsItems() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://music/playlist/detail/77");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MultiTypeListDetailActivity.class.getName(), next.getComponent().getClassName());
        MultiTypeListDetailActivity detail = Robolectric.buildActivity(MultiTypeListDetailActivity.class, next).setup().get();
        RecyclerView list = detail.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("77", server.requested("/medialist/gateway/base/detail").get(0).get("media_id"));

        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        assertEquals("second", ((TextView) list.getChildAt(1).findViewById(R.id.tv_video_title)).getText().toString());
    }

    @Test
    public void aDetailRowOpensThePlayPageOnItsItem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://music/playlist/detail/77");
        MultiTypeListDetailActivity detail = Robolectric.buildActivity(MultiTypeListDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = detail.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);

        list.getChildAt(1).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(MultiTypePlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("bilibili://music/playlist/playpage/pl77?avid=1002", next.getDataString());
    }

    @Test
    public void theSearchPageShowsItsQuerysItemsAndItsPanelOpensTheNextQuery() {
        MusicSearchActivity page = Robolectric.buildActivity(MusicSearchActivity.class,
                MusicSearchActivity.createSearchIntent("first", 77, app)).setup().get();
        RecyclerView list = page.findViewById(R.id.rv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Map<String, String> query = server.requested("/medialist/gateway/base/detail").get(0);
        assertEquals("77", query.get("media_id"));
        assertEquals("first", query.get("keyword"));

        // the search bar opens the panel; a typed query is kept as a recent one and opens its own results
        page.findViewById(R.id.search_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MusicSearchSuggestionFragment panel = MusicSearchSuggestionFragment.find(page);
        EditText box = panel.getView().findViewById(R.id.search_query);
        box.setText("second");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MusicSearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("second", next.getStringExtra(SearchManager.USER_QUERY));
        assertEquals(77, next.getBundleExtra("playlist_id").getLong("media_id"));
        assertTrue(!page.isSearchPanelShowing());

        page.findViewById(R.id.search_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView recent = MusicSearchSuggestionFragment.find(page).getView().findViewById(android.R.id.list);
        assertEquals("second", recent.getAdapter().getItem(0));
    }

    @Test
    public void thePlayPageLoadsItsListAndPlaysTheChosenItem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://music/playlist/playpage/pl77?avid=1002");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MultiTypePlayerActivity.class.getName(), next.getComponent().getClassName());
        MultiTypePlayerActivity page = Robolectric.buildActivity(MultiTypePlayerActivity.class, next).setup().get();
        MultiTypePlayer player = ReflectionHelpers.getField(page, "player");
        waitFor(() -> player.getCurrent() != null);
        assertEquals(1002, player.getCurrent().id);
        assertEquals(2, player.size());
        waitFor(() -> "my list".contentEquals(((TextView) page.findViewById(R.id.playlist_title_view)).getText()));

        // a tap on the first row of the panel plays it
        RecyclerView list = page.findViewById(R.id.playlist_recyclerview);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        waitFor(() -> player.getCurrent().id == 1001);
    }

    @Test
    public void thePlayPagePlaysAVideoItemInItsPlayer() throws Exception {
        writeVideoItems();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://music/playlist/playpage/pl77?avid=1002");
        MultiTypePlayerActivity page = Robolectric.buildActivity(MultiTypePlayerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // the item plays after the playlist's one-second delay, in the demand player put in the page's container
        android.view.ViewGroup container = page.findViewById(R.id.player_container);
        waitFor(() -> container.getChildCount() > 0);
        assertEquals(1002, ((MultiTypePlayer) ReflectionHelpers.getField(page, "player")).getCurrent().id);
    }

    @Test
    public void thePlayPageShowsTheDetailOfTheItemThatPlaysAndLikesIt() throws Exception {
        write(dataDir, "medialist/gateway/base/resource/info.json", "{\"code\":0,\"data\":{\"id\":1002,\"type\":2,"
                + "\"title\":\"second\",\"intro\":\"about the second\",\"upper\":{\"mid\":9,\"name\":\"owner\"},\"cnt_info\":{\"thumb_up\":4}}}");
        write(dataDir, "medialist/gateway/thumb/up.json", "{\"code\":0,\"data\":{}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://music/playlist/playpage/pl77?avid=1002");
        MultiTypePlayerActivity page = Robolectric.buildActivity(MultiTypePlayerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView title = page.findViewById(R.id.multitype_detail_title);
        waitFor(() -> "second".contentEquals(title.getText()));
        assertEquals("1002", server.requested("/medialist/gateway/base/resource/info").get(0).get("rid"));
        assertEquals("about the second", ((TextView) page.findViewById(R.id.multitype_detail_intro)).getText().toString());
        TextView like = page.findViewById(R.id.multitype_detail_like);
        assertEquals("Like 4", like.getText().toString());

        like.performClick();
        waitFor(like::isSelected);
        assertEquals("Like 5", like.getText().toString());
        assertEquals("1002", server.posted("/medialist/gateway/thumb/up").get(0).get("rid"));
    }

    @Test
    public void aVideoItemsLikeFromItsDetailIsSentForAVideo() throws Exception {
        writeVideoItems();
        write(dataDir, "medialist/gateway/base/resource/info.json", "{\"code\":0,\"data\":{\"id\":1002,\"type\":12,"
                + "\"title\":\"second\",\"upper\":{\"mid\":9,\"name\":\"owner\"},\"cnt_info\":{\"thumb_up\":4}}}");
        write(dataDir, "medialist/gateway/thumb/up.json", "{\"code\":0,\"data\":{}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://music/playlist/playpage/pl77?avid=1002");
        MultiTypePlayerActivity page = Robolectric.buildActivity(MultiTypePlayerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> "second".contentEquals(((TextView) page.findViewById(R.id.multitype_detail_title)).getText()));

        TextView like = page.findViewById(R.id.multitype_detail_like);
        like.performClick();
        waitFor(like::isSelected);
        Map<String, String> form = server.posted("/medialist/gateway/thumb/up").get(0);
        assertEquals("1002", form.get("rid"));
        assertEquals("12", form.get("type"));
    }

    @Test
    public void theEditPageFavoritesTheChosenItemsIntoAnotherFolder() throws Exception {
        signIn();
        write(dataDir, "x/v3/fav/folder/created/list.json", "{\"code\":0,\"data\":{\"count\":2,\"list\":["
                + "{\"id\":77,\"title\":\"my list\"},{\"id\":88,\"title\":\"keep\",\"media_count\":3}]}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        waitFor(() -> Router.getGlobal().canOpen("action://music/playlist/manage"));
        Router.getGlobal().withContext(host).open("action://music/playlist/manage?playlistId=77&mEditType=1");
        AppCompatActivity page = (AppCompatActivity) Robolectric.buildActivity(MusicFragmentLoaderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);

        // choose the second item, then the footer's favourite: the dialog lists the other folder only
        list.getChildAt(1).performClick();
        page.findViewById(R.id.music_batch_favo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetDialogFragment dialog = (BottomSheetDialogFragment) page.getSupportFragmentManager()
                .findFragmentByTag(FavoriteDialogFragment.class.getName());
        RecyclerView folders = dialog.getDialog().findViewById(R.id.recycler_view);
        waitFor(() -> folders.getAdapter().getItemCount() == 1);
        folders.measure(480, 800);
        folders.layout(0, 0, 480, 800);
        assertEquals("keep", ((TextView) folders.getChildAt(0).findViewById(R.id.title)).getText().toString());
        folders.getChildAt(0).performClick();
        dialog.getDialog().findViewById(R.id.complete).performClick();
        waitFor(() -> !server.posted("/x/v3/fav/resource/deal").isEmpty());
        Map<String, String> form = server.posted("/x/v3/fav/resource/deal").get(0);
        assertEquals("1002", form.get("rid"));
        assertEquals("88", form.get("add_media_ids"));
    }

    private static void signIn() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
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

    /** The list's two items as video items (type 12), in the ids and infos that the play page loads. */
    private void writeVideoItems() throws Exception {
        String medias = ("[" + media(1001, "first") + "," + media(1002, "second") + "]").replace("\"type\":2", "\"type\":12");
        write(dataDir, "medialist/gateway/base/resource/ids.json", "{\"code\":0,\"data\":[{\"id\":1001,\"type\":12},{\"id\":1002,\"type\":12}]}");
        write(dataDir, "medialist/gateway/base/resource/infos.json", "{\"code\":0,\"data\":" + medias + "}");
    }

    private static String media(long id, String title) {
        return String.format(MEDIA, id, title, id, id * 10);
    }

    private static void write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
