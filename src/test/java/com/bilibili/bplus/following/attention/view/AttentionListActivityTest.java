package com.bilibili.bplus.following.attention.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;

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

import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The follow list (choosing a user to mention): the users that the API gives, a page at a time as
 * the list reaches its end.
 */
@RunWith(RobolectricTestRunner.class)
public class AttentionListActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void theListShowsTheFollowedUsersAndAppendsTheNextPage() throws Exception {
        // every page answers the same three users, and says that more follow
        api.answer("dynamic_svr/v1/dynamic_svr/get_attention_user_info.json", "{\"code\":0,\"data\":{\"has_more\":1,"
                + "\"info\":[{\"uid\":1,\"uname\":\"Ann\"},{\"uid\":2,\"uname\":\"Bob\"},{\"uid\":3,\"uname\":\"Cid\"}]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        AttentionListActivity activity = Robolectric.buildActivity(AttentionListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);

        // the first page's end, shown, asks for the second page, whose users go in after the first's
        List<String> shown = new ArrayList<>();
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(list);
            shown.clear();
            AppStart.texts(list, shown);
            return count(shown) >= 6;
        });
        assertEquals(java.util.Arrays.asList("Ann", "Bob", "Cid", "Ann", "Bob", "Cid"), users(shown));
    }

    private static int count(List<String> texts) {
        return users(texts).size();
    }

    private static List<String> users(List<String> texts) {
        List<String> users = new ArrayList<>();
        for (String t : texts) {
            if (t.equals("Ann") || t.equals("Bob") || t.equals("Cid")) {
                users.add(t);
            }
        }
        return users;
    }
}
