package com.bilibili.bplus.baseplus.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bplus.baseplus.image.picker.ImagePickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The stickers' page: the account's stickers after the add tile, and the add tile opening the
 * picture picker, whose pictures become stickers.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerManageActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    private static File picture(File dir, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theAddTileOpensThePickerAndThePickedPictureBecomesASticker() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // the signed-out account's sticker folder holds one sticker
        picture(app.getDir("sticker-0", Context.MODE_PRIVATE), "1600000000000.png");

        StickerManageActivity activity = Robolectric.buildActivity(StickerManageActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        BangumiTestSupport.layout(grid);
        assertEquals(2, grid.getAdapter().getItemCount());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BangumiTestSupport.layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());

        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture(app.getCacheDir(), "picked.png").getAbsolutePath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("KEY_IMAGE_LIST", picked));
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(grid);
            return grid.getAdapter().getItemCount() == 3;
        });
        assertEquals(2, StickerManager.loadStickers(app).size());
    }
}
