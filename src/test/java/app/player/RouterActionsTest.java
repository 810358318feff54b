package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;

import apiserver.ApiServer;

import com.bilibili.lib.router.Router;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.video.feedback.PlayerReportDialogFragment;
import tv.danmaku.bili.ui.video.feedback.PlayerReportLayout;

import static org.robolectric.Shadows.shadowOf;

/** The player's report action: the report dialog opens over the page with the server's reasons. */
@RunWith(RobolectricTestRunner.class)
public class RouterActionsTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private ApiServer server;

    @After
    public void tearDown() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theReportActionShowsTheDialogWithTheServersReasons() throws Exception {
        File tags = new File(data.getRoot(), "x/feedback/tags.json");
        tags.getParentFile().mkdirs();
        Files.write(tags.toPath(), ("{\"code\":0,\"data\":[{\"id\":\"70\",\"name\":\"No danmaku\"},"
                + "{\"id\":\"71\",\"name\":\"Stalls\"}]}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        // ModuleMain's action path
        router.register("action://main/player/report", RouterActions.ReportAction.class);

        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("report_key_type", "report_type_feedback");
        extras.putLong("feedback_params_avid", 10);
        extras.putLong("feedback_params_cid", 20);
        router.withContext(page).withExtras(extras).call("action://main/player/report");

        PlayerReportDialogFragment dialog = (PlayerReportDialogFragment) page.getSupportFragmentManager()
                .findFragmentByTag("PlayerReportDialogFragment");
        assertNotNull(dialog);
        PlayerReportLayout reasons = dialog.getView().findViewById(R.id.player_report_layout);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 50 && shown.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            collect(reasons, shown);
        }
        // the server's two reasons, then the free-text "other"
        assertEquals(3, shown.size());
        assertEquals("No danmaku", shown.get(0));
        assertEquals("Stalls", shown.get(1));
    }

    private static void collect(android.view.View view, List<String> texts) {
        if (view instanceof RadioButton) {
            texts.add(((RadioButton) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
