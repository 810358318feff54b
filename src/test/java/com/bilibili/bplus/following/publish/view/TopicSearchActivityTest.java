package com.bilibili.bplus.following.publish.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import apiserver.ApiServer;
import app.player.CardRouter;
import app.player.R;
import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;

/**
 * The topic search that a card opens (activity://following/topic_search): it searches the card's
 * topic name, and the topic picked goes back to the card's page; when nothing is found, the name
 * typed is offered as a new topic.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicSearchActivityTest {
    private static final String PATH = "dynamic_svr/v1/dynamic_svr/topic_search.json";

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    /** The search page as a card's page opens it, with request code 7. */
    private TopicSearchActivity open(String answer, ApiServer[] server) throws Exception {
        api.answer(PATH, answer);
        server[0] = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        FragmentActivity card = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CardRouter.openTopicSearch(card, 7, "cat");
        ShadowActivity.IntentForResult started = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        return Robolectric.buildActivity(TopicSearchActivity.class, started.intent).setup().get();
    }

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    private static RecyclerView list(Activity page) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.topic_search_list);
        // the search waits for 300 ms of quiet typing, then asks the API off the main thread
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no topics listed", list.getAdapter().getItemCount() > 0);
        BangumiTestSupport.layout(list);
        return list;
    }

    @Test
    public void theTopicPickedGoesBackToTheCard() throws Exception {
        ApiServer[] server = new ApiServer[1];
        TopicSearchActivity page = open("{\"code\":0,\"data\":{\"list\":[{\"name\":\"cats\",\"is_activity\":1},{\"name\":\"cat videos\"}]}}", server);
        RecyclerView list = list(page);
        Map<String, String> asked = server[0].requested("/dynamic_svr/v1/dynamic_svr/topic_search").get(0);
        assertEquals("cat", asked.get("kw"));
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("#cats#", ((TextView) first.findViewById(R.id.topic_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.topic_activity).getVisibility());

        first.performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals("cats", result.getStringExtra("topic"));
    }

    @Test
    public void nothingFoundOffersTheNameAsANewTopic() throws Exception {
        TopicSearchActivity page = open("{\"code\":0,\"data\":{\"list\":[]}}", new ApiServer[1]);
        View only = list(page).getChildAt(0);
        assertEquals("#cat#", ((TextView) only.findViewById(R.id.topic_title)).getText().toString());
        assertEquals(View.VISIBLE, only.findViewById(R.id.new_topic).getVisibility());
    }
}
