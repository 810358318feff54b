/*
 * Stores a signed-in account's chat messages and per-conversation drafts in a per-account SQLite
 * database and reads them back. The constructor needs a positive account mid, which names the
 * database file MessageDbHelper opens. Messages go into T_Chat, keyed by conversation rid and
 * message id; each whole message is serialized to JSON, has every byte XORed with 0x1F, and is
 * stored as a blob, and decodeMessage reverses this on read. Drafts go into T_Draft, one per rid.
 * Each public method that touches the database runs under the instance lock and closes the
 * database in a finally block before returning.
 */
package com.bilibili.bplus.privateletter.msg.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import app.player.ErrorReporter2;
import app.player.JsonUtils3;
import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.account.BiliAccount;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MessageDao implements Closeable {
    private final MessageDbHelper dbHelper;
    /**
     * Set only by close(); finalize reads it to decide whether it must close the helper itself.
     */
    private boolean closed = false;

    /**
     * Throws SecurityException when no account is found or its mid is not positive (a null account
     * gives mid -1 and fails); otherwise the mid picks the database file, so each account gets its
     * own file.
     */
    public MessageDao(Context context) throws SecurityException {
        BiliAccount acct = BiliAccount.getInstance(context);
        long mid = acct != null ? acct.getMid() : -1L;
        if (mid <= 0L) {
            throw new SecurityException("no token");
        }
        this.dbHelper = new MessageDbHelper(context, mid);
    }

    @Override
    public synchronized void close() {
        dbHelper.close();
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Fallback for callers that never call close(): closes the helper and logs an error naming
     * this instance.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (!closed) {
            close();
            Log.e(null, "MessageDAO.close() not call, database might leak! " + this);
        }
    }

    /**
     * 批量保存消息
     *
     * @return 是否成功
     */
    public synchronized boolean insertMessages(String rid, List<BiliChatMessage> messages) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        try {
            // All rows are written in one transaction, so an exception part way leaves
            // setTransactionSuccessful unreached and endTransaction rolls back every insert of the
            // batch.
            db.beginTransaction();
            boolean ok = true;
            try {
                // One ContentValues is reused: rid is put once, and id, cursor and model are
                // overwritten for each message.
                cv.put("rid", rid);
                for (BiliChatMessage msg : messages) {
                    // Null entries are skipped rather than failing the batch.
                    if (msg != null) {
                        cv.put("id", msg.mId);
                        cv.put("cursor", msg.mCursor);
                        cv.put("model", encodeMessage(msg));
                        // CONFLICT_REPLACE overwrites a row with the same (rid, id) primary key,
                        // so saving a message again updates it instead of duplicating it.
                        db.insertWithOnConflict("T_Chat", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return ok;
        } catch (SQLiteException e) {
            ErrorReporter2.report(e);
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * 保存消息
     *
     * @return 插入的行 ID，失败时为 -1
     */
    public synchronized long insertMessage(String rid, BiliChatMessage msg) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            return replaceMessage(db, rid, msg);
        } catch (SQLiteException e) {
            ErrorReporter2.report(e);
            return -1;
        } finally {
            db.close();
        }
    }

    /**
     * Shared by insertMessage and updateMessage, so the caller owns the database and any
     * transaction; returns the row ID from executeInsert, and the statement is closed even if
     * binding or executing throws.
     */
    private long replaceMessage(SQLiteDatabase db, String rid, BiliChatMessage msg) {
        final SQLiteStatement st = db.compileStatement(String.format("" +
                        "INSERT OR REPLACE INTO %s(%s,%s,%s,%s) VALUES(?,?,?,?)",
                "T_Chat", "rid", "id", "cursor", "model"));
        try {
            st.bindString(1, rid);
            st.bindLong(2, msg.mId);
            st.bindLong(3, msg.mCursor);
            st.bindBlob(4, encodeMessage(msg));
            return st.executeInsert();
        } finally {
            st.close();
        }
    }

    /**
     * Returns the number of deleted rows, 0 when no message with that id is stored for rid.
     */
    private int deleteMessage(SQLiteDatabase db, String rid, long id) {
        return db.delete("T_Chat", "rid=? AND id=?", new String[]{rid, String.valueOf(id)});
    }

    /**
     * 更新消息
     *
     * @param rid        会话 ID
     * @param oldMessage 需要更新的消息
     * @param newMessage 更新为的消息
     * @return 是否成功
     */
    public synchronized boolean updateMessage(String rid, BiliChatMessage oldMessage, BiliChatMessage newMessage) {
        boolean ok = false;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // The replace only matches on the new (rid, id), so a changed id needs the old row
            // removed first; a message stored as id 5 and updated to id 9 would otherwise leave
            // both rows.
            if (oldMessage.mId != newMessage.mId) {
                deleteMessage(db, rid, oldMessage.mId);
            }
            long id = replaceMessage(db, rid, newMessage);
            db.setTransactionSuccessful();
            // Success means a positive row ID; an exception before setTransactionSuccessful makes
            // endTransaction roll back the delete as well.
            ok = id > 0L;
        } catch (SQLiteException e) {
            ErrorReporter2.report(e);
        } finally {
            db.endTransaction();
            db.close();
        }
        return ok;
    }

    public List<BiliChatMessage> getLatestMessages(String rid) {
        // A cursor of 0 skips the cursor filter, so this returns the 20 messages with the highest
        // cursor values for rid.
        return getMessagesPage(rid, 1, 0);
    }

    public synchronized List<BiliChatMessage> getMessagesPage(String rid, int type, long cursor) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<BiliChatMessage> r = Collections.emptyList();
        try {
            final String[] projection = {"model"};
            StringBuilder selection = new StringBuilder("rid").append("=?");
            String args[];
            if (cursor > 0L) {
                // type 2 loads messages newer than the cursor, otherwise older ones
                selection.append(" AND ").append("cursor").append((type == 2) ? '>' : '<').append('?');
                args = new String[]{rid, String.valueOf(cursor)};
            } else {
                args = new String[]{rid};
            }
            // Rows are ordered by cursor descending and capped at 20, so with type 2 the page
            // holds the 20 highest cursors above the given one, not the 20 right after it.
            final String limit = "20";
            String sql = SQLiteQueryBuilder.buildQueryString(false, "T_Chat", projection, selection.toString(),
                    null, null, "cursor DESC", limit);
            Cursor c = null;
            try {
                c = db.rawQuery(sql, args);
                final int count = c.getCount();
                if (count == 0) {
                    // An empty result returns the immutable empty list; the cursor and database
                    // are still closed by the finally blocks.
                    return r;
                }
                r = new ArrayList<>(count);
                if (c.moveToFirst()) {
                    do {
                        final BiliChatMessage message = decodeMessage(c.getBlob(0));
                        // Rows with an empty blob decode to null and are dropped, so the list can
                        // be shorter than count.
                        if (message != null) {
                            r.add(message);
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                // A failure while reading is reported, and whatever was decoded up to that point
                // is returned.
                ErrorReporter2.report(e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return r;
        } finally {
            db.close();
        }
    }

    @NonNull
    static byte[] encodeMessage(@NonNull BiliChatMessage msg) {
        // Serializes with fastjson, then XORs each byte with 0x1F; for example the JSON byte '{'
        // (0x7B) is stored as 0x64, and decodeMessage applies the same XOR to get 0x7B back.
        byte[] data = JSON.toJSONBytes(msg);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= 0x1F;
        }
        return data;
    }

    @Nullable
    static BiliChatMessage decodeMessage(@NonNull byte[] data) {
        // An empty blob returns null without parsing.
        if (data.length == 0) {
            return null;
        } else {
            // The bytes are flipped in place, so the caller's array is changed.
            for (int i = 0; i < data.length; i++) {
                data[i] ^= 0x1F;
            }
            try {
                return JsonUtils3.parseBean(new String(data, "UTF-8"), BiliChatMessage.class);
            } catch (UnsupportedEncodingException e) {
                // Java always supports UTF-8, so this branch is treated as impossible.
                throw new AssertionError(e);
            }
        }
    }

    public synchronized long saveDraft(String rid, String msg) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // T_Draft.rid is UNIQUE, so INSERT OR REPLACE keeps a single draft per conversation;
            // the result is the new row ID, or -1 after a reported error.
            final SQLiteStatement st = db.compileStatement("INSERT OR REPLACE INTO T_Draft(rid, msg) VALUES(?,?)");
            try {
                st.bindAllArgsAsStrings(new String[]{rid, msg});
                return st.executeInsert();
            } finally {
                st.close();
            }
        } catch (SQLiteException e) {
            ErrorReporter2.report(e);
            return -1L;
        } finally {
            db.close();
        }
    }

    public synchronized boolean deleteDraft(String rid) {
        boolean ok = true;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // False when no draft existed for rid as well as on a database error.
            if (db.delete("T_Draft", "rid=?", new String[]{rid}) <= 0) {
                ok = false;
            }
        } catch (SQLiteException e) {
            ok = false;
        } finally {
            db.close();
        }
        return ok;
    }

    @Nullable
    public synchronized String getDraft(String rid) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            // simpleQueryForString reads the first column of the first row and throws
            // SQLiteDoneException when no row matches.
            final String sql = SQLiteQueryBuilder.buildQueryString(false, "T_Draft", new String[]{"msg"}, "rid=?", null, null, null, null);
            final SQLiteStatement st = db.compileStatement(sql);
            try {
                st.bindString(1, rid);
                return st.simpleQueryForString();
            } finally {
                st.close();
            }
        } catch (SQLiteDoneException e) {
            // no draft
        } catch (SQLiteException e) {
            ErrorReporter2.report(e);
        } finally {
            db.close();
        }
        // Null covers both a missing draft and a reported error.
        return null;
    }

    public synchronized Map<String, String> getAllDrafts() {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        Map<String, String> r = Collections.emptyMap();
        try {
            final Cursor c = db.rawQuery("SELECT * FROM T_Draft", null);
            try {
                if (c.moveToFirst()) {
                    // The map is only created when at least one row exists; otherwise the
                    // immutable empty map is returned.
                    r = new ArrayMap<>(c.getCount());
                    do {
                        final String rid = c.getString(c.getColumnIndexOrThrow("rid"));
                        final String msg = c.getString(c.getColumnIndexOrThrow("msg"));
                        // Rows with an empty msg are left out, so a conversation with a blank
                        // draft is absent from the result.
                        if (!TextUtils.isEmpty(msg)) {
                            r.put(rid, msg);
                        }
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                ErrorReporter2.report(e);
            } finally {
                c.close();
            }
            return r;
        } finally {
            db.close();
        }
    }
}
