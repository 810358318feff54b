package com.bilibili.lib.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.biliid.utils.BiliIdManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.player.DeviceIdFacade;
import app.player.HttpClientHolder;
import app.player.SkipConfig;
import apiserver.ApiServer;

/** Sign-in, the account's info and sign-out, through the passport stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BiliAccountTest {
    private static ApiServer server;
    private final List<Topic> heard = new ArrayList<>();
    private final AccountListener listener = new AccountListener() {
        @Override
        public void onChange(Topic topic) {
            heard.add(topic);
        }
    };
    private BiliAccount account;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0, new File("stubs/apiserver/data"));
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    @Before
    public void setUp() {
        // What the app's start sets (BiliApiInitializer): the token is stored signed with the secret.
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        final Application app = RuntimeEnvironment.getApplication();
        DeviceIdFacade.reset(new BiliIdManager.Delegate() {
            public Context getContext() { return app; }
            public int getAppId() { return 1; }
            public int getBuildCode() { return 1; }
            public String getAppKey() { return "1.0"; }
            public boolean isDebug() { return false; }
            public String getMachineId() { return ""; }
            public String getBuvid() { return "test"; }
            public long getTimestamp() { return 0; }
            public String getPackageList() { return null; }
            public String getAccessKey() { return null; }
            public SkipConfig getDeviceInfo() { return new SkipConfig.Builder().build(); }
            public String getDeviceId() { return app.getPackageName(); }
        });
        account = BiliAccount.get(app);
        account.subscribe(listener);
    }

    @After
    public void tearDown() {
        account.logoutQuietly();
        account.unsubscribe(listener);
        BiliConfig.setProvider(null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInReadsTheAccountAndSignOutTellsSubscribers() throws Exception {
        account.loginWithExtras("someone", "secret", new HashMap<String, String>());
        assertTrue(account.isLoggedIn());

        AccountInfo info = account.refreshAccountInfo();
        idle();
        assertEquals("someone", info.getUserName());
        assertEquals(account.getMid(), info.getMid());
        assertEquals("someone", account.getAccountInfo2().getUserName());

        account.logout();
        idle();
        assertFalse(account.isLoggedIn());
        assertNull(account.getAccountInfo2());
        assertEquals(Arrays.asList(Topic.SIGN_IN, Topic.ACCOUNT_INFO_UPDATE, Topic.SIGN_OUT), heard);
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersCode() throws Exception {
        account.loginWithExtras("other", "right", new HashMap<String, String>());
        account.logout();
        try {
            account.loginWithExtras("other", "wrong", new HashMap<String, String>());
            fail();
        } catch (AccountException e) {
            assertEquals(-629, e.code());
        }
        assertFalse(account.isLoggedIn());
    }

    @Test
    public void aTokenTheServerDropsSignsOutOnTheNextCheck() throws Exception {
        account.loginWithExtras("third", "pw", new HashMap<String, String>());
        String token = account.getAccessKey();
        account.saveToken(account.getMid(), account.getExpireTime(), token + "x", "refresh", 3600);
        heard.clear();
        try {
            account.getOAuthInfo();
            fail();
        } catch (AccountException e) {
            assertEquals(-101, e.code());
        }
        idle();
        assertFalse(account.isLoggedIn());
        assertEquals(Arrays.asList(Topic.TOKEN_INVALID), heard);
    }
}
