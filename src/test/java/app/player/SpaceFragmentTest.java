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
import java.util.Arrays;
import java.util.List;

import tv.danmaku.bili.AppStart;

/**
 * A user's feed in their space: the fragment that the following module's
 * action://following/user_space_fragment/ gives for a user id loads the user's cards from the API
 * and lists them; a feed with no cards shows the empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceFragmentTest {
    private static final String PATH = "dynamic_svr/v1/dynamic_svr/get_user_following_info.json";

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private static String textCard(long id, String name, String text) {
        String card = "{\"user\":{\"uid\":7,\"uname\":\"" + name + "\"},\"item\":{\"content\":\"" + text + "\"}}";
        return "{\"desc\":{\"uid\":7,\"type\":4,\"dynamic_id\":" + id + ",\"like\":1,\"repost\":0,"
                + "\"timestamp\":1600000000,\"user_profile\":{\"info\":{\"uid\":7,\"uname\":\"" + name + "\"}}},"
                + "\"card\":" + com.alibaba.fastjson.JSON.toJSONString(card) + "}";
    }

    private FragmentActivity open(String answer) throws Exception {
        api.answer(PATH, answer);
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Fragment fragment = Router.getGlobal().withExtra("mid", 7L).call("action://following/user_space_fragment/");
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
    public void showsTheUsersCards() throws Exception {
        FragmentActivity activity = open("{\"code\":0,\"data\":{\"has_more\":0,\"cards\":["
                + textCard(101, "Ann", "first post") + "," + textCard(102, "Ann", "second post") + "]}}");
        RecyclerView list = activity.findViewById(R.id.list);
        // the two cards, then the end card (no more pages)
        BangumiTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        BangumiTestSupport.layout(list);
        List<String> shown = AppStart.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Ann", "first post", "second post")));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void anEmptyFeedShowsTheEmptyView() throws Exception {
        FragmentActivity activity = open("{\"code\":0,\"data\":{\"has_more\":0,\"cards\":[]}}");
        View empty = activity.findViewById(R.id.no_following_wrapper);
        BangumiTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }
}
