package com.bilibili.lib.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import com.bilibili.lib.account.model.AccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthProviderTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AuthProvider.class, context.getPackageName() + ".provider.auth");
    }

    @Test
    public void accountInfoGoesThroughTheProviderAndBack() {
        AccountCache cache = new AccountCache(context);
        AccountInfo info = new AccountInfo();
        info.setMid(42);
        info.setUserName("someone");
        info.setLevel(5);

        cache.saveAccountInfo(info);
        AccountInfo read = cache.loadAccountInfo(42);
        assertEquals("someone", read.getUserName());
        assertEquals(5, read.getLevel());

        cache.clearValues();
        assertNull(cache.loadAccountInfo(42));
    }

    @Test
    public void badInfoAndBadValuesAreNotStored() {
        AccountCache cache = new AccountCache(context);
        assertFalse(cache.saveAccountInfo(new AccountInfo()));

        ContentValues values = new ContentValues();
        values.put("name", "kept only with the rest");
        values.put("blob", new byte[]{1});
        assertNull(context.getContentResolver().insert(AuthProvider.getAuthUri(context), values));
        assertNull(cache.getValue("name"));
    }
}
