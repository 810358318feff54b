/*
 * Groups cancellable ApiCall tasks by an arbitrary tag object. getHolder lazily creates the holder
 * for a tag, replaceTask keeps at most one task per integer code, and releaseHolder cancels the
 * tag's uncancelled tasks and forgets the holder.
 */
package com.bilibili.biligame.helper;

import app.player.ApiCall;
import android.support.v4.util.SimpleArrayMap;
import app.player.SparseArrayCompat;

/**
 * 请求状态的取消管理类
 */
public class RequestHolderManager {

    private volatile static RequestHolderManager instance;
    /**
     * Tags are compared with equals and held strongly until releaseHolder.
     */
    private SimpleArrayMap<Object, RequestHolder> holders = new SimpleArrayMap<>();

    private static RequestHolderManager getInstance() {
        if (instance == null) {
            synchronized (RequestHolderManager.class) {
                if (instance == null) {
                    instance = new RequestHolderManager();
                }
            }
        }
        return instance;
    }

    public static RequestHolder getHolder(Object tag) {
        RequestHolderManager manager = getInstance();
        RequestHolder holder = manager.holders.get(tag);
        if (holder == null) {
            holder = new RequestHolder();
            manager.holders.put(tag, holder);
        }
        return holder;
    }

    public static void releaseHolder(Object tag) {
        // 对应tag的状态取消请求
        RequestHolderManager manager = getInstance();
        RequestHolder holder = manager.holders.get(tag);
        if (holder != null) {
            holder.cancelAll();
        }
        // Removal runs even when no holder exists, so releasing a tag a second time does nothing.
        manager.holders.remove(tag);
    }

    public static class RequestHolder {
        SparseArrayCompat<ApiCall> tasks;
        public RequestHolder() {
            this(10);
        }
        public RequestHolder(int initCapacity) {
            tasks = new SparseArrayCompat<>(initCapacity);
        }

        /**
         * Replacing under a code cancels the previous task first if it is not yet cancelled, so a
         * new request for the same code supersedes the old one; the new task is returned for
         * chaining.
         */
        public <T extends ApiCall> T replaceTask(int taskCode, T task) {
            ApiCall oldTask = tasks.get(taskCode);
            if (oldTask != null && !oldTask.isCanceled()) {
                oldTask.cancel();
            }
            tasks.put(taskCode, task);
            return task;
        }

        /**
         * Cancels every stored task that is not yet cancelled, then clears all codes, so the
         * holder ends up empty.
         */
        private void cancelAll() {
            for (int i = 0, length = tasks.size(); i < length; i++) {
                ApiCall call = tasks.valueAt(i);
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
            tasks.clear();
        }
    }
}
