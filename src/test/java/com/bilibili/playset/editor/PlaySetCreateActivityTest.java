package com.bilibili.playset.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import apiserver.ApiServer;
import app.R;
import app.player.BoxingPicker;
import app.player.HttpClientHolder;
import tv.danmaku.bili.AppStart;

/** Creating a play set posts the form to the play set API and hands the new folder's id back. */
@RunWith(RobolectricTestRunner.class)
public class PlaySetCreateActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) server.stop();
    }

    @Test
    public void savingCreatesThePlaySet() throws Exception {
        File data = folder.newFolder("data");
        File answer = new File(data, "x/v3/fav/folder/add.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"code\":0,\"data\":{\"id\":42,\"title\":\"Songs\"}}".getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());

        Activity activity = Robolectric.setupActivity(PlaySetCreateActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.playset_title)).setText("Songs");
        activity.findViewById(R.id.playset_save).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(42L, shadow.getResultIntent().getLongExtra(PlaySetEditorFragment.RESULT_ID, 0));
    }

    /** A second tap on save while the first is on its way creates no second play set. */
    @Test
    public void tappingSaveTwiceCreatesOnePlaySet() throws Exception {
        File data = folder.newFolder("data");
        File answer = new File(data, "x/v3/fav/folder/add.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"code\":0,\"data\":{\"id\":42}}".getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());

        Activity activity = Robolectric.setupActivity(PlaySetCreateActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.playset_title)).setText("Songs");
        activity.findViewById(R.id.playset_save).performClick();
        activity.findViewById(R.id.playset_save).performClick();
        for (int i = 0; i < 100 && (!activity.isFinishing() || server.posted("/x/v3/fav/folder/add").size() < 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(1, server.posted("/x/v3/fav/folder/add").size());
    }

    /** The editor's route (activity://playset/box/edit) opens the form filled from the play set it is given. */
    @Test
    public void theEditRouteOpensTheFormFilledFromItsPlaySet() {
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle playSet = new Bundle();
        playSet.putString(PlaySetEditorFragment.EXTRA_TITLE, "Songs");
        playSet.putString(PlaySetEditorFragment.EXTRA_INTRO, "Loud ones");
        playSet.putInt(PlaySetEditorFragment.EXTRA_PRIVACY, 1);
        Router.getGlobal().withContext(host).withExtras(playSet).open("activity://playset/box/edit");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(PlaySetEditorActivity.class.getName(), opened.getComponent().getClassName());

        Activity editor = Robolectric.buildActivity(PlaySetEditorActivity.class, opened).setup().get();
        assertEquals("Songs", ((EditText) editor.findViewById(R.id.playset_title)).getText().toString());
        assertEquals("Loud ones", ((EditText) editor.findViewById(R.id.playset_intro)).getText().toString());
        assertTrue(((CheckBox) editor.findViewById(R.id.playset_privacy)).isChecked());
    }

    /** A cover picked from the album shows, is uploaded, and its address goes with the new play set. */
    @Test
    public void aPickedCoverIsUploadedWithThePlaySet() throws Exception {
        File data = folder.newFolder("data");
        File added = new File(data, "x/v3/fav/folder/add.json");
        added.getParentFile().mkdirs();
        Files.write(added.toPath(), "{\"code\":0,\"data\":{\"id\":7}}".getBytes(StandardCharsets.UTF_8));
        File uploaded = new File(data, "x/upload/app/image.json");
        uploaded.getParentFile().mkdirs();
        Files.write(uploaded.toPath(), "{\"code\":0,\"data\":{\"location\":\"https://i0.example/cover/1.jpg\"}}"
                .getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        AppStart.startApp(RuntimeEnvironment.getApplication());
        File picture = folder.newFile("picked.png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
            Bitmap.createBitmap(32, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity activity = Robolectric.setupActivity(PlaySetCreateActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.playset_title)).setText("Covers");
        activity.findViewById(R.id.playset_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlaySetImagePickDialog dialog = (PlaySetImagePickDialog) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag("playset_cover");
        dialog.getView().findViewById(R.id.photo_choose).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.bilibili.app.imagepicker.PickerActivity", picker.intent.getComponent().getClassName());

        ArrayList<BaseMedia> picked = new ArrayList<>();
        picked.add(new ImageMedia("1", picture.getPath()));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(BoxingPicker.EXTRA_SELECTED_MEDIA, picked));
        for (int i = 0; i < 200 && server.posted("/x/upload/app/image").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, server.posted("/x/upload/app/image").size());
        // the upload's answer comes back on the main thread
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        activity.findViewById(R.id.playset_save).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("https://i0.example/cover/1.jpg", server.posted("/x/v3/fav/folder/add").get(0).get("cover"));
    }
}
