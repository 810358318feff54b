package com.bilibili.bililive.videoliveplayer.ui.live.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bilibili.base.BiliContext;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage;
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import common.ResourceIds;
import app.player.HttpClientHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The live home's presenter: a page that fails to load shows the last page that loaded. */
@RunWith(RobolectricTestRunner.class)
public class LiveHomePresenterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stop() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) server.stop();
    }

    @Test
    public void aFailedLoadShowsTheLastPageThatLoaded() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        File data = folder.newFolder("data");
        File page = new File(data, "live/getLiveHomePageData.json");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "{\"code\":0,\"data\":{\"banner\":[{\"module_info\":{\"id\":1,\"title\":\"Festival\"},\"list\":[{\"roomid\":7}]}]}}"
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        HomePage view = new HomePage();
        LiveHomePresenter presenter = new LiveHomePresenter(view, new HomePageRemoteSource());

        presenter.requestHomeData(false);
        waitForPages(view, 1);
        assertFalse(view.refreshing);

        // the API fails now: the page comes from the cache of the last load
        Files.delete(page.toPath());
        presenter.requestHomeData(false);
        waitForPages(view, 2);
        assertEquals("Festival", view.pages.get(1).getSortedModuleList().get(0).moduleInfo.title);
        assertEquals(7, view.pages.get(1).banner.get(0).getCardList().get(0).roomId);
        assertFalse(view.refreshing);
    }

    @Test
    public void aSubscriptionThatCannotReachTheServerSaysSoAndFreesItsCard() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        server = ApiServer.start(0, folder.newFolder("data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        // no network: nothing answers at the server's address any more
        server.stop();
        server = null;
        LiveHomePresenter presenter = new LiveHomePresenter(new HomePage(), new HomePageRemoteSource());
        NorraRiaHomePage.Card card = new NorraRiaHomePage.Card();
        card.activityStatus = 1;
        card.setNetWorking(true);

        presenter.onSubscribeClick(0, card);
        for (int i = 0; i < 200 && card.isNetWorking(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(card.isNetWorking());
        assertEquals(RuntimeEnvironment.getApplication().getString(ResourceIds.StringIds.no_network),
                ShadowToast.getTextOfLatestToast());
    }

    private static void waitForPages(HomePage view, int count) throws InterruptedException {
        for (int i = 0; i < 200 && view.pages.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, view.pages.size());
    }

    /** The page as the presenter sees it: the pages it is given and its refreshing state. */
    private static class HomePage implements HomeView {
        final List<NorraRiaHomePage> pages = new ArrayList<>();
        boolean refreshing;

        @Override public void bindHomeData(NorraRiaHomePage data) { pages.add(data); }
        @Override public void removeRoomsInfo(ModuleRoomsItem info) { }
        @Override public void refreshRooms(ModuleRoomsItem oldInfo, NorraRiaHomePage.ModuleRooms newData) { }
        @Override public void showRecommendPage() { }
        @Override public void showMessageDialog(String message) { }
        @Override public void onRefreshingChanged(boolean refreshing) { this.refreshing = refreshing; }
        @Override public boolean isPageDestroyed() { return false; }
        @Override public void runAfterFirstDraw(Function0<Unit> callback) { callback.invoke(); }
        @Override public boolean isUserVisible() { return true; }
        @Override public void subscribeCard(int index, NorraRiaHomePage.Card info) { }
    }
}
