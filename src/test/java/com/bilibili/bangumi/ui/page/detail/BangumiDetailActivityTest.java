package com.bilibili.bangumi.ui.page.detail;

import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bangumi.ui.page.detail.download.BangumiDownloadFragment;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintFrameLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.player.R;
import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;

/** A season's page (bilibili://pgc/season/ID through ModuleBangumi): the season from its API. */
@RunWith(RobolectricTestRunner.class)
public class BangumiDetailActivityTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void theSeasonsPageShowsTheSeasonAndItsEpisodes() throws Exception {
        api.answer("pgc/view/app/season.json", "{\"code\":0,\"result\":{\"season_id\":\"33\",\"season_type\":1,"
                + "\"title\":\"Sky Garden\",\"season_title\":\"Sky Garden\",\"cover\":\"\",\"evaluate\":\"A story\","
                + "\"rights\":{\"allow_download\":true,\"allow_review\":true},\"publish\":{\"is_started\":true,\"pub_time_show\":\"2019\"},"
                + "\"stat\":{\"views\":1200,\"favorites\":30},"
                + "\"episodes\":[{\"id\":101,\"aid\":7,\"cid\":8,\"title\":\"1\",\"long_title\":\"Dawn\",\"status\":2},"
                + "{\"id\":102,\"aid\":9,\"cid\":10,\"title\":\"2\",\"long_title\":\"Dusk\",\"status\":2}]}}");
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open("bilibili://pgc/season/33");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(BangumiDetailActivity.class.getName(), opened.getComponent().getClassName());
        BangumiDetailActivity page = Robolectric.buildActivity(BangumiDetailActivity.class, opened).setup().get();

        waitFor(() -> texts(page).contains("Sky Garden"));
        List<String> shown = texts(page);
        // the season's row with its plays, then its episodes
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith("1200播放")));
        assertTrue(shown.toString(), shown.indexOf("1") > shown.indexOf("选集") && shown.contains("2"));
    }

    @Test
    public void theSeasonRowMarksTheCurrentSeasonAndATapOnAnotherOpensIt() throws Exception {
        api.answer("pgc/view/app/season.json", "{\"code\":0,\"result\":{\"season_id\":\"33\",\"season_type\":1,"
                + "\"title\":\"Sky Garden\",\"season_title\":\"Spring\","
                + "\"seasons\":[{\"season_id\":\"33\",\"season_title\":\"Spring\"},{\"season_id\":\"34\",\"season_title\":\"Autumn\",\"is_new\":true}],"
                + "\"episodes\":[{\"id\":101,\"aid\":7,\"cid\":8,\"title\":\"1\",\"long_title\":\"Dawn\",\"status\":2}]}}");
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open("bilibili://pgc/season/33");
        BangumiDetailActivity page = Robolectric.buildActivity(BangumiDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(page).contains("Sky Garden"));

        BangumiTestSupport.layout(page.getWindow().getDecorView());
        View autumn = seasonTab(page.getWindow().getDecorView(), "Autumn");
        View spring = seasonTab(page.getWindow().getDecorView(), "Spring");
        // the new season shows its dot; a tap on the current one opens nothing
        assertEquals(View.VISIBLE, autumn.findViewById(R.id.badge).getVisibility());
        assertEquals(View.GONE, spring.findViewById(R.id.badge).getVisibility());
        spring.performClick();
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // another season's tab opens its page through the app's link resolver
        autumn.performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(BangumiDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("34", opened.getData().getLastPathSegment());
    }

    /** The season row's tab (its indicator frame) titled so. */
    private static View seasonTab(View view, String title) {
        if (view instanceof TintFrameLayout && ((ViewGroup) view).getChildAt(0) instanceof TextView
                && title.equals(((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = seasonTab(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theDownloadButtonOpensTheEpisodesAndAPickStartsItsDownload() throws Exception {
        api.answer("pgc/view/app/season.json", "{\"code\":0,\"result\":{\"season_id\":\"33\",\"season_type\":1,"
                + "\"title\":\"Sky Garden\",\"rights\":{\"allow_download\":true},"
                + "\"episodes\":[{\"id\":101,\"aid\":7,\"cid\":8,\"title\":\"1\",\"long_title\":\"Dawn\",\"status\":2}]}}");
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(network).setActiveNetworkInfo(wifi);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(host).open("bilibili://pgc/season/33");
        BangumiDetailActivity page = Robolectric.buildActivity(BangumiDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(page).contains("Sky Garden"));

        page.onDownloadClick();
        ViewGroup panel = page.findViewById(R.id.download_bottom_container);
        waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("BangumiDownloadFragment") != null);
        BangumiDownloadFragment download = (BangumiDownloadFragment) page.getSupportFragmentManager()
                .findFragmentByTag("BangumiDownloadFragment");
        waitFor(() -> download.isDownloadStarted() && layoutAndFind(panel, "1") != null);
        assertTrue(texts(panel).toString(), texts(panel).contains("正片"));

        ((View) layoutAndFind(panel, "1").getParent()).performClick();
        waitFor(() -> page.getDownloadedEntries().get(101) != null);
    }

    private static TextView layoutAndFind(ViewGroup root, String text) {
        BangumiTestSupport.layout(root);
        for (View view : root.getTouchables()) {
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof TextView
                    && text.equals(((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString())) {
                return (TextView) ((ViewGroup) view).getChildAt(0);
            }
        }
        return null;
    }

    private static List<String> texts(Activity page) {
        return texts(page.getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        return AppStart.texts(view, new ArrayList<>());
    }
}
