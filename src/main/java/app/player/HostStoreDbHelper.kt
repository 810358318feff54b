/*
 * Records played hosts, each with a network state, in a SQLite table and mirrors the rows into the
 * shared HostStoreContract.hostStates map. preload copies the table into that map, and hasPlayed
 * and getNetworkState answer from the map alone. clear2 empties the map at once and deletes the
 * rows on a background thread. A shared counter of pending clears keeps preload from reloading
 * rows that a queued delete has not yet removed.
 */
package app.player

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import tv.danmaku.android.log.BLog

class HostStoreDbHelper(context: Context) : SQLiteOpenHelper(context, "host_store.db", null, 1), HostStoreContract.HostStore 
{
    companion object 
    {
        // This counter is shared by every instance because hostStates is shared too; each clear2
        // raises it before its delete is queued and lowers it after the delete finishes.
        private val pendingClears = AtomicInteger()
        fun create(context: Context?): HostStoreDbHelper? 
        {
            // Yields null rather than a helper when the context is null.
            return if (context != null) HostStoreDbHelper(context) else null
        }
    }
    
    override fun onCreate(db: SQLiteDatabase?) 
    {
        db?.execSQL("CREATE TABLE host_store (id INTEGER PRIMARY KEY AUTOINCREMENT,host TEXT,network_state INTEGER)")
    }
    
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) 
    {
    }
    
    override fun preload() 
    {
        // A non-empty map means rows are already loaded, and a positive counter means a delete is
        // pending. Reading the table in that state could restore rows the delete is about to
        // remove.
        if (!HostStoreContract.hostStates.isEmpty() || pendingClears.get() > 0) return 
        
        BLog.d("HostStore", "preload host")
        
        val cursor: Cursor = writableDatabase?.query("host_store", HostStoreContract.columns, null, null, null, null, null) ?: return
        
        try {
            while (cursor.moveToNext()) {
                val host = cursor.getString(cursor.getColumnIndex("host"))
                val state = cursor.getInt(cursor.getColumnIndex("network_state"))
                // A host that appears in several rows keeps the state from the last row read.
                HostStoreContract.hostStates[host] = state
            }
        } catch (ex: Exception) {
            // A failure partway through keeps the entries already copied, and the finally block
            // closes the cursor either way.
            ErrorLogger2.log(ex)
        } finally {
            cursor.close()
        }
    }
    
    override fun hasPlayed(host: String): Boolean 
    {
        return if (HostStoreContract.hostStates.containsKey(host)) {
            BLog.d("HostStore", "host : $host has played")
            true
        } else {
            BLog.d("HostStore", "host : $host has not played")
            false
        }
    }
    
    override fun getNetworkState(host: String): Int 
    {
        return if (HostStoreContract.hostStates.containsKey(host)) {
            // -1 marks a host with no recorded state.
            HostStoreContract.hostStates[host] ?: -1
        } else -1
    }
    
    override fun clear2() 
    {
        BLog.d("HostStore", "clean host")
        
        pendingClears.incrementAndGet()
        // The map is emptied synchronously, so hasPlayed reports false right away, even before the
        // rows are deleted.
        HostStoreContract.hostStates.clear()
    
        // A new single-thread executor per call runs the delete off the caller's thread; shutdown
        // lets the queued task finish and then ends the thread.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            try {
                writableDatabase?.delete("host_store", null, null)
            } catch (e: Exception) {
                ErrorLogger2.log(e)
            } finally {
                // The database is closed after the delete and getWritableDatabase reopens it on
                // next use; the counter drops only after this, so a later preload may query again.
                close()
                pendingClears.decrementAndGet()
            }
        }
        executor.shutdown()
    }
}
