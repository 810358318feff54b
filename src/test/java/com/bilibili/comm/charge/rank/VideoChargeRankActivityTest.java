package com.bilibili.comm.charge.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import tv.danmaku.bili.R;

/** The charge rank screen of a video: one request fills the video tab and the up's tab, with no empty-rank tip above their rows. */
@RunWith(RobolectricTestRunner.class)
public class VideoChargeRankActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        File rank = new File(data, "x/ugcpay-rank/v1/elec/month.json");
        rank.getParentFile().mkdirs();
        Files.write(rank.toPath(), ("{\"code\":0,\"data\":{\"av_count\":1,\"up_count\":2,"
                + "\"av_list\":[{\"mid\":2001,\"pay_mid\":11,\"rank\":1,\"uname\":\"videofan\",\"elec_num\":50}],"
                + "\"up_list\":[{\"mid\":2001,\"pay_mid\":12,\"rank\":1,\"uname\":\"upfan\",\"elec_num\":80},"
                + "{\"mid\":2001,\"pay_mid\":13,\"rank\":2,\"uname\":\"secondfan\",\"elec_num\":20}]}}")
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        // what the app's start does before any avatar shows: the image pipeline
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void bothTabsShowTheirRankFromOneRequest() {
        Intent intent = VideoChargeRankActivity.createIntent(RuntimeEnvironment.getApplication(), 2001, "170001", 0);
        VideoChargeRankActivity activity = Robolectric.buildActivity(VideoChargeRankActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (!texts(activity).contains("videofan") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }

        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.contains("videofan"));
        activity.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        shown = texts(activity);
        assertTrue(shown.toString(), shown.contains("upfan"));
        assertTrue(shown.toString(), shown.contains("secondfan"));
        // both tabs' pages are in the pager: neither says that no one has charged
        assertFalse(shown.toString(), shown.contains(activity.getString(R.string.charge_no_data_tips)));
        assertEquals("main.chargelist.0.0.pv", activity.getPageName());
    }

    private static List<String> texts(VideoChargeRankActivity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
