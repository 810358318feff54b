package com.bilibili.upper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.player.ArchiveTaskStore;
import app.player.HttpClientHolder;
import app.player.UploadTask;
import app.player.UploadTaskDb;
import com.bilibili.upper.archive.bean.ArchiveTaskBean;
import com.bilibili.upper.videoup.UploadManager;
import com.bilibili.upper.videoup.model.TaskInfo;
import com.bilibili.upper.contribute.up.ui.ManuscriptEditActivity;
import tv.danmaku.bili.AppStart;

/**
 * The uploader's centre and the manuscript list it leads to, each opened by its link through the
 * app's router: the centre asks for its index and lists the manuscripts; the list pages the
 * manuscripts and a manuscript's buttons act on it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpperCenterMainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private File data;

    @After
    public void stopServer() throws Exception {
        AppStart.finishCalls();
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    private void startApp() throws Exception {
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        AppStart.startApp(RuntimeEnvironment.getApplication());
    }

    private static Activity open(String link) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open(link);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull("no screen opens " + link, next);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(page, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theCentreListsTheManuscripts() throws Exception {
        data = folder.newFolder("data");
        write("x/app/up/message.json", "{\"code\":0,\"data\":{\"title\":\"Welcome\",\"time\":\"\"}}");
        write("x/app/up/index.json", "{\"code\":0,\"data\":{\"archives\":[{\"aid\":7,\"title\":\"Holiday clip\","
                + "\"duration\":90,\"state_panel\":0}],\"audits\":[],"
                + "\"scrolls\":[{\"id\":3,\"type\":3,\"name\":\"Summer event\",\"new\":1,\"link\":\"https://www.example.com/event\"}]}}");
        startApp();

        Activity centre = open("activity://uper/");
        assertTrue(centre instanceof UpperCenterMainActivity);
        RecyclerView list = find(centre.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("1", server.requested("/x/app/up/index").get(0).get("version"));
        List<String> texts = AppStart.texts(layOut(list), new ArrayList<>());
        assertTrue(texts.toString(), texts.contains("Holiday clip"));
        // the flipper shows the index's activity, tagged new
        assertTrue(texts.toString(), texts.contains("Summer event"));
        assertTrue(texts.toString(), texts.contains("New"));
    }

    @Test
    public void theManuscriptListPagesAndItsButtonsAct() throws Exception {
        data = folder.newFolder("data");
        write("x/app/up/archives.json", "{\"code\":0,\"data\":{\"archives\":[{\"aid\":9,\"title\":\"Cooking night\",\"state_panel\":0}],"
                + "\"arc_audits\":[{\"Archive\":{\"aid\":9,\"title\":\"Cooking night\"},"
                + "\"app_rules\":{\"show_stats\":0,\"out_oper\":[{\"name\":\"Edit it\",\"type\":2}],\"more_oper\":[]}}]}}");
        startApp();

        Activity manuscripts = open("activity://uper/manuscript-list/");
        assertTrue(manuscripts instanceof ArchiveManagerActivity);
        RecyclerView list = find(manuscripts.getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Map<String, String> asked = server.requested("/x/app/up/archives").get(0);
        assertEquals("1", asked.get("pn"));
        assertEquals("20", asked.get("ps"));
        layOut(list);
        assertTrue(AppStart.texts(list, new ArrayList<>()).contains("Cooking night"));

        // the server's rule gives the row an edit button, which opens the manuscript's form
        TextView edit = findText(list, "Edit it");
        assertNotNull(edit);
        edit.performClick();
        Intent next = shadowOf(manuscripts).getNextStartedActivity();
        assertEquals(ManuscriptEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9L, next.getLongExtra("aid", 0));
    }

    @Test
    public void aPausedUploadGoesOnWhenResumed() throws Exception {
        data = folder.newFolder("data");
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        File video = folder.newFile("trip.mp4");
        Files.write(video.toPath(), new byte[4096]);
        TaskInfo upload = new TaskInfo();
        upload.taskId = 5;
        upload.filePath = video.getAbsolutePath();
        upload.taskStatus = "3";
        UploadTaskDb.getInstance(app).saveTask(upload);
        ArchiveTaskBean saved = new ArchiveTaskBean();
        saved.taskId = 6;
        saved.uploadId = 5;
        saved.filePath = video.getAbsolutePath();
        saved.json = "{}";
        saved.type = "type_add";
        ArchiveTaskStore.getInstance(app).insert(saved);
        try {
            // the row menu's resume and retry start the task again: it shows as uploading (4)
            UploadTask task = new UploadTask(app, 6);
            assertEquals(2, task.getState());
            task.start();
            for (int i = 0; i < 250 && task.getState() != 4; i++) {
                Thread.sleep(20);
            }
            assertEquals(4, task.getState());
        } finally {
            ReflectionHelpers.setStaticField(ArchiveTaskStore.class, "instance", null);
            ReflectionHelpers.setStaticField(ArchiveTaskStore.class, "db", null);
            ReflectionHelpers.setStaticField(UploadTaskDb.class, "instance", null);
            ReflectionHelpers.setStaticField(UploadTaskDb.class, "database", null);
            ReflectionHelpers.setStaticField(UploadManager.class, "instance", null);
        }
    }

    private void write(String path, String text) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static View layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
