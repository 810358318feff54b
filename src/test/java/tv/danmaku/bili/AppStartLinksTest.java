package tv.danmaku.bili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.biligame.ui.GameCenterHomeActivity;
import com.mall.base.context.MallFragmentLoaderActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's links: a link comes in to the app's link entry (IntentHandlerActivity), which
 * routes it to its screen; a module's dispatcher gives way to the screen that it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartLinksTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void aLinkOpensTheScreenThatTheLinkEntryRoutesItTo() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);

        Activity screen = AppStart.open(app, "bilibili://game_center?sourceFrom=777");
        assertEquals(GameCenterHomeActivity.class, screen.getClass());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aDispatcherGivesWayToTheScreenThatItStarts() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);

        Activity screen = AppStart.open(app, "bilibili://mall/home");
        assertEquals(MallFragmentLoaderActivity.class, screen.getClass());
        assertFalse(screen.isFinishing());
    }
}
