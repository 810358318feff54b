/*
 * Reconciles the local settings document with the cloud copy. sync loads the local data in a
 * background task and asks the cloud for changes since that data's timestamp and checksum. On the
 * UI thread it then merges the result and reports it through the callback. mergeData compares the
 * local timestamp with the remote timestamp: it uploads when the local side is at least as new,
 * and otherwise stores the cloud data locally. lastData is set by the fetch step and is the local
 * document the UI-thread step merges against.
 */
package tv.danmaku.biliplayer.features.options.cloud;

import android.content.Context;
import android.support.annotation.NonNull;

import app.player.PlayerRouting;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.api.BiliApiException;

import java.util.concurrent.Callable;

import tv.danmaku.android.log.BLog;

class KVOManager implements KVOSyncService {

    private KVODataSource localSource;
    private KVODataSource cloudSource;
    private KVOData lastData = null;

    KVOManager(@NonNull KVODataSource local, @NonNull KVODataSource cloud) {
        this.localSource = local;
        this.cloudSource = cloud;
    }

    @Override
    public void sync(final Context context, final SyncCallback callback) {
        if (null == localSource || null == cloudSource) {
            throw new IllegalStateException("Null kvo service!");
        }

        // Each continueWith step runs even when the previous one failed, so errors reach the
        // second step as a faulted task instead of being thrown.
        fetchTask(context).continueWith(new Continuation<KVOData, KVOData>() {
            @Override
            public KVOData then(Task<KVOData> prev_task_result) throws Exception {
                KVOData kvo_data = null;
                if (!prev_task_result.isFaulted() && !prev_task_result.isCancelled()) {
                    kvo_data = prev_task_result.getResult();
                    // A null local document skips both the cloud request and the merge, and the
                    // callback then receives null.
                    if (null != kvo_data) {
                        lastData = kvo_data;
                        kvo_data = fetchFromCloud(context, kvo_data);
                    }
                }
                return kvo_data;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<KVOData, Void>() {
            @Override
            public Void then(Task<KVOData> fetch_cloud_result) throws Exception {
                KVOData kvo_data = null;
                if (fetch_cloud_result.isCompleted()) {
                    if (fetch_cloud_result.isFaulted()) {
                        Exception error = fetch_cloud_result.getError();
                        // A -304 from the cloud means no new data, so the local document is merged
                        // with itself. That self-merge still uploads when its local timestamp has
                        // moved past its stored timestamp, as refresh arranges. Other errors are
                        // only logged.
                        if (error instanceof BiliApiException
                                && -304 == ((BiliApiException)error).mCode) {
                            mergeData(context, lastData, lastData);
                        }
                        BLog.w("KVOManager", "Error when fetch from cloud -> " + error);
                    } else {
                        kvo_data = fetch_cloud_result.getResult();
                        if (null != kvo_data) {
                            mergeData(context, lastData, kvo_data);
                        }
                    }

                    // Called once per completed sync, with the cloud document on success and null
                    // on any failure.
                    if (null != callback) {
                        callback.onData(kvo_data);
                    }
                }

                return null;
            }

        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void refresh(final Context context, final SyncCallback callback) {
        if (null == localSource || null == cloudSource) {
            throw new IllegalStateException("Null kvo service!");
        }
        // Stamping the local timestamp with the server clock divided by 1000 makes it differ from
        // the stored timestamp. The merge that follows then pushes the local settings up, unless
        // the remote timestamp is larger.
        if (localSource instanceof LocalKVOSource) {
            ((LocalKVOSource) localSource).setLocalTimestamp(context, PlayerRouting.CommonRouter.getServerClockNow() / 1000L);
        }

        sync(context, new SyncCallback() {
            @Override
            public void onData(KVOData data) {
                if (null != callback) {
                    callback.onData(data);
                }
            }
        });
    }

    /**
     * Get local kvo data
     */
    private Task<KVOData> fetchTask(final Context context) {
        return Task.callInBackground(new Callable<KVOData>() {
            @Override
            public KVOData call() throws Exception {
                // The timestamp and checksum are passed as 0 because the local store reads its own
                // stored values instead.
                KVOData kvo_data = localSource.load(context, 0, 0);
                return kvo_data;
            }
        });
    }

    /**
     * Save data to local
     */
    private void saveLocal(final Context context, KVOData data) throws Exception {
        localSource.save(context, data);
    }

    /**
     * Fetch kvo data from cloud
     */
    private KVOData fetchFromCloud(final Context context, KVOData last_kvo_data) throws Exception {
        KVOData new_kvo_data = cloudSource.load(context, last_kvo_data.mTimestamp, last_kvo_data.mCheckSum);
        return new_kvo_data;
    }

    /**
     * Save data to cloud
     */
    private KVOData uploadToCloud(final Context context, KVOData client_kvo_data) throws Exception {
        KVOData new_kvo_data = cloudSource.save(context, client_kvo_data);
        return new_kvo_data;
    }

    /**
     * Merge data between local and remote
     */
    private void mergeData(final Context context, final KVOData localData, final KVOData remoteData) {
        // Nothing happens when the local timestamp already equals a positive remote timestamp.
        // Otherwise the timestamps decide the direction: local 120 against remote 100 uploads,
        // while local 80 against remote 100 overwrites the local preferences with the remote data.
        if (null == localData || null == remoteData) {
            return;
        }
        if (localData.mLocalTimestamp != remoteData.mTimestamp
                || remoteData.mTimestamp <= 0) {
            if (localData.mLocalTimestamp >= remoteData.mTimestamp) {
                // local data newer, sync cloud
                Task.callInBackground(new Callable<KVOData>() {
                    @Override
                    public KVOData call() throws Exception {
                        // The upload is sent with the remote side's timestamp and checksum instead
                        // of the local ones.
                        localData.mTimestamp = remoteData.mTimestamp;
                        localData.mCheckSum = remoteData.mCheckSum;
                        return uploadToCloud(context, localData);
                    }
                }).continueWith(new Continuation<KVOData, Void>() {
                    @Override
                    public Void then(Task<KVOData> uploadResult) throws Exception {
                        Exception error = uploadResult.getError();
                        // A -304 reply counts as success here too. The local copy is then saved
                        // with its local timestamp equal to its timestamp, using the response's
                        // values when one returns, so a later self-merge after -304 finds nothing
                        // to upload.
                        if (null == error
                                || (error instanceof BiliApiException
                                && -304 == ((BiliApiException) error).mCode)) {
                            KVOData new_local_data = uploadResult.getResult();
                            localData.mLocalTimestamp = localData.mTimestamp;
                            if (null != new_local_data) {
                                localData.mTimestamp = new_local_data.mTimestamp;
                                localData.mCheckSum = new_local_data.mCheckSum;
                                localData.mLocalTimestamp = new_local_data.mTimestamp;
                            }

                            saveLocal(context, localData);
                        } else {
                            BLog.e("KVOManager", "upload to cloud error when merging -> " + uploadResult.getError());
                        }
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);
            } else {
                // cloud data newer, sync local
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Saving through LocalKVOStore also sets the stored local timestamp equal
                        // to the remote timestamp.
                        saveLocal(context, remoteData);
                        return null;
                    }
                });
            }
        }
    }

}
