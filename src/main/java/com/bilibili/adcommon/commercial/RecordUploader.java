/*
 * Drives the upload of one record type. report() caches a record and then sends it at once if the
 * device is online. flush() re-sends stored records, either in batches or one at a time.
 * Subclasses supply the store, the single and batch senders and the cleanup of expired records.
 * handleFailure() uses the record's retry counter to decide whether to keep it in the store or
 * drop it. A flush that finds the sending flag already set returns without doing anything.
 */
package com.bilibili.adcommon.commercial;

import android.support.annotation.WorkerThread;

import app.player.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class RecordUploader<T extends BaseRecord> {
    RecordDispatcher config;
    RecordCache<T> store;
    AtomicBoolean sending = new AtomicBoolean(false);

    RecordUploader(RecordDispatcher config) {
        this.config = config;
        // createStore() runs inside this constructor, before subclass field initializers, so an
        // override must not depend on the subclass's own fields.
        store = createStore();
    }

    abstract RecordCache<T> createStore();

    @WorkerThread
    abstract void clearExpired();

    @WorkerThread
    abstract void send(T record, boolean first);

    @WorkerThread
    abstract void sendBatch(List<T> records, boolean first);

    @WorkerThread
    public void report(final T record) {
        // Caching comes before the network check, so a record that cannot be sent now is already
        // stored for a later flush.
        cacheRecord(record);
        if (checkNetwork(record)) {
            send(record, true);
        }
    }

    abstract void cacheRecord(final T record);

    boolean checkNetwork(T record) {
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            // Going offline counts as one failure (code 1), so a record is dropped after its
            // fourth offline attempt.
            handleFailure(1, "no network", record);
            return false;
        }
        return true;
    }

    void deleteRecord(T record) {
        store.deleteFile(record.key());
    }

    void handleFailure(int errCode, String errMsg, T record) {
        // While fail() returns true, the record is written back to the store. Once it returns
        // false, the record is deleted.
        if (record.fail()) {
            store.writeRecord(record);
        } else {
            store.deleteRecord(record);
        }
    }

    public void flush(int type) {
        if (!sending.get()) {
            sending.set(true);
            final List<T> list = store.readRecords(type);

            // type 1 sends the cached records in batches of 10
            if (type == 1) {
                // For example, 23 records give batches of 10, 10 and 3. On this path there is no
                // network check and no null check.
                final List<List<T>> lists = partition(list, 10);
                for (List<T> records : lists) {
                    sendBatch(records, false);
                }
            } else {
                for (final T record : list) {
                    // Null entries from the store are skipped. Each remaining record gets its own
                    // network check before it is sent.
                    if (null != record) {
                        if (checkNetwork(record)) {
                            send(record, false);
                        }
                    }
                }
            }
            // Clearing the flag lets the next flush run. An exception thrown above would leave it
            // set.
            sending.set(false);
        }
    }

    public interface ReportCallback {

        void onSuccess();

        void onFailure(int code, String msg);
    }

    /**
     * Splits the list into consecutive sublists of at most batchSize items, in order. An empty
     * list gives an empty result, and a batchSize of 0 throws ArithmeticException at the modulo.
     */
    public static <T> List<List<T>> partition(List<T> list, int batchSize) {
        final List<List<T>> partition = new ArrayList<>();
        List<T> currentList = null;
        for (int i = 0; i < list.size(); i++) {
            if ((i % batchSize) == 0) {
                currentList = new ArrayList<>();
                partition.add(currentList);
            }
            currentList.add(list.get(i));
        }
        return partition;
    }
}
