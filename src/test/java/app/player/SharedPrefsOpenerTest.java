package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Robolectric's android.system.Os maps no file (mmap gives no memory), so the store runs in memory
 * here: these tests drive its preferences, not the file.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefsOpenerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void valuesWrittenAreReadBackByEveryOpenOfTheName() {
        SharedPreferences sp = SharedPrefsOpener.INSTANCE.open(app, "user", false, 0);
        sp.edit().putString("name", "héllo").putInt("level", 6).putLong("mid", 1L << 40)
                .putBoolean("vip", true).putStringSet("tags", new HashSet<>(Arrays.asList("a", "b"))).commit();
        SharedPreferences again = SharedPrefsOpener.INSTANCE.open(app, "user", false, 0);
        assertSame(sp, again);
        assertEquals("héllo", again.getString("name", null));
        assertEquals(6, again.getInt("level", 0));
        assertEquals(1L << 40, again.getLong("mid", 0));
        assertTrue(again.getBoolean("vip", false));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), again.getStringSet("tags", null));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), again.getAll().get("tags"));
        assertEquals(7, again.getInt("missing", 7));
    }

    @Test
    public void removeAndClearDropValues() {
        SharedPreferences sp = SharedPrefsOpener.INSTANCE.open(app, "edits", false, 0);
        sp.edit().putString("a", "1").putString("b", "2").commit();
        sp.edit().remove("b").commit();
        assertFalse(sp.contains("b"));
        assertNull(sp.getString("b", null));
        assertEquals("1", sp.getString("a", null));

        sp.edit().clear().putString("c", "3").apply();
        assertEquals(new HashSet<>(Arrays.asList("c")), sp.getAll().keySet());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aNameWithAPathSeparatorIsRefused() {
        SharedPrefsOpener.INSTANCE.open(app, "../escape", false, 0);
    }
}
