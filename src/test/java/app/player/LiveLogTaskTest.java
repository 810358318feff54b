package app.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** The live start's "live_log" task: the online config's level window applies to the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class LiveLogTaskTest {

    @After
    public void tearDown() {
        BiliAccount.get(RuntimeEnvironment.getApplication()).logoutQuietly();
        BiliConfig.setProvider(null);
        RemoteConfig.instance = null;
        LevelManager.INSTANCE.recoverLevelNow();
    }

    @Test
    public void theLiveLogTaskSetsTheSignedInUsersLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        BiliAccount account = BiliAccount.get(app);
        account.saveToken(42, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        AccountInfo info = new AccountInfo();
        info.setMid(42);
        account.setAccountInfo(info);
        long now = System.currentTimeMillis() / 1000;
        // another user's window first, then this user's: errors only (level 1) for the next hour
        String task = "{\"live_log_level_info\":[[7," + (now - 60) + "," + (now + 3600) + ",5],[42,"
                + (now - 60) + "," + (now + 3600) + ",1]]}";
        JSONObject params = new JSONObject();
        params.put("__ver__", "1");
        params.put("live_log", task);
        Files.write(new File(app.getFilesDir(), "bili_params.dat").toPath(), params.toJSONString().getBytes(StandardCharsets.UTF_8));
        // one config a process: the one an earlier test's app start made reads that test's files folder
        RemoteConfig.instance = null;
        RemoteConfig.init(app);

        TaskHolder.runTask("live_log");
        shadowOf(HandlerFactory.getLooper(2)).idleFor(Duration.ofSeconds(3));

        assertEquals(1, LevelManager.INSTANCE.getLevel());
        // kept for the sign-in listener, which applies it again on the next sign-in
        assertEquals(task, TaskHolder.INSTANCE.getStore().get("live_log"));
    }
}
