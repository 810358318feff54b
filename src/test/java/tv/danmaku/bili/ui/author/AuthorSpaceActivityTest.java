package tv.danmaku.bili.ui.author;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An uploader's space: its route opens it with the user of the link, on the tab the link names. */
@RunWith(RobolectricTestRunner.class)
public class AuthorSpaceActivityTest {

    @Test
    public void theSpaceRouteOpensTheUsersSpaceOnItsTab() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Router router = Router.getGlobal();
        router.attach(RuntimeEnvironment.getApplication());
        // the path of ModuleMain's activity table, which waits on its other targets
        router.register("activity://main/authorspace/", AuthorSpaceActivity.class);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        router.withContext(host).open("activity://main/authorspace/?mid=42&name=Ann&defaultTab=3");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AuthorSpaceActivity.class.getName(), intent.getComponent().getClassName());

        AuthorSpaceActivity space = Robolectric.buildActivity(AuthorSpaceActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) space.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ann", ((TextView) root.getChildAt(0)).getText().toString());
        assertEquals(42, space.getMid());
        TabLayout tabs = (TabLayout) root.getChildAt(1);
        assertEquals("contribute", tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());

        space.selectTab("favorite");
        assertEquals("favorite", tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());
    }
}
