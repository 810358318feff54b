package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bilibili.base.AppPreferences;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feed's card style (sent as the index request's column): the old setting migrates once, and an alternate style stays alternate. */
@RunWith(RobolectricTestRunner.class)
public class CardStyleManagerTest {

    @Test
    public void oldStyleMigratesAndAlternateStylesLockTheChoice() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.putInt2("main.promo.index.card_style", 1);

        // old 1 becomes the alternate 3, saved under the new key
        assertEquals(3, CardStyleManager.getCardStyle(context));
        assertEquals(3, prefs.getInt2("main.promo.index.card_style_new", 0));
        assertTrue(CardStyleManager.isCardStyleActive(context));

        AtomicInteger changes = new AtomicInteger();
        CardStyleManager.addObserver(changes::incrementAndGet);
        CardStyleManager.setCardStyle(context, 1);
        assertEquals(3, CardStyleManager.getCardStyle(context));
        CardStyleManager.setCardStyle(context, -2);
        assertEquals(0, changes.get());

        CardStyleManager.setCardStyle(context, 4);
        assertEquals(4, CardStyleManager.getCardStyle(context));
        assertFalse(CardStyleManager.isCardStyleActive(context));
        assertEquals(4, prefs.getInt2("main.promo.index.card_style_new", 0));
        assertEquals(1, changes.get());
    }
}
