/*
 * Holds the state shared by one step of a chained upload: next step, retry counter, handler and
 * task id, plus a network check.
 */
package app.player;

import android.os.Handler;

public abstract class BaseUploadTask implements UploadController2 {

    volatile int retryCount = 0;
    volatile int initialStep = 1;
    volatile UploadController2 nextTask;
    volatile Handler handler;
    volatile long taskId;

    BaseUploadTask(UploadController2 nextTask){
        this.nextTask = nextTask;
    }

    public synchronized boolean isNetworkAvailable(){
        return NetworkMonitor.getInstance().isOnlineNetwork();
    }
}
