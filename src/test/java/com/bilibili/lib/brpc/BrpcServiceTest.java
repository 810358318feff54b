package com.bilibili.lib.brpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.brpc.api.BrpcService;
import com.bilibili.lib.brpc.api.CallOptionsKt;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.blconfig.ConfigValue;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.foundation.env.Env;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import app.player.DebugConfig;
import app.player.HttpClientHolder;
import app.player.SuggestGrpc;
import app.player.SuggestReply;
import app.player.SuggestRequest;
import io.grpc.MethodDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import rx.Observable;

/** brpc: a unary call goes over gRPC (the Cronet channel) first and falls back to an OkHttp call. */
@RunWith(RobolectricTestRunner.class)
public class BrpcServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private File data;
    private final List<Map<String, String>> reports = new ArrayList<>();
    private Object configBefore;

    private static final MethodDescriptor<SuggestRequest, SuggestRequest> ECHO =
            MethodDescriptor.<SuggestRequest, SuggestRequest>newBuilder()
                    .setType(MethodDescriptor.MethodType.UNARY)
                    .setFullMethodName(MethodDescriptor.generateFullMethodName("bilibili.app.interface.v1.Search", "Suggest3"))
                    .setRequestMarshaller(ProtoLiteUtils.marshaller(SuggestRequest.defaultInstance()))
                    .setResponseMarshaller(ProtoLiteUtils.marshaller(SuggestRequest.defaultInstance()))
                    .build();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        data = folder.newFolder("data");
        server = ApiServer.start(0, data);
        configBefore = configField().get(null);
        // the config server has sent no gRPC fallback list
        configField().set(null, new NoConfig());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        DebugConfig.INSTANCE.setDelegate(new DebugConfig.Delegate() {
            @Override public String getSessionId() { return "session"; }
            @Override public int getLaunchCount() { return 1; }
            @Override public String getUserId() { return "42"; }
            @Override public String getDeviceId() { return "device"; }
            @Override public String getAppVersion() { return "6.1.0"; }
            @Override public String getExtra() { return null; }
            @Override public boolean isEnabled() { return false; }
            @Override public String getChannel() { return "test"; }

            @Override
            public void track(long id, Map<String, String> values, boolean force, int sampleRate, Function0<Boolean> sampler) {
                // the calls' reports (task 100014); the OkHttp connections report theirs as 100001
                if (id == 100014L) {
                    reports.add(values);
                }
            }

            @Override
            public <T> List<T> parseList(String value, Class<T> type) {
                return null;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        configField().set(null, configBefore);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private static Field configField() throws Exception {
        Field field = BLConfig.class.getDeclaredField("instance");
        field.setAccessible(true);
        return field;
    }

    /** A config server that has sent nothing: every key reads as its default. */
    private static final class NoConfig extends BLConfig {
        @Override public void setVersion(Long version) { }
        @Override public ConfigValue<Boolean> getEnabledConfig(Env env) { return defaults(); }
        @Override public ConfigValue<String> getValueConfig(Env env) { return defaults(); }
        @Override public Pair<String, String> getHeaderPair() { return new Pair<>("config", "0"); }

        private static <T> ConfigValue<T> defaults() {
            return new ConfigValue<T>() {
                @Override public String getKey() { return "config"; }
                @Override public long getVersion() { return 0; }
                @Override public T get(String key, T def) { return def; }
                @Override public void setValue(String value) { }
                @Override public Observable<Long> getObserveChanges() { return Observable.never(); }
            };
        }
    }

    private SuggestRequest call(String keyword) {
        return new BrpcService("search.example", 443, CallOptionsKt.getDEF_OPTIONS())
                .blockingUnaryCall(ECHO, SuggestRequest.newBuilder().setKeyword(keyword).setPage(1).build());
    }

    @Test
    public void aCallIsAnsweredOverTheGrpcChannel() throws Exception {
        File reply = new File(data, "bilibili.app.interface.v1.Search/Suggest3.pb");
        reply.getParentFile().mkdirs();
        Files.write(reply.toPath(), SuggestRequest.newBuilder().setKeyword("reply").setPage(2).build().toByteArray());

        SuggestRequest answer = call("ask");

        assertEquals("reply", answer.getKeyword());
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).get("request_uri"), reports.get(0).get("request_uri").contains("broadcast.chat.service.example"));
        // no failure bits, engine gRPC over HTTP/2 (000010)
        assertEquals(Integer.parseInt("00" + "000010" + "00000000" + "0000000000000000", 2) + "", reports.get(0).get("biz_errcode"));
    }

    @Test
    public void theSearchSuggestionsReplyIsRead() throws Exception {
        File reply = new File(data, "bilibili.app.interface.v1.Search/Suggest3.pb");
        reply.getParentFile().mkdirs();
        // field 1, the request id "r1"
        Files.write(reply.toPath(), new byte[]{10, 2, 'r', '1'});

        SuggestReply answer = new BrpcService("search.example", 443, CallOptionsKt.getDEF_OPTIONS())
                .blockingUnaryCall(SuggestGrpc.getSuggest3Method(), SuggestRequest.newBuilder().setKeyword("ask").setPage(1).build());

        assertEquals("r1", answer.getRequestId());
    }

    @Test
    public void aFailedGrpcCallFallsBackToOkHttp() {
        // the server has no such method: the gRPC call ends with status 12 and the fallback runs
        SuggestRequest answer = call("ask");

        assertEquals("", answer.getKeyword());
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).get("request_uri"), reports.get(0).get("request_uri").contains("app.service.example"));
        assertEquals(Integer.parseInt("00" + "000101" + "00000000" + "0000000000000000", 2) + "", reports.get(0).get("biz_errcode"));
    }
}
