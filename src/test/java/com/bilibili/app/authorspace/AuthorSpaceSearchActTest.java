package com.bilibili.app.authorspace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.player.HttpClientHolder;
import app.player.NetworkMonitor;

import apiserver.ApiServer;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** The search in an uploader's space: its route opens it for the uploader, and a search lists the server's videos. */
@RunWith(RobolectricTestRunner.class)
public class AuthorSpaceSearchActTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void aSearchInTheSpaceListsTheUploadersVideosThatMatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkMonitor.getInstance().init(app);
        File found = new File(data.getRoot(), "x/v2/space/search.json");
        found.getParentFile().mkdirs();
        Files.write(found.toPath(), ("{\"code\":0,\"data\":{\"total\":1,\"item\":[{\"title\":\"Cooking rice\",\"param\":\"170001\","
                + "\"play\":\"12\",\"danmaku\":\"3\",\"duration\":\"03:20\",\"ptime\":1500000000}]}}").getBytes(StandardCharsets.UTF_8));
        ApiServer server = ApiServer.start(0, data.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        try {
            Router router = Router.getGlobal();
            router.attach(app);
            // ModuleAuthorspace's path and target
            router.register("bilibili://space/search", AuthorSpaceSearchActProxyForRouter.class);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            router.withContext(host).open("bilibili://space/search?mid=42");
            Intent intent = shadowOf(host).getNextStartedActivity();
            AuthorSpaceSearchActProxyForRouter page = Robolectric.buildActivity(AuthorSpaceSearchActProxyForRouter.class, intent).setup().get();
            assertEquals("Search the uploader's videos", ((TextView) page.findViewById(R.id.state_text)).getText().toString());

            EditText input = page.findViewById(R.id.search_input);
            input.setText("rice");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            RecyclerView list = page.findViewById(R.id.recycler);
            for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertEquals(1, list.getChildCount());
            assertEquals("Cooking rice", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        } finally {
            BiliConfig.setProvider(null);
            System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
            server.stop();
        }
    }
}
