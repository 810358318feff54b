package com.bilibili.fd_service.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.player.TelecomStorage;

/** The free-data store: a telecom activation is written, changed and cleared through the provider. */
@RunWith(RobolectricTestRunner.class)
public class FreeDataInfoProviderTest {

    @Test
    public void telecomActivationIsKeptChangedAndClearedThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FreeDataInfoProvider.class,
                context.getPackageName() + FreeDataInfoProvider.authoritySuffix);

        assertTrue(TelecomStorage.saveActivation(context, "token", "user", "spid", "2"));
        // a second activation replaces the first: one row per table
        assertTrue(TelecomStorage.saveActivation(context, "token", "user", "spid", "3"));
        assertEquals("3", TelecomStorage.getCardType(context));
        assertTrue(TelecomStorage.isServiceOn(context));

        assertTrue(TelecomStorage.setServiceStatus(context, false));
        assertFalse(TelecomStorage.isServiceOn(context));

        assertTrue(TelecomStorage.clearActivation(context));
        assertNull(TelecomStorage.getCardType(context));
    }
}
