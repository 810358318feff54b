/*
 * Keeps the game-search history as a JSON array of at most five strings, newest first, in
 * SharedPreferences, and does the work off the main thread. startTask runs either a clear or an
 * update with the given keywords in doInBackground. onPostExecute then posts the resulting list as
 * a SearchRecordsResult on the global event bus, unless the task was cancelled or the work failed.
 * cancelTask stops a pending task from delivering its result.
 */
package com.bilibili.biligame.ui.search;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.player.AppDebug;
import app.player.ErrorLogger;
import app.player.GlobalEventBus;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 异步线程处理搜索历史记录
 *
 * @see SearchRecordsResult
 */
public class SearchRecordsTask extends AsyncTask<String, Void, String[]> {

    /**
     * Fixed at construction. When true, params are ignored and the whole preference file is
     * cleared.
     */
    private boolean clearRecords;

    private SearchRecordsTask(boolean clearRecords) {
        this.clearRecords = clearRecords;
    }

    /**
     * 更新搜索历史记录，返回最新的记录
     */
    protected String[] updateRecords(String... params) {
        try {
            Application app = BiliContext.getApplication();
            if (app == null) {
                // Returning null means postResult posts nothing.
                return null;
            }
            SharedPreferences sp = app.getSharedPreferences("pref_game_search_records", 0);

            if (clearRecords) {
                // commit writes synchronously, and this runs in doInBackground, off the main
                // thread.
                sp.edit().clear().commit();
                return new String[0];
            }

            String records = sp.getString("pref_key_search_records", null);

            // 现有的记录
            List<String> list = null;
            if (!TextUtils.isEmpty(records)) {
                try {
                    // Stored data that fails to parse is treated as no history, and the next
                    // change overwrites it.
                    list = JSON.parseArray(records, String.class);
                } catch (Exception e) {

                }
            }

            // 更新记录
            if (params != null && params.length > 0) {
                if (AppDebug.isDebug()) {
                    BLog.e("SearchRecordsTask", Arrays.toString(params));
                }

                if (list == null) {
                    list = new ArrayList<>(5);
                }

                // Preferences are written only when the order or contents actually changed.
                boolean changed = false;
                for (String p : params) {
                    // Blank and whitespace-only keywords are skipped.
                    if (TextUtils.isEmpty(p) || p.trim().length() == 0) {
                        continue;
                    }

                    // 保持搜索记录是从最后更新的到最先更新的顺序排列
                    final int index = list.indexOf(p);
                    // Example: with [a,b,c,d,e] and new keyword f, the while loop drops e and f
                    // goes to the front, giving [f,a,b,c,d]. With [a,b,c] and keyword c, c moves
                    // to the front, giving [c,a,b]. A keyword already at index 0 changes nothing.
                    if (index < 0) {
                        // 保持搜索历史限制数量
                        while (list.size() >= 5) {
                            list.remove(list.size() - 1);
                        }
                        list.add(0, p);
                        changed = true;
                    } else if (index > 0) {
                        list.remove(index);
                        list.add(0, p);
                        changed = true;
                    }
                }
                // 更新历史记录
                if (changed) {
                    String value = "";
                    try {
                        value = JSON.toJSONString(list);
                    } catch (Exception e) {

                    }

                    if (AppDebug.isDebug()) {
                        BLog.e("SearchRecordsTask", value);
                    }

                    sp.edit().putString("pref_key_search_records", value).commit();
                }
            }
            // 返回最新的记录
            String[] result;
            // list is still null only when no history could be read and no keywords were given.
            if (list == null) {
                // 空列表
                result = new String[0];
            } else {
                // 转成数组
                result = list.toArray(new String[list.size()]);
            }
            return result;
        } catch (Throwable e) {
            // Any failure is logged and yields null, so no result is posted.
            ErrorLogger.logError("SearchRecordsTask", "doInBackground", e);
        }
        return null;
    }

    protected void postResult(String[] result) {
        super.onPostExecute(result);
        try {
            // 最新的历史记录
            if (!isCancelled() && result != null) {
                GlobalEventBus.getInstance().post(new SearchRecordsResult(result));
            }
        } catch (Throwable e) {
            ErrorLogger.logError("SearchRecordsTask", "onPostExecute", e);
        }
    }

    @Override
    protected String[] doInBackground(String[] params) {
        return updateRecords(params);
    }

    @Override
    protected void onPostExecute(String[] result) {
        postResult(result);
    }

    /**
     * 开始一个记录搜索历史的异步任务
     */
    static AsyncTask startTask(boolean clearRecords, String... params) {
        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        return new SearchRecordsTask(clearRecords).execute(params);
    }

    /**
     * 取消异步任务
     */
    static void cancelTask(AsyncTask task) {
        if (task != null && !task.isCancelled()) {
            // cancel(false) lets a running doInBackground finish and write preferences; only
            // delivery of its result through onPostExecute is skipped.
            task.cancel(false);
        }
    }

    /**
     * {@link SearchRecordsTask} 异步获取搜索记录的结果
     */
    static class SearchRecordsResult {
        String[] records;

        private SearchRecordsResult(String[] records) {
            this.records = records;
        }
    }
}
