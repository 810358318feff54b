package com.bilibili.column.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.concurrent.Callable;

import bolts.Task;

/**
 * Where the reader left each article: its scroll position (in dp) kept under the article's id,
 * written and read off the main thread, so that reopening the article goes back there.
 */
public class ColumnPreference {

    private static final String PREFS_NAME = "bili_column_read_position";
    private static volatile ColumnPreference instance;

    private final SharedPreferences prefs;

    private ColumnPreference(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ColumnPreference getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (ColumnPreference.class) {
                if (instance == null) {
                    instance = new ColumnPreference(context);
                }
            }
        }
        return instance;
    }

    /** Keeps the article's position, written in the background. */
    public void saveRecordAsync(final String articleId, final int position) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                prefs.edit().putInt(articleId, position).apply();
                return null;
            }
        });
    }

    /** The article's kept position, 0 when there is none. */
    public int getPosition(String articleId) {
        return prefs.getInt(articleId, 0);
    }

    /** Reads the article's position in the background and hands it to the callback on the main thread. */
    public void getPositionAsync(final String articleId, final PositionCallback callback) {
        Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() {
                return getPosition(articleId);
            }
        }).continueWith(task -> {
            if (callback != null) {
                Integer position = task.getResult();
                callback.onResult(position == null ? 0 : position);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public interface PositionCallback {
        void onResult(int position);
    }
}
