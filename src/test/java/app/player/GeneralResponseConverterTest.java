package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bilibili.api.BiliApiException;
import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.comm.charge.api.ChargeRankService;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import apiserver.ApiServer;

/** A call parsed by the converter that its caller sets, through the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GeneralResponseConverterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private File rank;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        rank = new File(data, "x/ugcpay-rank/v1/elec/month/up.json");
        rank.getParentFile().mkdirs();
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private ApiCall<GeneralResponse<ChargeRankResult>> call(String body) throws Exception {
        Files.write(rank.toPath(), body.getBytes(StandardCharsets.UTF_8));
        ApiCall<GeneralResponse<ChargeRankResult>> call = ServiceGenerator.createService(ChargeRankService.class)
                .queryOrderRankV2(Collections.<String, String>emptyMap());
        return call.setParser(new GeneralResponseConverter<ChargeRankResult>(call.getResponseType()));
    }

    @Test
    public void aFailedCodeKeepsItsMessageFromMsgAndNoData() throws Exception {
        GeneralResponse<ChargeRankResult> failed = call("{\"code\":-500,\"msg\":\"busy\",\"data\":{\"count\":1}}")
                .execute().body();
        assertEquals(-500, failed.code);
        assertEquals("busy", failed.message);
        assertNull(failed.data);

        GeneralResponse<ChargeRankResult> ok = call("{\"code\":0,\"data\":{\"count\":2}}").execute().body();
        assertEquals(2, ok.data.rankCount);
    }

    @Test
    public void theCallbackGetsTheCodeAsErrorUnlessCanceled() throws Exception {
        final Throwable[] error = new Throwable[1];
        final boolean[] canceledHeard = new boolean[1];
        ApiCall<GeneralResponse<ChargeRankResult>> heard = call("{\"code\":-404,\"message\":\"gone\"}");
        ApiCall<GeneralResponse<ChargeRankResult>> canceled = call("{\"code\":-404,\"message\":\"gone\"}");
        heard.enqueue(new ApiCallback<ChargeRankResult>() {
            @Override
            public void onError(Throwable t) {
                error[0] = t;
            }
        });
        canceled.enqueue(new ApiCallback<ChargeRankResult>() {
            @Override
            public void onError(Throwable t) {
                canceledHeard[0] = true;
            }

            @Override
            public boolean isCancel() {
                return true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (error[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(error[0] instanceof BiliApiException);
        assertEquals("gone", error[0].getMessage());
        assertFalse(canceledHeard[0]);
    }
}
