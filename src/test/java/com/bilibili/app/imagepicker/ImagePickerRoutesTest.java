package com.bilibili.app.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import app.player.BoxingManager;
import app.player.BoxingMediaLoadTest;

import com.bilibili.base.BiliContext;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.router.ModuleImagepicker;
import com.bilibili.lib.router.Router;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * ModuleImagepicker's routes: the picker (action://main/picker-media-intent) lists the media
 * store's images and counts the ones checked; the viewer (action, then activity://main/local-viewer,
 * as the bangumi pages open it) pages through the images it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerRoutesTest {
    private Application app;
    private Router router;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Fresco.initialize(app);
        router = Router.getGlobal();
        router.attach(app);
        router.install(ModuleImagepicker.class);
    }

    @After
    public void tearDown() {
        BoxingManager.getInstance().setPickerConfig(null);
    }

    private String imageFile(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        file.createNewFile();
        return file.getPath();
    }

    private void addImage(String id, String name, long modified) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", imageFile(name));
        values.put("_size", "1024");
        values.put("mime_type", "image/jpeg");
        values.put("bucket_id", "10");
        values.put("bucket_display_name", "Camera");
        values.put("date_modified", modified);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void thePickerRouteListsTheStoresImagesAndCountsTheCheckedOnes() throws Exception {
        Robolectric.setupContentProvider(BoxingMediaLoadTest.MediaStoreProvider.class, "media");
        addImage("1", "a.jpg", 100);
        addImage("2", "b.jpg", 200);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent intent = router.withContext(app).withExtra("mode", PickerConfig.Mode.MULTI_IMG.ordinal())
                .call("action://main/picker-media-intent");
        Activity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.media_recycleview);
        for (int i = 0; i < 300 && grid.getChildCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getItemCount());

        Button ok = picker.findViewById(R.id.choose_ok_btn);
        MediaItemLayout first = (MediaItemLayout) grid.getChildAt(0);
        first.getCheckView().performClick();
        assertTrue(ok.isEnabled());
        assertEquals(picker.getString(R.string.picker_image_select_ok, "1", "9"), ok.getText().toString());
        first.getCheckView().performClick();
        assertEquals(false, ok.isEnabled());
    }

    @Test
    public void theLocalViewerRouteShowsTheGivenImagesFromTheStartOne() throws Exception {
        ArrayList<BaseMedia> images = new ArrayList<>();
        images.add(new ImageMedia("1", imageFile("a.jpg")));
        images.add(new ImageMedia("2", imageFile("b.jpg")));
        Bundle data = new Bundle();
        data.putParcelableArrayList("all_images", images);
        data.putInt("start", 1);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = router.withContext(host).withExtras(data).call("action://main/local-viewer");
        router.withContext(host).withExtras(args).open("activity://main/local-viewer");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(LocalViewerActivity.class.getName(), intent.getComponent().getClassName());

        LocalViewerActivity viewer = Robolectric.buildActivity(LocalViewerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", viewer.getToolbar().getTitle().toString());
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        assertEquals("1/2", viewer.getToolbar().getTitle().toString());
    }
}
