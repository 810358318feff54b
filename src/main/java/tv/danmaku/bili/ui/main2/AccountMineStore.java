/*
 * Keeps one AccountMine object as JSON in the app-private file account_mine.data and reads it
 * back. saveAsync and clearAsync move the work onto a bolts background task. saveMine, deleteMine
 * and loadMine do the file work directly and are marked for worker threads. A missing, unreadable
 * or unparsable file makes loadMine return null, so callers only need a null check.
 */
package tv.danmaku.bili.ui.main2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.commons.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.main2.api.AccountMine;

class AccountMineStore {

    /**
     * Deletes and then saves on a background thread. It returns at once and drops the Task, so the
     * caller cannot tell when the write has finished.
     */
    public static void saveAsync(final Context context, final AccountMine mine) {
        bolts.Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                deleteMine(context);
                saveMine(context, mine);
                return null;
            }
        });
    }

    @WorkerThread
    public static void saveMine(Context context, AccountMine mine) {
        // A null mine writes nothing. Through saveAsync the file has already been deleted, so
        // saving null leaves no file at all.
        if (mine == null) {
            return;
        }

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE writes into the app's own files directory, the same directory loadMine
            // reads through getFilesDir.
            fos = context.openFileOutput("account_mine.data", Context.MODE_PRIVATE);
            String data = JSON.toJSONString(mine);
            IoUtils.write(data, fos);
        } catch (JSONException | IOException e) {
            ErrorReporter2.report(e);
        } finally {
            // Runs on success and on failure. fos is still null here if openFileOutput threw.
            IoUtils.closeQuietly(fos);
        }
    }


    public static void clearAsync(final Context context) {
        bolts.Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                deleteMine(context);
                return null;
            }
        });
    }

    @WorkerThread
    public static void deleteMine(Context context) {
        context.deleteFile("account_mine.data");
    }


    @Nullable
    @WorkerThread
    public static AccountMine loadMine(@NonNull Context context) {
        File file = new File(context.getFilesDir(), "account_mine.data");
        if (!file.exists()) {
            return null;
        }
        // A directory at the file's path is treated as no saved data. File.delete removes it only
        // if it is empty.
        if (file.isDirectory()) {
            file.delete();
            return null;
        }

        String data = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            data = IoUtils.readString(fis);
        } catch (IOException e) {
            BLog.e(e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(fis);
        }

        AccountMine mine = null;
        // Null data (after a read error) or an empty file skips parsing, and the method returns
        // null.
        if (!TextUtils.isEmpty(data)) {
            try {
                mine = JSON.parseObject(data, AccountMine.class);
            } catch (JSONException e) {
                BLog.e(e.getMessage(), e);
                mine = null;
            }
        }
        return mine;

    }
}
