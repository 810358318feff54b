package com.bilibili.bangumi.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import app.player.BangumiHelper;

import com.bilibili.bangumi.data.page.seasonlist.entity.BangumiBrief;
import com.bilibili.bangumi.data.support.BangumiBriefPlus;

import tv.danmaku.bili.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void theLoadingDialogIsA90dpSquareThatBackCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int side = BangumiHelper.dpToPx(activity, 90f);
        assertEquals(side, params.width);
        assertEquals(side, params.height);

        // a dialog made non-cancelable still closes on back
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void seasonStatusesFollowTheAiringState() {
        BangumiBrief brief = new BangumiBrief();
        brief.isFinish = true;
        brief.totalCount = "24";
        assertEquals("全24话", BangumiHelper.formatBriefStatus(brief));
        brief.isFinish = false;
        brief.isStarted = 1;
        brief.newestIndex = "-1";
        assertEquals("连载中", BangumiHelper.formatBriefStatus(brief));
        brief.newestIndex = "7";
        assertEquals("更新至第7话", BangumiHelper.formatBriefStatus(brief));
        brief.isStarted = 0;
        assertEquals("即将开播", BangumiHelper.formatBriefStatus(brief));

        BangumiBriefPlus plus = new BangumiBriefPlus();
        plus.newestIndex = "-1";
        assertEquals("即将开播", BangumiHelper.formatBriefPlusStatus(plus));
        assertEquals("", BangumiHelper.formatBriefPlusStatus(null));
    }

    @Test
    public void publishProgressTakesTheFormOfTheSeasonType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(activity.getString(R.string.bangumi_detail_publish_progress_pgc_without_space, "12"),
                BangumiHelper.formatPublishProgress(activity, "12", false, 1));
        assertEquals(activity.getString(R.string.bangumi_detail_publish_progress_ohter_with_space, "12"),
                BangumiHelper.formatPublishProgress(activity, "12", true, 3));
        assertEquals(activity.getString(R.string.bangumi_detail_publish_all_movie),
                BangumiHelper.formatPublishProgress(activity, "1", false, 2));
        assertEquals(activity.getString(R.string.bangumi_detail_publish_progress_index_not_number_without_space, "SP"),
                BangumiHelper.formatPublishProgress(activity, "SP", false, 1));
    }
}
