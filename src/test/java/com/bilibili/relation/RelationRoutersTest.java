package com.bilibili.relation;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.ModuleRelation;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.relation.api.RelationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import app.player.HttpClientHolder;

/** The relation module's routes (ModuleRelation, as the start installs it), through the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RelationRoutersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().install(ModuleRelation.class);
    }

    @After
    public void tearDown() {
        // the sign-in is the account's process-wide state: sign out, or the next test class runs signed in
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private int relationOf(long mid) throws Exception {
        return ServiceFactory.createService(RelationService.class).getRelation("key", mid).execute().body().data.attribute;
    }

    @Test
    public void followThenUnfollowChangesTheRelationThatIsReadLater() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("access_key", "key");
        extras.putLong("mid", 42);
        extras.putInt("action", 0);
        Callable<Void> follow = Router.getGlobal().with(extras).call("action://relation/attention");
        follow.call();
        assertEquals(2, relationOf(42));

        extras.putInt("action", 1);
        Callable<Void> unfollow = Router.getGlobal().with(extras).call("action://relation/attention");
        unfollow.call();
        assertEquals(0, relationOf(42));
    }

    @Test
    public void theGroupSheetPutsTheFollowedUserIntoTheCheckedGroups() throws Exception {
        File tags = new File(folder.getRoot(), "x/relation/tag/m/tags.json");
        tags.getParentFile().mkdirs();
        Files.write(tags.toPath(), ("{\"code\":0,\"data\":{\"special\":[{\"tagid\":\"-10\",\"name\":\"Special\"}],"
                + "\"list\":[{\"tagid\":\"5\",\"name\":\"Friends\"},{\"tagid\":\"6\",\"name\":\"Games\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        BiliAccount.get(RuntimeEnvironment.getApplication()).saveToken(7, System.currentTimeMillis() / 1000 + 3600,
                "token", "refresh", 3600);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        Bundle extras = new Bundle();
        extras.putLong("mid", 42);
        Router.getGlobal().with(host).with(extras).call("action://relation/group-dialog");
        ShadowLooper.idleMainLooper();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView groups = findList(sheet.getWindow().getDecorView());
        for (int i = 0; i < 250 && groups.getCount() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Special", groups.getItemAtPosition(0));
        assertEquals("Games", groups.getItemAtPosition(2));

        groups.setItemChecked(2, true);
        sheet.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 250 && server.posted("/x/relation/tags/addUsers").isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        Map<String, String> joined = server.posted("/x/relation/tags/addUsers").get(0);
        assertEquals("42", joined.get("fids"));
        assertEquals("6", joined.get("tagids"));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
