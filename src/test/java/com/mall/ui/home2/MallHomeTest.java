package com.mall.ui.home2;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.player.PageConfigHolder;
import tv.danmaku.bili.AppStart;

/**
 * The mall home (action://mall/home, ModuleMall's route): the page that the route gives shows the
 * home index's categories and feed tabs, and the feed tab's cards from the API.
 */
@RunWith(RobolectricTestRunner.class)
public class MallHomeTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetApp() {
        // the home index that a test's page saved (the repository's cache) stays with its test
        ReflectionHelpers.setStaticField(app.player.PreferenceStore.class, "instance", null);
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
    }

    @Test
    public void theMallHomeShowsItsCategoriesAndFeeds() throws Exception {
        api.answer("mall-c-search/home/index/v2.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{\"tabColumnNums\":5,"
                + "\"tabs\":[{\"name\":\"Figures\",\"imageUrl\":\"\",\"jumpUrl\":\"bilibili://mall/figures\",\"index\":0},"
                + "{\"name\":\"Books\",\"imageUrl\":\"\",\"jumpUrl\":\"bilibili://mall/books\",\"index\":1}],"
                + "\"feedTabs\":[{\"name\":\"For You\",\"feedType\":0},{\"name\":\"Shows\",\"feedType\":2}],\"feedsABTest\":0,"
                + "\"feeds\":{\"feedType\":0,\"list\":[{\"templateId\":\"1\",\"title\":\"Figure A, reviewed\",\"jumpUrlForNa\":\"bilibili://mall/review/1\"}]}}}}");
        apiserver.ApiServer server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        FragmentActivity host = open();

        BangumiTestSupport.waitFor(() -> texts(host).contains("Figure A, reviewed"));
        List<String> shown = texts(host);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Figures", "Books", "For You", "Shows")));

        // another feed tab loads its own feed page when it is shown
        api.answer("mall-c-search/home/feed/list.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{\"feedType\":2,\"list\":["
                + "{\"templateId\":\"1\",\"title\":\"Concert B, reviewed\",\"jumpUrlForNa\":\"bilibili://mall/review/2\"}]}}}");
        ((android.support.v4.view.ViewPager) host.findViewById(tv.danmaku.bili.R.id.viewPager)).setCurrentItem(1, false);
        BangumiTestSupport.waitFor(() -> texts(host).contains("Concert B, reviewed"));
        assertTrue(server.requested("/mall-c-search/home/feed/list").get(0).get("feedType").equals("2"));
    }

    @Test
    public void aFailedIndexShowsTheErrorTipsWhoseTapLoadsAgain() throws Exception {
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        FragmentActivity host = open();
        String failed = host.getString(tv.danmaku.bili.R.string.mall_tips_error);
        BangumiTestSupport.waitFor(() -> texts(host).contains(failed));

        api.answer("mall-c-search/home/index/v2.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{"
                + "\"tabs\":[{\"name\":\"Figures\",\"imageUrl\":\"\",\"jumpUrl\":\"bilibili://mall/figures\",\"index\":0}],"
                + "\"feedTabs\":[{\"name\":\"For You\",\"feedType\":0}]}}}");
        tipsShowing(host.getWindow().getDecorView(), failed).performClick();
        BangumiTestSupport.waitFor(() -> texts(host).contains("Figures"));
    }

    @Test
    public void aFeedTabWhosePageFailedLoadsItAgainOnTheTipsTap() throws Exception {
        api.answer("mall-c-search/home/index/v2.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{"
                + "\"feedTabs\":[{\"name\":\"For You\",\"feedType\":0},{\"name\":\"Shows\",\"feedType\":2}],"
                + "\"feeds\":{\"feedType\":0,\"list\":[{\"templateId\":\"1\",\"title\":\"Figure A, reviewed\"}]}}}}");
        apiserver.ApiServer server = api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        FragmentActivity host = open();
        BangumiTestSupport.waitFor(() -> texts(host).contains("Figure A, reviewed"));

        // the second tab's page is not there yet: the tab shows the error tips
        ((android.support.v4.view.ViewPager) host.findViewById(tv.danmaku.bili.R.id.viewPager)).setCurrentItem(1, false);
        String failed = host.getString(tv.danmaku.bili.R.string.mall_tips_error);
        BangumiTestSupport.waitFor(() -> server.requested("/mall-c-search/home/feed/list").size() == 1 && tipsShowing(host.getWindow().getDecorView(), failed) != null);

        api.answer("mall-c-search/home/feed/list.json", "{\"code\":0,\"data\":{\"codeType\":1,\"vo\":{\"feedType\":2,\"list\":["
                + "{\"templateId\":\"1\",\"title\":\"Concert B, reviewed\"}]}}}");
        tipsShowing(host.getWindow().getDecorView(), failed).performClick();
        BangumiTestSupport.waitFor(() -> texts(host).contains("Concert B, reviewed"));
    }

    private static FragmentActivity open() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageConfigHolder page = (PageConfigHolder) Router.getGlobal().withContext(host).get("action://mall/home");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) page.getPageClass().newInstance()).commitNow();
        return host;
    }

    private static android.view.View tipsShowing(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown() && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = tipsShowing(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(FragmentActivity activity) {
        BangumiTestSupport.layout(activity.getWindow().getDecorView());
        return AppStart.texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }
}
