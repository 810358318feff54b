package com.bilibili.bililive.videoliveplayer.ui.live.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.HttpClientHolder;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRhythmItem;
import com.bilibili.norraria.videoliveplayer.ui.live.RhythmListAdapter;

import org.junit.After;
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
import tv.danmaku.bili.R;

/** The VIP rhythm danmaku page (the room's beats dialog opens it): an annual VIP sees their rhythm danmaku. */
@RunWith(RobolectricTestRunner.class)
public class VipRhythmFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void anAnnualVipSeesTheirRhythmDanmaku() throws Exception {
        File data = folder.newFolder("data");
        new File(data, "live").mkdirs();
        Files.write(new File(data, "live/getUserSeeds2.json").toPath(),
                "{\"code\":0,\"data\":{\"is_open\":true,\"vip\":{\"vip\":1,\"svip\":1}}}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "live/getRhythmDanmuList.json").toPath(),
                "{\"code\":0,\"data\":{\"beats\":[{\"id\":7,\"content\":\"Go team\",\"status\":1}]}}".getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliContext.attach(RuntimeEnvironment.getApplication());

        StubSingleFragmentWithToolbarActivity page = Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class,
                VipRhythmFragment.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        VipRhythmFragment fragment = (VipRhythmFragment) page.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = fragment.getRecyclerView();
        boolean shown = false;
        for (int i = 0; i < 100 && !shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView content = list.getChildAt(c).findViewById(R.id.storm_content);
                shown |= content != null && "Go team".contentEquals(content.getText());
            }
        }
        assertTrue("the rhythm danmaku is listed", shown);
    }

    @Test
    public void aReusedRowShowsItsOwnBeatAndEditButton() {
        // an approved beat, one in review (no reason given yet) and an approved one again
        List<NorraRiaRhythmItem> beats = new ArrayList<>();
        beats.add(beat("Go team", 2));
        beats.add(beat("Not yet", -2));
        beats.add(beat("Well played", 2));
        RhythmListAdapter adapter = new RhythmListAdapter();
        adapter.setRhythmItems(beats);
        // one row bound to each beat in turn, as a scrolling list reuses it
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(2));
        adapter.onBindViewHolder(row, 2);
        adapter.onBindViewHolder(row, 3);
        // the beat in review shows no text of the beat before it
        assertEquals("", String.valueOf(((TextView) row.itemView.findViewById(R.id.storm_content)).getText()));
        adapter.onBindViewHolder(row, 4);
        assertEquals("Well played", String.valueOf(((TextView) row.itemView.findViewById(R.id.storm_content)).getText()));
        // an approved beat may be edited again: its button shows
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.edit_storm).getVisibility());
    }

    private static NorraRiaRhythmItem beat(String content, int status) {
        NorraRiaRhythmItem beat = new NorraRiaRhythmItem();
        beat.mContent = content;
        beat.mStatus = status;
        return beat;
    }
}
