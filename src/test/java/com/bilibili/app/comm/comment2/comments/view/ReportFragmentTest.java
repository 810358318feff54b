package com.bilibili.app.comm.comment2.comments.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import tv.danmaku.bili.R;

/** Reporting a comment: the report route opens the screen, a chosen reason goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0, folder.newFolder("data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private StubSingleFragmentWithToolbarActivity openReport() {
        // the route is opened from a screen of the app
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putLong("oid", 100);
        extras.putInt("type", 1);
        extras.putLong("rpid", 7);
        extras.putString("nickName", "seven");
        extras.putString("content", "a rude comment");
        new ReportFragment.ReportRouteHandler().act(new RouteRequest2(host, Uri.parse("action://comment2/report"), extras));
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class, started).setup().get();
    }

    private List<Map<String, String>> waitForReports(StubSingleFragmentWithToolbarActivity activity) throws Exception {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return server.posted("/x/v2/reply/report");
    }

    @Test
    public void aTypedReasonIsSentAndTheScreenCloses() throws Exception {
        StubSingleFragmentWithToolbarActivity activity = openReport();
        assertEquals("seven: a rude comment", ((TextView) activity.findViewById(R.id.content)).getText().toString());
        View submit = activity.findViewById(R.id.submit);
        activity.findViewById(R.id.radio_12).performClick();
        EditText reason = activity.findViewById(R.id.edit);
        assertEquals(View.VISIBLE, reason.getVisibility());
        reason.setText("  it insults people ");
        submit.performClick();

        List<Map<String, String>> reports = waitForReports(activity);
        assertEquals(1, reports.size());
        assertEquals("7", reports.get(0).get("rpid"));
        assertEquals("100", reports.get(0).get("oid"));
        assertEquals("it insults people", reports.get(0).get("content"));
        assertEquals(activity.getString(R.string.comment2_report_result_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTypedReasonUnderThreeLettersIsRefusedAndAListedReasonHidesTheField() throws Exception {
        StubSingleFragmentWithToolbarActivity activity = openReport();
        activity.findViewById(R.id.radio_12).performClick();
        ((EditText) activity.findViewById(R.id.edit)).setText("no");
        activity.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.comment2_report_words_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(server.posted("/x/v2/reply/report").isEmpty());

        activity.findViewById(R.id.radio_1).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.edit).getVisibility());
        activity.findViewById(R.id.submit).performClick();
        assertEquals("1", waitForReports(activity).get(0).get("reason"));
    }
}
