package com.bilibili.comm.charge.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bilibili.okretro.ApiCallback;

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

import apiserver.ApiServer;
import app.player.HttpClientHolder;

/** The charge rank screen's request, through the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChargeRequestsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        File rank = new File(data, "x/ugcpay-rank/v1/elec/month/up.json");
        rank.getParentFile().mkdirs();
        Files.write(rank.toPath(), ("{\"code\":0,\"data\":{\"count\":1,\"total_count\":3,\"list\":[{\"pay_mid\":11,"
                + "\"rank\":1,\"uname\":\"fan\",\"elec_num\":50,\"trend_type\":2,"
                + "\"vip_info\":{\"vipType\":2,\"vipStatus\":1}}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void theUpsMonthRankArrivesParsed() {
        final ChargeRankResult[] result = new ChargeRankResult[1];
        final boolean[] done = new boolean[1];
        ChargeRequests.queryUpRank(1, 2001, new ApiCallback<ChargeRankResult>() {
            @Override
            public void onDataSuccess(ChargeRankResult data) {
                result[0] = data;
                done[0] = true;
            }

            @Override
            public void onError(Throwable t) {
                done[0] = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }

        assertEquals(1, result[0].rankCount);
        assertEquals(3, result[0].rankTotal);
        ChargeRankItem fan = result[0].rankList.get(0);
        assertEquals(11, fan.payMid);
        assertEquals(50, fan.elecNum);
        assertEquals(2, fan.trend);
        assertTrue(fan.vipInfo.isEffectiveYearVip());
    }
}
