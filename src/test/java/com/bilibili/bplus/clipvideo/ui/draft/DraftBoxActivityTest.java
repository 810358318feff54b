package com.bilibili.bplus.clipvideo.ui.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The clip draft box that its link opens (activity://clip/draft-box): the account's saved drafts
 * with their duration and edit time; a draft's sheet deletes it, once confirmed, from the list and
 * the store.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftBoxActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void theDraftBoxListsAndDeletesTheDrafts() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        File video = api.newFile("draft.mp4");
        VideoClipEditSession draft = new VideoClipEditSession("20261216");
        draft.setVideoPath(video.getPath());
        draft.setVideoDuration(125000);
        draft.setLastEditTimestamp(System.currentTimeMillis());
        draft.saveToDraft(app);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("activity://clip/draft-box");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(DraftBoxActivity.class.getName(), intent.getComponent().getClassName());
        DraftBoxActivity box = Robolectric.buildActivity(DraftBoxActivity.class, intent).setup().get();

        RecyclerView list = box.findViewById(R.id.video_recycler);
        BangumiTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        BangumiTestSupport.layout(list);
        List<String> shown = AppStart.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("02:05"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView operations = sheet.findViewById(R.id.list);
        BangumiTestSupport.layout(operations);
        operations.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(VideoClipEditSession.readFromDraft(app).isEmpty());
    }
}
