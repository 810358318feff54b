package tv.danmaku.bili.ui.author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.HttpClientHolder;
import app.player.ItemPagerAdapter2;
import app.player.NetworkMonitor;

import apiserver.ApiServer;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.ModuleMain;
import com.bilibili.lib.router.Router;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.author.pages.AuthorSpaceFragment;
import tv.danmaku.bili.ui.author.pages.PlaySetFragment;
import tv.danmaku.bili.ui.author.pages.SpaceSubmitFragment;

/** An uploader's space: its route opens it with the user of the link, on the tab the link names. */
@RunWith(RobolectricTestRunner.class)
public class AuthorSpaceActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void theSpaceRouteOpensTheUsersSpaceOnItsTab() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        router.install(ModuleMain.class);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        router.withContext(host).open("activity://main/authorspace/?mid=42&name=Ann&defaultTab=3");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AuthorSpaceActivity.class.getName(), intent.getComponent().getClassName());

        AuthorSpaceActivity space = Robolectric.buildActivity(AuthorSpaceActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) space.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ann", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals(42, space.getMid());
        TabLayout tabs = (TabLayout) root.getChildAt(1);
        assertEquals("contribute", tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());

        space.selectTab("favorite");
        assertEquals("favorite", tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());
    }

    @Test
    public void aTabShowsThePageItsModuleGivesForTheMid() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        router.install(ModuleMain.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorSpaceActivity.class).putExtra("mid", 42L);
        AuthorSpaceActivity space = Robolectric.buildActivity(AuthorSpaceActivity.class, intent).setup().get();
        ViewPager pager = space.findViewById(R.id.author_space_pager);
        assertTrue(((ItemPagerAdapter2) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof AuthorSpaceFragment);

        space.selectTab("favorite");
        assertEquals("favorite", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        Fragment page = ((ItemPagerAdapter2) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertTrue(page instanceof PlaySetFragment);
        assertEquals(42L, page.getArguments().getLong("mid"));
    }

    @Test
    public void theSpaceOfAMidLoadsFromTheServerAsThePagesDataSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Fresco.initialize(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkMonitor.getInstance().init(app);
        File space = new File(data.getRoot(), "x/v2/space.json");
        space.getParentFile().mkdirs();
        Files.write(space.toPath(), ("{\"code\":0,\"data\":{\"card\":{\"mid\":42,\"name\":\"Ann\"},\"tab\":{\"archive\":true},"
                + "\"archive\":{\"count\":1,\"item\":[{\"title\":\"First video\",\"param\":\"170001\"}]},"
                + "\"season\":{\"count\":1,\"item\":[{\"title\":\"Series A\",\"param\":\"5\"}]},"
                + "\"live\":{\"roomid\":5,\"title\":\"On air\",\"live_status\":1}}}").getBytes(StandardCharsets.UTF_8));
        Router.getGlobal().attach(app);
        Router.getGlobal().install(ModuleMain.class);
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            Intent intent = new Intent(app, AuthorSpaceActivity.class).putExtra("mid", 42L).putExtra("defaultTab", "bangumi");
            AuthorSpaceActivity page = Robolectric.buildActivity(AuthorSpaceActivity.class, intent).setup().get();
            for (int i = 0; i < 50 && !page.isLoaded(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("Ann", ((TextView) root.getChildAt(0)).getText().toString());
            assertEquals("First video", page.getArchiveList().value.videos.get(0).title);
            assertTrue(page.getCurrentTab().hasArchive);
            assertTrue(page.getLiveEntries().value.isLiving());
            assertNull(page.getClips().value);
            // the followed-series tab lists the space's series
            View decor = page.getWindow().getDecorView();
            View series = null;
            for (int i = 0; i < 10 && series == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 480, 800);
                series = page.findViewById(R.id.title);
            }
            assertEquals("Series A", ((TextView) series).getText().toString());
            // the main tab (AuthorSpaceFragment) lists the space's sections: its uploaded video
            page.selectTab("main");
            View video = null;
            for (int i = 0; i < 10 && video == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 480, 800);
                video = findText(decor, "First video");
            }
            assertTrue(video != null && video.isShown());
            // the contribute tab's submitted videos (SpaceSubmitFragment in the refresh layout) list it too
            page.selectTab("contribute");
            View submitted = null;
            for (int i = 0; i < 10 && submitted == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 480, 800);
                Fragment tab = findFragment(page.getSupportFragmentManager().getFragments(), SpaceSubmitFragment.class);
                submitted = tab == null || tab.getView() == null ? null : findText(tab.getView(), "First video");
            }
            assertTrue(submitted != null && submitted.isShown());
            // the contributions' pager gives its page its own width
            assertTrue(submitted.getWidth() > 0);
        } finally {
            BiliConfig.setProvider(null);
            System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
            server.stop();
        }
    }

    private static Fragment findFragment(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments) {
            Fragment found = type.isInstance(fragment) ? fragment
                    : fragment.isAdded() ? findFragment(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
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
}
