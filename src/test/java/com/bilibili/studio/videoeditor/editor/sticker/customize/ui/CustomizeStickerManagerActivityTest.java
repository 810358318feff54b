package com.bilibili.studio.videoeditor.editor.sticker.customize.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.editor.sticker.customize.CustomizeStickerProvider;
import com.bilibili.studio.videoeditor.editor.sticker.customize.EditCustomizeSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.bili.AppStart;

/**
 * The editor's own-sticker manager: it lists the stickers the user made, a delete marks one, and only "next" removes
 * it from the store (back leaves the store as it was).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizeStickerManagerActivityTest {
    @Test
    public void aDeletedStickerLeavesTheStoreOnlyWhenSaved() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // the store is one per process, on the first context's database: this test's is opened afresh
        ReflectionHelpers.setStaticField(CustomizeStickerProvider.class, "instance", null);
        CustomizeStickerProvider store = CustomizeStickerProvider.getInstance(app);
        long base = System.nanoTime();
        for (int i = 0; i < 2; i++) {
            EditCustomizeSticker sticker = new EditCustomizeSticker();
            sticker.sticker_id = base + i;
            sticker.filePath = app.getCacheDir() + "/sticker" + i + ".png";
            assertEquals(0, store.addSticker(sticker));
        }
        int count = store.getStickers().size();

        CustomizeStickerManagerActivity backedOut = Robolectric.buildActivity(CustomizeStickerManagerActivity.class).setup().get();
        RecyclerView list = layOut(backedOut);
        assertEquals(count, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(EditorResources.IdRes2.tv_delete).performClick();
        assertEquals(count - 1, list.getAdapter().getItemCount());
        backedOut.onBackPressed();
        assertEquals(count, store.getStickers().size());

        CustomizeStickerManagerActivity manager = Robolectric.buildActivity(CustomizeStickerManagerActivity.class).setup().get();
        list = layOut(manager);
        // the newest sticker stands first
        list.getChildAt(0).findViewById(EditorResources.IdRes2.tv_delete).performClick();
        manager.findViewById(EditorResources.IdRes2.tv_action_next).performClick();
        assertTrue(manager.isFinishing());
        assertEquals(count - 1, store.getStickers().size());
        boolean newestKept = false;
        for (EditCustomizeSticker sticker : store.getStickers()) {
            newestKept |= sticker.sticker_id == base + 1;
        }
        assertFalse(newestKept);
    }

    private static RecyclerView layOut(CustomizeStickerManagerActivity manager) {
        RecyclerView list = manager.findViewById(EditorResources.IdRes2.rv_manage_sticker);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
