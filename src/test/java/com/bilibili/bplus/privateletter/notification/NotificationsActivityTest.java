package com.bilibili.bplus.privateletter.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppStart;

/**
 * The notification lists: the uploader assistant's notices (action://link/upHelper, the message
 * center's row) and the system notifications, each read page by page from the message API.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private static RecyclerView listOf(Activity activity) {
        return find((ViewGroup) activity.findViewById(tv.danmaku.bili.R.id.content_layout));
    }

    private static RecyclerView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) return (RecyclerView) child;
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
        }
        return null;
    }

    private static List<String> shownBy(Activity activity, String text) throws Exception {
        List<String> shown = new ArrayList<>();
        BangumiTestSupport.waitFor(() -> {
            RecyclerView list = listOf(activity);
            if (list == null) return false;
            BangumiTestSupport.layout(list);
            shown.clear();
            AppStart.texts(list, shown);
            return shown.contains(text);
        });
        return shown;
    }

    @Test
    public void theUpHelperLinkOpensTheUploaderAssistantsNotices() throws Exception {
        api.answer("api/notify/get.up.list.do.json", "{\"code\":0,\"data\":["
                + "{\"id\":2,\"type\":1,\"title\":\"Your video passed review\",\"content\":\"It is public now\",\"time_at\":\"2026-12-01 10:00:00\",\"cursor\":\"2\"},"
                + "{\"id\":1,\"type\":1,\"title\":\"Your video was submitted\",\"content\":\"It waits for review\",\"time_at\":\"2026-11-30 09:00:00\",\"cursor\":\"1\"}]}");
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(home).call("action://link/upHelper");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), opened.getComponent().getClassName());
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class, opened).setup().get();

        List<String> shown = shownBy(activity, "Your video passed review");
        assertTrue(shown.toString(), shown.contains("It is public now"));
        // newest cursor first
        assertTrue(shown.toString(), shown.indexOf("Your video passed review") < shown.indexOf("Your video was submitted"));
        assertEquals(activity.getString(tv.danmaku.bili.R.string.notification_up), activity.getTitle().toString());
    }

    @Test
    public void theSystemNotificationsShowTheirTitleAndText() throws Exception {
        api.answer("api/notify/query.sysnotify.list.do.json", "{\"code\":0,\"data\":["
                + "{\"id\":5,\"type\":4,\"title\":\"Account notice\",\"content\":\"Your nickname was changed\",\"time_at\":\"2026-12-01 10:00:00\",\"cursor\":\"5\"}]}");
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());

        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();

        List<String> shown = shownBy(activity, "Account notice");
        assertTrue(shown.toString(), shown.contains("Your nickname was changed"));
    }
}
