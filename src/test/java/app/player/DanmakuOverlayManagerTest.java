package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bilibili.base.BiliContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The feed's danmaku overlay over a card's player container. */
@RunWith(RobolectricTestRunner.class)
public class DanmakuOverlayManagerTest {

    @Before
    public void setUp() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aResetTakesTheOverlayOffAndLeavesTheContainersOwnView() {
        Context app = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(app);
        container.setId(42);
        View player = new View(app);
        container.addView(player);

        DanmakuOverlayManager.show(Arrays.asList("first", "second"), container);
        assertEquals(2, container.getChildCount());

        DanmakuOverlayManager.reset();
        assertEquals(1, container.getChildCount());
        assertSame(player, container.getChildAt(0));
    }
}
