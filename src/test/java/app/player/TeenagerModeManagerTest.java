package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bilibili.base.BiliContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Which modules teenagers mode closes, and who hears it turn on. */
@RunWith(RobolectricTestRunner.class)
public class TeenagerModeManagerTest {
    private final TeenagerModeManager manager = TeenagerModeManager.getInstance();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager.init(RuntimeEnvironment.getApplication());
        // the mode's rules as the server's config leaves them: music stays open
        BiliContext.getApplication().getSharedPreferences("teenagers_mode_config", Context.MODE_PRIVATE).edit()
                .putString("music", "1").putString("live", "0").commit();
    }

    @Test
    public void theModeClosesWhatItsRulesDontOpen() {
        assertFalse(manager.isRestricted("live"));
        assertEquals(1, manager.getTabState("game"));

        manager.setEnabled(context, true);
        assertTrue(manager.isEnabled());
        assertTrue(manager.isRestricted("live"));
        assertTrue(manager.isRestricted("game"));
        assertEquals(0, manager.getTabState("game"));
        assertFalse(manager.isRestricted("music"));
        assertTrue(manager.containsModule("live"));
        assertFalse(manager.containsModule("game"));

        manager.setEnabled(context, false);
        assertFalse(manager.isRestricted("live"));
    }

    @Test
    public void aModuleListenerHearsOnlyChangesThatCloseItsModule() {
        final List<String> heard = new ArrayList<>();
        TeenagerModeManager.ForegroundListener live = new TeenagerModeManager.ForegroundListener() {
            @Override
            public void onModeChanged(boolean enabled) {
                heard.add("live " + enabled);
            }
        };
        TeenagerModeManager.ForegroundListener music = new TeenagerModeManager.ForegroundListener() {
            @Override
            public void onModeChanged(boolean enabled) {
                heard.add("music " + enabled);
            }
        };
        manager.addListener(live, "live");
        manager.register(music, "music");
        manager.setEnabled(context, true);
        manager.removeListener(live);
        manager.unregister(music);
        manager.setEnabled(context, false);
        assertEquals(java.util.Collections.singletonList("live true"), heard);
    }
}
