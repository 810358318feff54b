package com.bilibili.bplus.following.publish.view.fragmentV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bplus.following.publish.view.FollowingPublishActivity;
import com.bilibili.bplus.followingcard.api.entity.RepostInfo;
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

import java.util.HashMap;
import java.util.Map;

import apiserver.ApiServer;
import app.player.DeviceIdFacade;
import app.player.SkipConfig;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * A card's repost (action://following/repost-publish): the repost page shows the card, and the text
 * written goes out as a repost of that dynamic once the posting rules are accepted.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareRepostFragmentTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void aDynamicIsReposted() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/check_user_enable.json", "{\"code\":0,\"data\":{\"result\":0}}");
        api.answer("dynamic_svr/v1/dynamic_svr/repost_following.json", "{\"code\":0,\"data\":{\"result\":0,\"dynamic_id\":902}}");
        ApiServer server = api.start();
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

        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putParcelable("cardInfo", new RepostInfo.Builder().withName("Ann").withDescription("two drawings")
                .withDynamicId(301).withUid(7).withType(2).build());
        Router.getGlobal().withContext(card).withExtras(extras).open("action://following/repost-publish");
        Intent intent = shadowOf(card).getNextStartedActivityForResult().intent;
        FollowingPublishActivity page = Robolectric.buildActivity(FollowingPublishActivity.class, intent).setup().get();
        assertEquals("@Ann", ((TextView) page.findViewById(R.id.author)).getText().toString());

        ((EditText) page.findViewById(R.id.following_edit)).setText("look at this");
        page.findViewById(R.id.publish_bt).performClick();
        ShadowActivity.IntentForResult rules = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(rules.intent, Activity.RESULT_OK, null);

        String path = "/dynamic_svr/v1/dynamic_svr/repost_following";
        BangumiTestSupport.waitFor(() -> !server.posted(path).isEmpty());
        Map<String, String> posted = server.posted(path).get(0);
        assertEquals("look at this", posted.get("content"));
        assertEquals("301", posted.get("dyn_id"));
        BangumiTestSupport.waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }
}
