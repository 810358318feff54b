package com.bilibili.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BiliContextTest {

    @Test
    public void attachedApplicationAndInstancesAreSharedUnderEveryName() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        assertSame(app, BiliContext.application());
        assertSame(app, AppHolder.getApplication());

        assertFalse(BiliContext.hasInstance("test.store"));
        BiliContext.putInstance("test.store", "kept");
        assertTrue(BiliContext.hasInstance("test.store"));
        assertEquals("kept", BiliContext.<String>getInstance("test.store"));
        try {
            BiliContext.putInstance("test.store", "again");
            fail("a key is registered once");
        } catch (IllegalStateException expected) {
            // kept
        }
    }
}
