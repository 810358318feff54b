package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bangumi.BangumiTestSupport;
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

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;

/**
 * A card's repost list (the detail page's repost tab): the fragment that the following module's
 * action://following/repost_fragment/ gives for a card id loads its reposts from the API and shows
 * each one's author, text and counts; an empty answer shows the empty row.
 */
@RunWith(RobolectricTestRunner.class)
public class RepostFragmentTest {
    private static final String PATH = "dynamic_svr/v1/dynamic_svr/get_repost_list.json";

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private static String repost(long id, String name, String text, int level) {
        String card = "{\"item\":{\"content\":\"" + text + "\",\"orig_type\":4,\"orig_dy_id\":7},"
                + "\"origin\":\"{\\\"item\\\":{\\\"content\\\":\\\"the card\\\"}}\"}";
        return "{\"desc\":{\"uid\":" + id + ",\"type\":1,\"orig_type\":4,\"dynamic_id\":" + id + ",\"like\":3,\"repost\":2,"
                + "\"timestamp\":1600000000,\"user_profile\":{\"info\":{\"uid\":" + id + ",\"uname\":\"" + name + "\"},"
                + "\"level_info\":{\"current_level\":" + level + "}}},"
                + "\"card\":" + com.alibaba.fastjson.JSON.toJSONString(card) + "}";
    }

    private FragmentActivity open(String answer) throws Exception {
        api.answer(PATH, answer);
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Fragment fragment = Router.getGlobal().withExtra("fid", 7L).call("action://following/repost_fragment/");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void showsTheCardsReposts() throws Exception {
        FragmentActivity activity = open("{\"code\":0,\"data\":{\"total\":2,\"has_more\":0,\"offset\":\"\",\"items\":["
                + repost(11, "Ann", "well said", 3) + "," + repost(12, "Bob", "agreed", 9) + "]}}");
        RecyclerView list = activity.findViewById(R.id.list);
        BangumiTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        BangumiTestSupport.layout(list);
        List<String> shown = AppStart.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Ann", "well said", "Bob", "agreed", "3", "2")));
        // a level past the six icons hides the level
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.level).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.level).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void anEmptyListShowsTheEmptyRow() throws Exception {
        FragmentActivity activity = open("{\"code\":0,\"data\":{\"total\":0,\"has_more\":0,\"offset\":\"\",\"items\":[]}}");
        View empty = activity.findViewById(R.id.loading);
        BangumiTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aNextPageThatFailedIsAskedAgainOnTheNextScroll() throws Exception {
        String asked = "/dynamic_svr/v1/dynamic_svr/get_repost_list";
        api.answer(PATH, "{\"code\":0,\"data\":{\"total\":3,\"has_more\":1,\"offset\":\"12\",\"items\":["
                + repost(11, "Ann", "well said", 3) + "," + repost(12, "Bob", "agreed", 9) + "]}}");
        ApiServer server = api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        RepostFragment fragment = Router.getGlobal().withExtra("fid", 7L).call("action://following/repost_fragment/");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = activity.findViewById(R.id.list);

        // the first page is served; the list, once it shows it, asks for the second, which fails once
        for (int i = 0; i < 150 && server.requested(asked).isEmpty(); i++) {
            Thread.sleep(20);
        }
        api.answer(PATH, "{\"code\":-500,\"message\":\"busy\"}");
        BangumiTestSupport.waitFor(() -> server.requested(asked).size() == 2);
        assertEquals("12", server.requested(asked).get(1).get("since_id"));
        api.answer(PATH, "{\"code\":0,\"data\":{\"total\":3,\"has_more\":0,\"offset\":\"\",\"items\":["
                + repost(13, "Cat", "me too", 2) + "]}}");
        // scrolling to the end again asks for the second page again
        BangumiTestSupport.waitFor(() -> {
            fragment.loadMore();
            return list.getAdapter().getItemCount() == 3;
        });
    }
}
