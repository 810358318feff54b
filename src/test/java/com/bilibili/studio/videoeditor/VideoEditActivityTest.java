package com.bilibili.studio.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.bplus.clipvideo.ui.draft.ClipEditorManager;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.common.intent.IntentDataKeeper;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.sticker.EditStickerItemProvider;
import com.bilibili.studio.videoeditor.editor.sticker.EditStickerTabItem;
import com.bilibili.studio.videoeditor.editor.sticker.customize.CustomizeStickerProvider;
import com.bilibili.studio.videoeditor.editor.sticker.customize.EditCustomizeSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import tv.danmaku.bili.AppStart;

/** The video editor, opened as the following publisher opens it on a picked video: its timeline holds that video. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    @Test
    public void editsThePickedVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = new File(app.getExternalCacheDir(), "picked.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");

        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        ClipEditorManager.publishClips(picker, new Bundle(), new ArrayList<>(), "", Collections.singletonList(video.getPath()));
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), started.getComponent().getClassName());

        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, started).setup().get();
        // the clips are built off the main thread; the preview panel comes once the timeline is made
        BangumiTestSupport.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return editor.getSupportFragmentManager().findFragmentByTag("VideoPreviewFragment") != null;
        });
        assertNotNull(editor.getTimeline());
        // the picked video's 4 s, as far as the clip's limits keep them
        long duration = editor.getTimeline().getDuration();
        assertTrue(String.valueOf(duration), duration > 0 && duration <= 4_000_000L);
    }

    @Test
    public void nextSavesTheEditAsJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        VideoEditActivity editor = openEditorOnAPickedVideo(app);

        // Next keeps the edit (its clips, whose frames point back at them) as JSON for the upload screen, which reads the clip back
        editor.nextButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        BClip clip = editor.editVideoInfo.getBClipList().get(0);
        BClip saved = IntentDataKeeper.Companion.getInstance().getData(editor, "edit_video_info", EditVideoInfo.class).getBClipList().get(0);
        assertEquals(clip.id, saved.id);
        assertEquals(clip.videoPath, saved.videoPath);
        assertEquals(clip.endTime, saved.endTime);
    }

    @Test
    public void theStickerPanelAsksAgainForTheStickersTheEditorCouldNotGet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        File data = new File(app.getCacheDir(), "api");
        ApiServer server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            VideoEditActivity editor = openEditorOnAPickedVideo(app);
            // the editor asked for the sticker categories as it opened, and got none
            BangumiTestSupport.waitFor(() -> !server.requested("/x/app/material/pre").isEmpty());
            List<EditStickerTabItem> tabs = ReflectionHelpers.getField(EditStickerItemProvider.getInstance(), "tabItems");
            assertEquals(1, tabs.size());

            File material = new File(data, "x/app/material");
            material.mkdirs();
            Files.write(new File(material, "pre.json").toPath(), ("{\"code\":0,\"data\":{\"vsticker_with_category\":[{\"id\":1,\"rank\":1,\"name\":\"Cute\","
                    + "\"children\":[{\"id\":7,\"rank\":1,\"duration_ms\":3000,\"name\":\"Cat\",\"download_url\":\"http://static.example/cat.zip\","
                    + "\"cover\":\"http://static.example/cat.png\"}]}]}}").getBytes(StandardCharsets.UTF_8));
            // the sticker panel's list asks for its tabs again, and the server's category follows the own-sticker tab
            EditStickerItemProvider.getInstance().getTabItems(editor);
            BangumiTestSupport.waitFor(() -> tabs.size() == 2);
            assertEquals("Cute", tabs.get(1).getLabel());
        } finally {
            System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
            server.stop();
        }
    }

    @Test
    public void theStickerPanelAddsAnOwnSticker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // one sticker of the user's own, which the own-sticker tab lists after its add button
        ReflectionHelpers.setStaticField(CustomizeStickerProvider.class, "instance", null);
        EditCustomizeSticker own = new EditCustomizeSticker();
        own.sticker_id = System.nanoTime();
        own.filePath = app.getCacheDir() + "/own.png";
        assertEquals(0, CustomizeStickerProvider.getInstance(app).addSticker(own));
        VideoEditActivity editor = openEditorOnAPickedVideo(app);

        editor.showSticker(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View panel = editor.getStickerFragment().getView();
        // "Add" pauses the playback and opens the sticker list
        panel.findViewById(EditorResources.IdRes2.tv_add).performClick();
        RecyclerView items = panel.findViewById(EditorResources.IdRes2.rv_sticker_items);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 360);
        items.getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(editor.getTimeline().getFirstAnimatedSticker());
    }

    /** Opens the editor as the following publisher does on a picked 4 s video, and waits for its preview panel. */
    private static VideoEditActivity openEditorOnAPickedVideo(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = new File(app.getExternalCacheDir(), "picked.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        ClipEditorManager.publishClips(picker, new Bundle(), new ArrayList<>(), "", Collections.singletonList(video.getPath()));
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        BangumiTestSupport.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return editor.getSupportFragmentManager().findFragmentByTag("VideoPreviewFragment") != null;
        });
        return editor;
    }
}
