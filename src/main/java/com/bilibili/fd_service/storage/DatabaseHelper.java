/*
 * Opens freedata.db, which SQLiteOpenHelper creates or upgrades on first access. A new database
 * gets all four tables at once, while onUpgrade adds only the tables a given older schema lacks.
 */
package com.bilibili.fd_service.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, so each
     * step between the old and new number needs a matching case there.
     */
    private static final int VERSION = 3;

    public DatabaseHelper(Context context) {
        super(context, "freedata.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        UnicomInfoTable.createTable(sqLiteDatabase);
        TelecomInfoTable.createTable(sqLiteDatabase);
        BpInfoTable.createTable(sqLiteDatabase);
        TfRulesTable.createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading from 1 creates bpinfo, and also telecominfo and tfrules when the target is 3;
        // upgrading from 2 to 3 creates only those last two. Each createTable uses IF NOT EXISTS,
        // so running one twice does no harm.
        switch (oldVersion) {
            case 1:
                if (newVersion == 2) {
                    BpInfoTable.createTable(sqLiteDatabase);
                }
                if (newVersion == 3) {
                    BpInfoTable.createTable(sqLiteDatabase);
                    TelecomInfoTable.createTable(sqLiteDatabase);
                    TfRulesTable.createTable(sqLiteDatabase);
                }
                break;
            case 2:
                if (newVersion == 3) {
                    TelecomInfoTable.createTable(sqLiteDatabase);
                    TfRulesTable.createTable(sqLiteDatabase);
                }
                break;
        }
    }
}
