package tv.danmaku.bili.report.biz.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The API calls' metrics: a call that fails is reported as a CDN/API error with its URL and message. */
@RunWith(RobolectricTestRunner.class)
public class MetricsEventListenerTest {

    @Test
    public void aFailedCallIsReportedAsAnApiError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + closedPort + "/x/v2/rank";
        OkHttpClient client = new OkHttpClient.Builder().eventListenerFactory(ReportDefaults.getListenerFactory()).build();
        try {
            client.newCall(new Request.Builder().url(url).build()).execute();
            fail("nothing listens there");
        } catch (IOException expected) {
            // the listener has reported it
        }

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EventReporter2");
        // this call's report (the app's own calls at its start report theirs too)
        String report = logs.stream().map(l -> l.msg).filter(m -> m.contains("request=" + url)).reduce((a, b) -> b).orElse("");
        assertTrue(report, report.startsWith("track.ops.cdnerror.track "));
        assertTrue(report, report.contains("respcode=-1"));
        assertTrue(report, report.contains("request=" + url));
        assertTrue(report, report.contains("msg=connect error = java.net.ConnectException"));
        assertEquals(1, logs.stream().filter(l -> l.msg.startsWith("track.ops.cdnerror.track") && l.msg.contains(url)).count());
    }
}
