/*
 * Contract for a job that handles one OpMessage off the main thread and reports a boolean.
 */
package com.bilibili.comm.bbc;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

public interface BbcJob {

    /**
     * 不跑在主线程上。
     * @param op 事件
     */
    @WorkerThread boolean execute2(@NonNull OpMessage op) throws Exception;

}
