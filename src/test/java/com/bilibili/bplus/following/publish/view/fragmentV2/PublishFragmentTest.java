package com.bilibili.bplus.following.publish.view.fragmentV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bplus.following.publish.view.AgreementActivity;
import com.bilibili.bplus.following.publish.view.FollowingPublishActivity;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.AttentionCallbacks;
import app.player.DeviceIdFacade;
import app.player.SkipConfig;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The publish page (activity://following/publish): a text is posted once the posting rules are
 * accepted and the server's check passes; with nothing written, there is nothing to post.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishFragmentTest {
    private static final String CREATE = "/dynamic_svr/v1/dynamic_svr/create_following";

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private FollowingPublishActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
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
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("activity://following/publish");
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(FollowingPublishActivity.class, intent).setup().get();
    }

    @Test
    public void aTextIsPostedOnceTheRulesAreAccepted() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/check_user_enable.json", "{\"code\":0,\"data\":{\"result\":0}}");
        api.answer("dynamic_svr/v1/dynamic_svr/create_following.json", "{\"code\":0,\"data\":{\"result\":0,\"dynamic_id\":901}}");
        ApiServer server = api.start();
        FollowingPublishActivity page = open();
        ((EditText) page.findViewById(R.id.following_edit)).setText("hello from the test");
        assertTrue(page.findViewById(R.id.publish_bt).isEnabled());

        page.findViewById(R.id.publish_bt).performClick();
        ShadowActivity.IntentForResult rules = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(AgreementActivity.class.getName(), rules.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(rules.intent, Activity.RESULT_OK, null);

        BangumiTestSupport.waitFor(() -> !server.posted(CREATE).isEmpty());
        List<Map<String, String>> posted = server.posted(CREATE);
        assertEquals("hello from the test", posted.get(0).get("content"));
        assertFalse(server.requested("/dynamic_svr/v1/dynamic_svr/check_user_enable").isEmpty());
    }

    @Test
    public void nothingWrittenIsNothingToPost() throws Exception {
        api.start();
        FollowingPublishActivity page = open();
        ((EditText) page.findViewById(R.id.following_edit)).setText("   ");
        assertFalse(page.findViewById(R.id.publish_bt).isEnabled());
    }

    @Test
    public void anAtTypedInTheTextOpensTheMentionList() throws Exception {
        api.start();
        FollowingPublishActivity page = open();
        ((EditText) page.findViewById(R.id.following_edit)).append("hi ");
        ((EditText) page.findViewById(R.id.following_edit)).append("@");
        assertTrue(mentionList(page) instanceof AttentionListFragment);
    }

    private static android.support.v4.app.Fragment mentionList(FollowingPublishActivity page) {
        PublishFragment publish = null;
        for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof PublishFragment) publish = (PublishFragment) f;
        }
        return publish.getChildFragmentManager().findFragmentById(R.id.bottom_container);
    }

    /** The next page of the mention list (asked for at its end) adds each of its users once to the list the page keeps. */
    @Test
    public void aNextPageOfTheMentionListKeepsEachUserOnce() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_attention_user_info.json", "{\"code\":0,\"data\":{\"has_more\":1,"
                + "\"info\":[{\"uid\":11,\"uname\":\"first\"},{\"uid\":12,\"uname\":\"second\"}]}}");
        api.start();
        FollowingPublishActivity page = open();
        ((EditText) page.findViewById(R.id.following_edit)).append("@");
        AttentionListFragment list = (AttentionListFragment) mentionList(page);
        BangumiTestSupport.waitFor(() -> ReflectionHelpers.getField(list, "userInfos") != null);

        ReflectionHelpers.<AttentionCallbacks.PagingCallback>getField(list, "presenter").onRefresh();
        BangumiTestSupport.waitFor(() -> ReflectionHelpers.<List<?>>getField(list, "userInfos").size() > 2);
        assertEquals(4, ReflectionHelpers.<List<?>>getField(list, "userInfos").size());
    }
}
