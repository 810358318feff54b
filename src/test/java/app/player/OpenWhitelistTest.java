package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** An ad's click may open only the schemes and download only the apks of its whitelists. */
@RunWith(RobolectricTestRunner.class)
public class OpenWhitelistTest {

    @Before
    public void initConfig() {
        RemoteConfig.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void forgetConfig() {
        RemoteConfig.instance = null;
    }

    @Test
    public void apkOutsideTheWhitelistIsRefused() {
        List<WhiteApk> apks = JSON.parseArray(
                "[{\"url\":\"https://dl.example/game.apk\",\"apk_name\":\"Game\",\"md5\":\"abc\",\"size\":9}]", WhiteApk.class);

        WhiteApk listed = OpenWhitelist.findWhiteApk("https://dl.example/game.apk", apks);
        assertEquals("Game", listed.apkName);
        assertEquals("https://dl.example/game.apk", listed.getDownloadURL());
        assertNull(OpenWhitelist.findWhiteApk("https://other.example/spy.apk", apks));
    }

    @Test
    public void wildcardEntryAcceptsAnyApkLinkOnly() {
        List<WhiteApk> apks = JSON.parseArray("[{\"url\":\"*\"}]", WhiteApk.class);

        WhiteApk apk = OpenWhitelist.findWhiteApk("https://other.example/app.apk", apks);
        assertEquals("https://other.example/app.apk", apk.getDownloadURL());
        assertNull(OpenWhitelist.findWhiteApk("https://other.example/page.html", apks));
    }

    @Test
    public void appSchemeOpensOnlyWhenWhitelisted() {
        assertTrue(OpenWhitelist.isSchemeAllowed("shop://item/1", Arrays.asList("shop")));
        assertFalse(OpenWhitelist.isSchemeAllowed("game://open", Arrays.asList("shop")));
        assertTrue(OpenWhitelist.isSchemeAllowed("game://open", Arrays.asList("*")));
    }
}
