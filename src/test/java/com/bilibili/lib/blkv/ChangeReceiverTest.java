package com.bilibili.lib.blkv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bilibili.lib.blkv.internal.sp.SharedPreferencesRegistry;
import com.bilibili.lib.foundation.Foundation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.player.SharedPrefsOpener;

@RunWith(RobolectricTestRunner.class)
public class ChangeReceiverTest {

    /**
     * A multi-process store registers the change receiver; another process's broadcast of changed
     * keys reaches this process's listeners; this process's own broadcast is left out (its listeners
     * heard the change when it was made).
     */
    @Test
    public void anotherProcessesChangeReachesTheListeners() throws Exception {
        // the registry is a process singleton: earlier tests' applications registered the receiver
        Field registered = SharedPreferencesRegistry.class.getDeclaredField("receiverRegistered");
        registered.setAccessible(true);
        ((Map<?, ?>) registered.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        File file = new File(app.getFilesDir(), "shared.blkv");
        SharedPreferences sp = SharedPrefsOpener.INSTANCE.open(app, file, true, 0);
        List<String> heard = new ArrayList<>();
        sp.registerOnSharedPreferenceChangeListener((prefs, key) -> heard.add(key));

        String permission = app.getPackageName() + ".permission.BLKV";
        ArrayList<String> keys = new ArrayList<>();
        keys.add("theme");
        app.sendBroadcast(new Intent(permission).putExtra("extra:name", file.getAbsolutePath())
                .putExtra("extra:process", Foundation.getInstance().getAppInfo().getProcessName())
                .putStringArrayListExtra("extra:keys", keys), permission);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", heard.toString());

        app.sendBroadcast(new Intent(permission).putExtra("extra:name", file.getAbsolutePath())
                .putExtra("extra:process", app.getPackageName() + ":web")
                .putStringArrayListExtra("extra:keys", keys), permission);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[theme]", heard.toString());
    }
}
