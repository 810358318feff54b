package com.bilibili.upper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bilibili.upper.api.bean.VideoDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.player.R;
import tv.danmaku.bili.AppStart;

/** A manuscript's parts (分P管理): one removed, done hands the rest back to the form. */
@RunWith(RobolectricTestRunner.class)
public class EditVideoListActivityTest {

    @Test
    public void aRemovedPartIsLeftOutOfTheResult() {
        AppStart.startApp(RuntimeEnvironment.getApplication());
        ArrayList<VideoDetail.Videos> parts = new ArrayList<>();
        parts.add(part("Opening"));
        parts.add(part("Ending"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoListActivity.class)
                .putParcelableArrayListExtra("INTENT_VIDEOS", parts);
        EditVideoListActivity page = Robolectric.buildActivity(EditVideoListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = page.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // the last part comes first, numbered 2
        View first = list.getChildAt(0);
        assertEquals("2", ((TextView) first.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("Ending", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());

        first.findViewById(R.id.iv_pop).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.delete).performClick();
        shadowOf(page).clickMenuItem(R.id.menu_done);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        List<VideoDetail.Videos> left = JSON.parseArray(shadowOf(page).getResultIntent().getStringExtra("INTENT_VIDEOS_JSON"), VideoDetail.Videos.class);
        assertEquals(1, left.size());
        assertEquals("Opening", left.get(0).title);
        assertTrue(page.isFinishing());
    }

    private static VideoDetail.Videos part(String title) {
        VideoDetail.Videos part = new VideoDetail.Videos();
        part.title = title;
        return part;
    }
}
