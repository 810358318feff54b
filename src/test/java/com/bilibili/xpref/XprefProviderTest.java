package com.bilibili.xpref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XprefProviderTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(XprefProvider.class, context.getPackageName() + ".provider.xpref");
    }

    @Test
    public void valuesWrittenThroughTheProviderAreReadBackByType() {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context, "xpref_values");
        prefs.edit().putInt("count", 3).putString("name", "bili").putBoolean("on", true)
                .putStringSet("tags", new HashSet<>(Arrays.asList("a", "b"))).apply();

        assertEquals(3, prefs.getInt("count", 0));
        assertEquals("bili", prefs.getString("name", null));
        assertTrue(prefs.getBoolean("on", false));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), prefs.getStringSet("tags", null));
        assertEquals(4, prefs.getAll().size());
        // the provider keeps them in the named file of its own process
        assertEquals(3, context.getSharedPreferences("xpref_values", Context.MODE_PRIVATE).getInt("count", 0));
        // a value of another type, or none, gives the default
        assertEquals(7L, prefs.getLong("count", 7L));
        assertFalse(prefs.contains("missing"));
    }

    @Test
    public void anEditorKeepsEditsMadeBeforeClearAndSendsOnlyNewEditsOnItsNextCommit() {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context, "xpref_editor");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("a", 1).clear().commit();
        assertEquals(1, prefs.getInt("a", 0));

        prefs.edit().putInt("b", 2).commit();
        editor.putInt("c", 3).commit();
        assertEquals(1, prefs.getInt("a", 0));
        assertEquals(2, prefs.getInt("b", 0));
        assertEquals(3, prefs.getInt("c", 0));
    }

    @Test
    public void removeAndClearReachListenersWithTheirKeys() {
        SharedPreferences prefs = XprefManager.getSharedPreferences(context, "xpref_changes");
        prefs.edit().putInt("a", 1).putInt("b", 2).apply();
        List<String> changed = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (p, key) -> changed.add(key);
        prefs.registerOnSharedPreferenceChangeListener(listener);

        prefs.edit().remove("a").apply();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("a"));
        assertTrue(prefs.contains("b"));
        assertEquals(Arrays.asList("a"), changed);

        changed.clear();
        prefs.edit().clear().putInt("c", 3).apply();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("b"));
        assertEquals(3, prefs.getInt("c", 0));
        assertEquals(2, changed.size());
        assertNull(changed.get(0));
        assertEquals("c", changed.get(1));
    }
}
