package com.bilibili.bplus.im.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bplus.im.conversation.ConversationActivity;
import com.bilibili.bplus.im.share.ShareContactItemModel;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.player.DeviceIdFacade;
import app.player.SkipConfig;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The contacts: the account's followings and fans from the relation API, page by page; a row opens
 * the chat with that user, or, when a share picks its receiver, hands the user back.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void signOut() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
    }

    private static String user(long mid, String name, int special) {
        return "{\"mid\":" + mid + ",\"uname\":\"" + name + "\",\"face\":\"\",\"special\":" + special
                + ",\"official_verify\":{\"type\":-1}}";
    }

    private ContactActivity open(Intent intent) throws Exception {
        api.answer("x/v2/account/myinfo.json", "{\"code\":0,\"data\":{}}")
                .answer("x/relation/followings.json", "{\"code\":0,\"data\":{\"list\":[" + user(21, "Painter", 1) + ","
                        + user(22, "Baker", 0) + "]}}")
                .answer("x/relation/followers.json", "{\"code\":0,\"data\":{\"list\":[" + user(31, "Fan", 0) + "]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        signIn(app);
        return Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
    }

    private static RecyclerView listOf(ContactActivity activity, int page, int count) throws Exception {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(page, false);
        final RecyclerView[] list = {null};
        BangumiTestSupport.waitFor(() -> {
            View frame = activity.getSupportFragmentManager().getFragments().size() > page
                    ? activity.getSupportFragmentManager().getFragments().get(page).getView() : null;
            list[0] = frame == null ? null : frame.findViewById(R.id.recycler);
            if (list[0] != null) {
                BangumiTestSupport.layout(list[0]);
            }
            return list[0] != null && list[0].getAdapter().getItemCount() == count + 1;
        });
        return list[0];
    }

    private static String nameAt(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void theFollowingsAndFansAreListedAndARowOpensTheChat() throws Exception {
        ContactActivity contacts = open(ContactActivity.createIntent(RuntimeEnvironment.getApplication()));
        RecyclerView followings = listOf(contacts, 0, 2);
        assertEquals("Painter", nameAt(followings, 0));
        assertEquals("Baker", nameAt(followings, 1));
        // a special follow carries its mark after the name
        assertTrue(((TextView) followings.getChildAt(0).findViewById(R.id.name)).getCompoundDrawables()[2] != null);

        followings.getChildAt(1).performClick();
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(22L, chat.getLongExtra("reciveid", 0));

        assertEquals("Fan", nameAt(listOf(contacts, 1, 1), 0));
    }

    @Test
    public void aSharePicksItsReceiverFromTheList() throws Exception {
        ContactActivity contacts = open(ContactActivity.createIntentWithMode(RuntimeEnvironment.getApplication(), 2));
        listOf(contacts, 0, 2).getChildAt(0).performClick();
        assertTrue(contacts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        ShareContactItemModel picked = shadowOf(contacts).getResultIntent().getParcelableExtra("share_result");
        assertEquals(21L, picked.targetId);
        assertEquals("Painter", picked.name);
        assertEquals(1, picked.type);
    }

    /** Signs in through the passport stand-in (the lists are the account's). */
    private static void signIn(final Application app) throws Exception {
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
    }
}
