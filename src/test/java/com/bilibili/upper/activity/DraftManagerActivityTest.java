package com.bilibili.upper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.bean.SelectVideo;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxSticker;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.upper.draft.DraftBean;
import com.bilibili.upper.draft.DraftStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.player.ClickDebouncer;
import app.player.R;
import tv.danmaku.bili.AppStart;

/**
 * The drafts page (its link, bilibili://uper/user_center/draft/): the signed-in account's drafts,
 * newest first, a draft deleted from its menu, and a draft opened with its lost music and sticker
 * dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftManagerActivityTest {

    /**
     * The draft store keeps one database for the process (a static handle, opened by the first
     * caller): each test starts it afresh on its own application's database.
     */
    @Before
    public void freshDraftStore() {
        ReflectionHelpers.setStaticField(DraftStore.class, "instance", null);
        ReflectionHelpers.setStaticField(DraftStore.class, "database", null);
    }

    @After
    public void signOut() throws Exception {
        AppStart.finishCalls();
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(DraftStore.class, "instance", null);
        ReflectionHelpers.setStaticField(DraftStore.class, "database", null);
        // the app's click debouncer is static: the next test's first click must not count as rapid
        ReflectionHelpers.setStaticField(ClickDebouncer.class, "lastClickTime", 0L);
    }

    @Test
    public void theDraftsPageListsTheAccountsDraftsAndDeletesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        BiliAccount.get(app).saveToken(9, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        DraftStore store = DraftStore.getInstance(app);
        store.saveDraft(draft(1, 9, "Beach day", 1000));
        store.saveDraft(draft(2, 9, "Harbour walk", 2000));
        store.saveDraft(draft(3, 8, "Someone else's", 3000));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://uper/user_center/draft/");
        DraftManagerActivity drafts = Robolectric.buildActivity(DraftManagerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = find(drafts.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        List<String> shown = AppStart.texts(layOut(list), new ArrayList<>());
        assertTrue(shown.toString(), shown.indexOf("Harbour walk") >= 0 && shown.indexOf("Harbour walk") < shown.indexOf("Beach day"));
        assertFalse(shown.contains("Someone else's"));

        // the second row's menu: delete, confirmed
        list.getChildAt(1).findViewById(R.id.more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(store.getDraftById(1));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Harbour walk", titleOf(layOut(list)));
    }

    @Test
    public void openingADraftWhoseMusicAndStickerFilesAreGoneDropsBoth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        BiliAccount.get(app).saveToken(9, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        File clip = new File(app.getFilesDir(), "clip.mp4");
        assertTrue(clip.createNewFile());
        EditVideoInfo info = new EditVideoInfo();
        info.setDraftId(1);
        info.getSelectVideoList().add(new SelectVideo(clip.getPath()));
        BMusic music = new BMusic();
        music.localPath = new File(app.getFilesDir(), "gone.mp3").getPath();
        info.getEditorMusicInfo().bMusicList = new ArrayList<>(Collections.singletonList(music));
        EditFxSticker fx = new EditFxSticker();
        fx.setId(7);
        fx.setFilePath(new File(app.getFilesDir(), "gone.animatedsticker").getPath());
        EditFxStickerClip sticker = new EditFxStickerClip();
        sticker.setEditFxSticker(fx);
        info.getEditFxStickerClipList().add(sticker);
        DraftBean saved = draft(1, 9, "Beach day", 1000);
        saved.current = DraftBean.current_edit;
        saved.videoJson = JSON.toJSONString(info);
        DraftStore store = DraftStore.getInstance(app);
        store.saveDraft(saved);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://uper/user_center/draft/");
        DraftManagerActivity drafts = Robolectric.buildActivity(DraftManagerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = find(drafts.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        layOut(list).getChildAt(0).findViewById(R.id.draft_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the checked draft is saved back without the music and the sticker whose files are gone
        EditVideoInfo checked = JSON.parseObject(store.getDraftById(1).videoJson, EditVideoInfo.class);
        assertTrue(checked.getEditorMusicInfo().bMusicList.isEmpty());
        assertTrue(checked.getEditFxStickerClipList().isEmpty());
    }

    private static DraftBean draft(long id, long mid, String title, long time) {
        DraftBean draft = new DraftBean();
        draft.draftId = id;
        draft.mid = mid;
        draft.time = time;
        draft.json = "{\"title\":\"" + title + "\"}";
        draft.current = DraftBean.current_upload;
        draft.videoJson = "{}";
        return draft;
    }

    private static String titleOf(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.desc)).getText().toString();
    }

    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
