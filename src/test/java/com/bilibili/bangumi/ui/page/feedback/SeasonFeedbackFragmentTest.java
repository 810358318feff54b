package com.bilibili.bangumi.ui.page.feedback;

import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.player.BangumiRouter;
import app.player.FeedbackSubmitAction;
import app.player.R;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bangumi.ui.widget.BangumiSingleFragmentActivity;
import com.bilibili.lib.router.ModuleBangumi;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import apiserver.ApiServer;

/** A season's feedback form: the chosen problem and the user's words go to the feedback service. */
@RunWith(RobolectricTestRunner.class)
public class SeasonFeedbackFragmentTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theFormSendsTheSeasonsProblem() throws Exception {
        ApiServer server = api.start();
        Router.getGlobal().install(ModuleBangumi.class);
        // ModuleFeedback's action
        Router.getGlobal().register("action://feedback/add-feedback-item/", FeedbackSubmitAction.class);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BangumiRouter.openSeasonFeedback(host, "Sky", "5");
        Intent opened = shadowOf(host).getNextStartedActivity();
        BangumiSingleFragmentActivity page = Robolectric.buildActivity(BangumiSingleFragmentActivity.class, opened).setup().get();

        page.findViewById(R.id.radio_12).performClick();
        ((EditText) page.findViewById(R.id.feedback_input)).setText(" out of sync ");
        page.findViewById(R.id.feedback_submit).performClick();
        waitFor(page::isFinishing);

        Map<String, String> sent = server.posted("/x/feedback/add").get(0);
        assertEquals("【番剧反馈】标题：Sky；ID：5；音画不同步描述：out of sync", sent.get("content"));
        assertEquals("162", sent.get("tag_id"));
    }
}
