package com.bilibili.column.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.player.ColumnRouter;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.account.BiliAccount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * An article's report, opened from the article's menu through the column's route: a reason is needed
 * before anything is sent; the chosen reason goes to the API with the article, and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theChosenReasonIsSentForTheArticle() throws Exception {
        ApiServer server = api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        BiliAccount.get(app).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ColumnRouter.openColumnReport(host, 42);
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity page = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();

        page.findViewById(R.id.submit).performClick();
        assertTrue(server.posted("/x/article/complaints").isEmpty());

        RadioGroup reasons = page.findViewById(R.id.column_report_reasons);
        ((RadioButton) reasons.getChildAt(3)).setChecked(true);
        page.findViewById(R.id.submit).performClick();
        BangumiTestSupport.waitFor(page::isFinishing);
        List<Map<String, String>> sent = server.posted("/x/article/complaints");
        assertEquals(1, sent.size());
        assertEquals("42", sent.get(0).get("aid"));
        assertEquals("4", sent.get(0).get("type"));
    }
}
