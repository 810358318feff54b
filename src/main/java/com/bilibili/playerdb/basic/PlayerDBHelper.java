/*
 * Owns the single SQLite file that holds player records, creating a main table unique by primary
 * key and an extra table unique by key. Callers share one database instance through openDatabase
 * and closeDatabase, which must be called in pairs: a counter tracks holders, and the last close
 * shuts the instance. On the first open, and later after a number of accesses that depends on how
 * tight space is, it samples free space on the data partition, and it refuses writable opens when
 * space is very low. Open and close are both synchronized on the helper.
 */
package com.bilibili.playerdb.basic;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;

import app.player.ErrorReporter2;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.android.log.BLog;

class PlayerDBHelper extends SQLiteOpenHelper {
	/**
	 * number of callers currently holding the database open
	 */
	private AtomicInteger openCount;

	/**
	 * shared database instance
	 */
	private @Nullable
	SQLiteDatabase database;

	/**
	 * null before the first size check; true when at most 5 MB is available
	 */
	private @Nullable
	Boolean spaceLevel = null;
	/**
	 * true when at most 500 KB is available; writable access is then refused
	 */
	private boolean lowSpace;
	/**
	 * accesses since the last size check; rechecked after 50 when space is limited, otherwise after 500
	 */
	private int accessCount;

	private Context context;

	private static volatile @Nullable
	PlayerDBHelper instance = null;

	private PlayerDBHelper(Context context) {
		super(context, "player_history_r1.db", null, 1);
		this.openCount = new AtomicInteger();
		this.context = context;
	}

	/**
	 * Returns the lazily built singleton, bound to the application context so the helper does not
	 * hold a short-lived context.
	 */
	public static synchronized PlayerDBHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (PlayerDBHelper.class) {
				if (instance == null) {
					instance = new PlayerDBHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Main table: one row per primary key, holding user, type, secondary key, serialized data
		// and a timestamp; UNIQUE prevents a second row with the same primary key.
		String sqlMain = String.format(Locale.US, "CREATE TABLE IF NOT EXISTS %s(%s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, UNIQUE(%s))",
				"_player_main",
				"_id", "INTEGER PRIMARY KEY AUTOINCREMENT",
				"_m_user", "text",
				"_m_type", "text",
				"_m_primary_key", "text",
				"_m_secondary_key", "text",
				"_m_data", "text",
				"_m_time_stamp", "integer",
				"_m_primary_key"
		);

		// Extra table: one data string per key, with the key unique.
		String sqlExtra = String.format(Locale.US, "CREATE TABLE IF NOT EXISTS %s(%s %s, %s %s, %s %s, UNIQUE(%s))",
				"_player_extra",
				"_id", "INTEGER PRIMARY KEY AUTOINCREMENT",
				"_e_key", "text",
				"_e_data", "text",
				"_e_key"
		);

		// Both tables are created in one transaction, so a failure in either leaves neither; the
		// exception is reported and rethrown so the open fails.
		db.beginTransaction();

		try {
			db.execSQL(sqlMain);
			db.execSQL(sqlExtra);

			db.setTransactionSuccessful();
			BLog.dfmt("PlayerDB", "create table success: sqlMain(%s), sqlExtra(%s)", sqlMain, sqlExtra);
		} catch (SQLException e) {
			ErrorReporter2.report(e);
			BLog.dfmt("PlayerDB", "create table failed: sqlMain(%s), sqlExtra(%s)", sqlMain, sqlExtra);
			throw e;
		} finally {
			db.endTransaction();
		}

		// Older databases are deleted only when this file is first created.
		deleteLegacyDatabases();
	}

	private void deleteLegacyDatabases() {
		context.deleteDatabase("kvtdb_video_page_history_db");
		context.deleteDatabase("kvtdb_video_position_saver_db");
		context.deleteDatabase("kvtdb_video_history_db");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public synchronized @Nullable
	SQLiteDatabase openDatabase(boolean writable) {
		// Every call counts toward the periodic space check, including calls that are only handed
		// the shared instance.
		accessCount++;

		// The opener that raises the count to 1, or any opener while no open instance is held,
		// checks space and opens the database. Other callers get the shared instance, whatever
		// writable says.
		if (openCount.incrementAndGet() == 1 || database == null || !database.isOpen()) {
			// Stays -1 when no check ran on this call, which suppresses the refusal log below.
			long physicalSize = -1L;
			if (null == spaceLevel) {
				physicalSize = refreshAvailableSize();
				BLog.dfmt("PlayerDB", "get available internal size (%sk) at first time.", physicalSize / 1024);
			} else if (spaceLevel ? accessCount > 50 : accessCount > 500) {
				accessCount = 0;
				physicalSize = refreshAvailableSize();
				BLog.dfmt("PlayerDB", "get available internal size (%sk) periodically.", physicalSize / 1024);
			}

			// Refusal uses the last known lowSpace, which may be stale. openCount was already
			// raised, so the matching closeDatabase is still needed to bring it back down.
			if (writable && lowSpace) {
				if (physicalSize >= 0) {
					String message = String.format("Get writable database failed! available (%s)", physicalSize / 1024);
					BLog.w("PlayerDB", message);
					BLog.event("PlayerDB", message);
				}
				return null;
			}

			// getWritableDatabase is used even for read-only requests; write-ahead logging lets
			// readers and the writer work at the same time.
			database = getWritableDatabase();
			database.enableWriteAheadLogging();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		// Only the close that brings the count to zero closes the instance; exceptions from
		// closing are logged and reported, not thrown.
		if (openCount.decrementAndGet() == 0) {
			try {
				if (null != database) {
					database.close();
				}
			} catch (Exception e) {
				BLog.d("PlayerDB", e.getMessage());
				ErrorReporter2.report(e);
			}
		}
	}

	private long refreshAvailableSize() {
		long physicalSize = getAvailableStorage();
		// Thresholds are in bytes: 5120*1024 is 5 MB and 500*1024 is 500 KB. Example: 3 MB free
		// sets spaceLevel true and lowSpace false, so writes are allowed but the next check comes
		// after 50 accesses.
		spaceLevel = physicalSize <= 5120 * 1024L;
		lowSpace = physicalSize <= 500 * 1024L;
		return physicalSize;
	}

	private static long getAvailableStorage() {
		// If StatFs fails, the Integer.MAX_VALUE default of about 2 GB is returned, which counts
		// as ample space.
		long availableStorage = Integer.MAX_VALUE;
		try {
			File external = Environment.getDataDirectory();
			StatFs stat = new StatFs(external.getPath());
			// Before API 18 only the int block getters exist, so the byte count is their product,
			// computed as long.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockSize, availableCount;
				blockSize = stat.getBlockSize();
				availableCount = stat.getAvailableBlocks();
				availableStorage = availableCount * blockSize;
			} else {
				availableStorage = stat.getAvailableBytes();
			}
		} catch (Exception ignored) {
		}
		return availableStorage;
	}
}
