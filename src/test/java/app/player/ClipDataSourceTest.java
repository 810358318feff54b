package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import tv.danmaku.bili.AppStart;

/**
 * The clip page's source of the rank list (ClipTopsSource): the next page that it asks of the API.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipDataSourceTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    /** A next page that fails leaves the source free to ask for it again, and the retry loads it. */
    @Test
    public void aFailedNextPageCanBeLoadedAgain() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Intent intent = new Intent();
        ClipTopsSource.putTopsArgs(intent, new ArrayList<>(), 0, "", true, "dance");
        ClipTopsSource source = new ClipTopsSource(intent);

        try {
            // the server has no rank page yet
            source.loadItems();
            fail();
        } catch (Exception expected) {
        }
        assertFalse(source.isLoadingItems());

        api.answer("board/v1/ranking/top.json", "{\"code\":0,\"data\":{\"has_more\":false,\"next_offset\":\"\","
                + "\"items\":[{\"item\":{\"id\":7,\"description\":\"river at dawn\"}}]}}");
        assertEquals(1, source.loadItems().size());
        assertFalse(source.isLoadingItems());
    }
}
