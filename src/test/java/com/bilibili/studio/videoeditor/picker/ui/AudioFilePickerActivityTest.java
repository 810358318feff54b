package com.bilibili.studio.videoeditor.picker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;

import tv.danmaku.bili.AppStart;

/** The local audio folder picker: a mounted volume is the root entry, a tap opens it, back climbs up before it closes. */
@RunWith(RobolectricTestRunner.class)
public class AudioFilePickerActivityTest {

    @Test
    public void browsesFoldersAndClimbsBackUp() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        File volume = new File(app.getCacheDir(), "sdcard");
        new File(volume, "Music").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(volume, "song.mp3"))) {
            out.write(new byte[16]);
        }
        new File(volume, "notes.txt").createNewFile();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", volume, "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        ActivityController<AudioFilePickerActivity> controller = Robolectric.buildActivity(AudioFilePickerActivity.class).setup();
        AudioFilePickerActivity picker = controller.get();
        RecyclerView list = picker.findViewById(com.bilibili.studio.videoeditor.EditorResources.IdRes2.rv);
        View up = picker.findViewById(com.bilibili.studio.videoeditor.EditorResources.IdRes2.dir_up);
        layOut(list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, up.getVisibility());

        list.getChildAt(0).performClick();
        layOut(list);
        // the folder first, then the audio file; the text file is left out
        assertEquals(2, list.getAdapter().getItemCount());
        TextView folder = list.getChildAt(0).findViewById(com.bilibili.studio.videoeditor.EditorResources.IdRes2.tv_title);
        assertEquals("Music", folder.getText().toString());
        assertEquals(View.VISIBLE, up.getVisibility());

        picker.onBackPressed();
        layOut(list);
        assertFalse(picker.isFinishing());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, up.getVisibility());

        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    private static void layOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
