package com.bilibili.fd_service.unicom.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnicomInfoProviderCompatTest {

    @Test
    public void legacyUnicomRecordIsWrittenAndReadThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        // The table of an older app version, which the provider opens but never creates.
        SQLiteDatabase db = context.openOrCreateDatabase("unicom.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE unicominfo (_id INTEGER PRIMARY KEY, _uid INTEGER, _unicom_userid TEXT,"
                + " _service_status TEXT, _unicom_spid TEXT, _card_type TEXT, _phone_num TEXT)");
        db.setVersion(1);
        db.close();
        Robolectric.setupContentProvider(UnicomInfoProviderCompat.class,
                context.getPackageName() + UnicomInfoProviderCompat.authoritySuffix);

        assertEquals(2, UnicomInfoReader.readUnicomInfo(context).getIntValue("code"));

        ContentValues values = new ContentValues();
        values.put("_uid", 1);
        values.put("_unicom_userid", "u-42");
        values.put("_service_status", "1");
        values.put("_card_type", "2");
        assertNotNull(context.getContentResolver().insert(UnicomInfoProviderCompat.getContentUri(context), values));

        JSONObject info = UnicomInfoReader.readUnicomInfo(context);
        assertEquals(1, info.getIntValue("code"));
        assertEquals("u-42", info.getString("user_id"));
        assertEquals("2", info.getString("card_type"));
        Cursor cursor = context.getContentResolver().query(UnicomInfoProviderCompat.getContentUri(context),
                new String[]{"_uid"}, null, null, null);
        cursor.moveToFirst();
        assertEquals(10011, cursor.getInt(0));
        cursor.close();
    }
}
