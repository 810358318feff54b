/*
 * Base for database access classes, delegating opening and closing to the shared PlayerDBHelper.
 * Each getDatabase call should be paired with close, since the helper counts open holders.
 */
package com.bilibili.playerdb.basic;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

abstract class PlayerDBBase {

	private PlayerDBHelper helper;

	PlayerDBBase(PlayerDBHelper helper) {
		this.helper = helper;
	}

	@Nullable
	SQLiteDatabase getDatabase() {
		return getDatabase(true);
	}

	@Nullable
	SQLiteDatabase getDatabase(boolean writable) {
		// May return null when a writable open is refused because storage is low.
		return helper.openDatabase(writable);
	}

	void close() {
		helper.closeDatabase();
	}
}
