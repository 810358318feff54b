/*
 * Drives VideoDownloadService over Messenger IPC: local calls become Message objects, and replies
 * become typed callbacks. bind starts and binds the service. Once connected, the client registers
 * its reply Messenger and onServiceReady tells the subclass it may send. Replies reach
 * handleMessage on the constructing thread: progress lists go through toEntry to the listener,
 * entry pages go to onEntriesLoaded, and status codes go to onStatus. Calls must run bind, then
 * requests, then unbind (which unregisters), then onDestroy, which throws while still bound.
 */
package app.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.commons.ObjectUtils;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.progress.VideoDownloadProgress;
import com.bilibili.videodownloader.service.VideoDownloadService;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadServiceClient<T extends VideoDownloadEntry> implements ServiceConnection, Handler.Callback {

    /**
     * Request codes placed in Message.what; the numbers are all the service sees, so they must
     * match its side.
     */
    private static final int MSG_REGISTER_CLIENT = 1007;
    private static final int MSG_UNREGISTER_CLIENT = 1009;
    private static final int MSG_FLAGS = 1011;
    private static final int MSG_DOWNLOAD_QUERY = 1013;
    private static final int MSG_DOWNLOAD_ADD = 1015;
    private static final int MSG_DELETE_BY_KEY = 1017;
    private static final int MSG_DELETE_BY_KEYS = 1019;
    private static final int MSG_CHANGE_STATUS = 1021;
    private static final int MSG_CHANGE_STATUS_BY_KEYS = 1023;
    private static final int MSG_UPDATE_PRIORITY = 1025;
    private static final int MSG_REFRESH = 1027;
    private static final int MSG_ENTRY_SET = 1035;
    /**
     * Reply codes that handleMessage recognises; any other code is left to the Handler.
     */
    private static final int MSG_ENTRY_LOADED = 10002;
    private static final int MSG_DOWNLOAD_ENTRIES = 10004;
    private static final int MSG_STATUS = 10028;

    // arg1 values of a query message
    private static final int SPECIAL_ALL = 0;
    private static final int SPECIAL_BY_ID = 1;
    private static final int SPECIAL_BY_KEY = 2;
    private static final int SPECIAL_BY_IDS = 3;

    /**
     * Both keys are "entry": the progress list and a single added entry are told apart by message
     * code, not by key.
     */
    private static final String BUNDLE_KEY_PROGRESS_LIST = "entry";
    private static final String BUNDLE_KEY_DOWNLOAD_ENTRY = "entry";
    private static final String BUNDLE_ENTRY_LIST = "entry_list";
    private static final String BUNDLE_LOADED_LIST_HAS_MORE = "entry_list_has_more";
    /**
     * Depending on the request, this key carries a String key, a long id, or a serialized list of
     * ids.
     */
    private static final String BUNDLE_KEY_ENTRY_KEY = "entry_key";
    private static final String BUNDLE_ENTRY_KEY_ARRAY = "entry_key_arr";

    @Nullable
    protected DownloadClientListener<T> listener;
    @Nullable
    protected Handler handler;
    /**
     * This holds the bindService result and is cleared in unbind; reply handling checks it to drop
     * results that arrive after unbinding.
     */
    private boolean bound;

    /**
     * Set on connection and cleared on disconnection or onDestroy; every send method does nothing
     * while it is null.
     */
    @Nullable
    private Messenger serviceMessenger = null;
    /**
     * Attached as replyTo to every outgoing message, so service replies are delivered to this
     * client's handler.
     */
    private Messenger replyMessenger;

    public DownloadServiceClient(DownloadClientListener<T> l) {
        // Handler(this) uses the current thread's Looper, so the client must be created on a
        // looper thread and its callbacks run there.
        this.handler = new Handler(this);
        this.replyMessenger = new Messenger(handler);
        this.listener = l;
    }

    public static void startService(Context context) {
        try {
            // Starting the service as well as binding keeps it running as a started service. Any
            // exception from startService is swallowed so binding still proceeds.
            context.startService(new Intent(context, VideoDownloadService.class));
        } catch (Exception ignored) {
        }
    }

    public boolean isBound() {
        return bound;
    }

    public final void bind(Context context) {
        startService(context);
        // This only records whether binding was accepted; the Messenger arrives later in
        // onServiceConnected.
        bound = context.bindService(new Intent(context, VideoDownloadService.class), this, Context.BIND_AUTO_CREATE);
    }

    public void unbind(Context context) {
        if (bound) {
            // The unregister goes out before unbindService while the Messenger is still usable,
            // and onUnbound runs after bound is cleared.
            sendUnregister();
            context.unbindService(this);
            bound = false;
            onUnbound();
        }
    }

    public void onDestroy() {
        if (bound) {
            // onDestroy requires a prior unbind; calling it while bound throws
            // IllegalStateException.
            throw new IllegalStateException("called 'onDestroy()' but client has not been unbound");
        }

        // Pending replies are dropped before the fields are nulled, so no callback can reach a
        // destroyed client. A handler of null also means the object cannot be reused.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        serviceMessenger = null;
        listener = null;
    }

    public abstract void onUnbound();

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Registration is sent on every connection, including a reconnect. The subclass is told
        // only if it has not unbound in the meantime.
        serviceMessenger = new Messenger(service);
        sendRegister();

        if (isBound()) {
            onServiceReady();
        }
    }

    protected abstract void onServiceReady();

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After an unexpected disconnect, bound stays true but sends become no-ops until the next
        // connection registers again.
        serviceMessenger = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for unknown codes lets Handler fall back to its own handleMessage.
        switch (msg.what) {
            case MSG_DOWNLOAD_ENTRIES:
                handleEntriesMessage(msg);
                break;
            case MSG_ENTRY_LOADED:
                handleEntryListMessage(msg);
                break;
            case MSG_STATUS:
                dispatchStatus(msg);
                break;
            default:
                return false;
        }
        return true;
    }

    private void dispatchStatus(Message msg) {
        onStatus(msg.arg1);
    }

    protected void onStatus(int code) {

    }

    private void handleEntriesMessage(Message msg) {
        // peekData is null for a message with no bundle, and such messages are ignored. The class
        // loader must be set before parcelables are read from the bundle.
        Bundle bundle = msg.peekData();
        if (bundle != null) {
            bundle.setClassLoader(VideoDownloadProgress.class.getClassLoader());
            ArrayList<VideoDownloadProgress> progressList = bundle.getParcelableArrayList(BUNDLE_KEY_PROGRESS_LIST);
            if (progressList != null && !progressList.isEmpty()) {
                ArrayList<T> copy = new ArrayList<>();
                T entry;
                for (VideoDownloadProgress progress : progressList) {
                    // Null progress items and items toEntry cannot map are dropped. Three items
                    // with one unmappable give a list of two, and an all-dropped batch reaches no
                    // one.
                    entry = toEntry(progress);
                    if (progress != null && entry != null) copy.add(entry);
                }

                if (listener != null && isBound() && !copy.isEmpty()) {
                    listener.onEntriesChanged(copy);
                }
            }
        }
    }

    private void handleEntryListMessage(Message msg) {
        Bundle bundle = msg.peekData();
        if (bundle != null) {
            bundle.setClassLoader(VideoDownloadEntry.class.getClassLoader());

            ArrayList<VideoDownloadEntry> entries = bundle.getParcelableArrayList(BUNDLE_ENTRY_LIST);
            if (entries != null) {
                // Entries may come in several batches, and each batch goes to onEntriesLoaded even
                // when unbound. onLoadComplete fires only for the batch whose has-more flag is
                // false; a missing flag counts as false.
                boolean hasMore = bundle.getBoolean(BUNDLE_LOADED_LIST_HAS_MORE, false);
                onEntriesLoaded(entries);
                if (isBound() && !hasMore && listener != null) listener.onLoadComplete();
            }
        }
    }

    protected abstract void onEntriesLoaded(@NonNull ArrayList<VideoDownloadEntry> entries);

    protected abstract T toEntry(VideoDownloadProgress progress);

    /**
     * Each send method follows this pattern: it does nothing without a Messenger, and it logs and
     * swallows RemoteException, so the caller is never told that a send failed. Here update
     * travels in arg2 as 1 or 0, and arg1 is 0.
     */
    public final void sendFlagUpdate(boolean update) {
        //noinspection ConstantConditions
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, MSG_FLAGS, 0, update ? 1 : 0);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    public final void sendQueryAll() {
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, MSG_DOWNLOAD_QUERY, SPECIAL_ALL, 0);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    public void sendQueryByKey(String key) {
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, MSG_DOWNLOAD_QUERY, SPECIAL_BY_KEY, 0);
                message.getData().putString(BUNDLE_KEY_ENTRY_KEY, key);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    public void sendQueryById(long id) {
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, MSG_DOWNLOAD_QUERY, SPECIAL_BY_ID, 0);
                // The id is stored as a long under the same key the by-key query uses for a
                // String.
                message.getData().putLong(BUNDLE_KEY_ENTRY_KEY, id);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    public void sendQueryByIds(ArrayList<Long> ids) {
        // A null or empty list sends nothing. The list travels as a Serializable ArrayList.
        if (ids == null || ids.isEmpty()) return;
        if (serviceMessenger != null) {
            Message message = Message.obtain();
            message.what = MSG_DOWNLOAD_QUERY;
            message.arg1 = SPECIAL_BY_IDS;
            message.getData().putSerializable(BUNDLE_KEY_ENTRY_KEY, ids);
            message.replyTo = replyMessenger;
            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    private void sendRegister() {
        //noinspection ConstantConditions
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, MSG_REGISTER_CLIENT);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    private void sendUnregister() {
        //noinspection ConstantConditions
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    public final void sendPriority(int priority) {
        //noinspection ConstantConditions
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, MSG_UPDATE_PRIORITY);
                message.replyTo = replyMessenger;
                // The priority value travels in arg1 with no data bundle.
                message.arg1 = priority;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    public final void sendRefresh() {
        //noinspection ConstantConditions
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, MSG_REFRESH);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    public final void sendDeleteByKey(String key) {
        //noinspection ConstantConditions
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, MSG_DELETE_BY_KEY);
                message.replyTo = replyMessenger;
                message.getData().putString(BUNDLE_KEY_ENTRY_KEY, key);
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    public final void sendEntryKeys(@NonNull List<VideoDownloadEntry> entries) {
        // An empty list sends nothing. Keys are taken with getEntryId in list order and sent under
        // the delete-by-keys code.
        if (entries.isEmpty()) return;

        //noinspection ConstantConditions
        if (serviceMessenger != null) {
            try {
                String[] keyList = new String[entries.size()];
                for (int i = 0; i < entries.size(); i++) {
                    keyList[i] = entries.get(i).getEntryId();
                }
                Message message = Message.obtain(null, MSG_DELETE_BY_KEYS);
                message.replyTo = replyMessenger;
                message.getData().putStringArray(BUNDLE_ENTRY_KEY_ARRAY, keyList);
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    public void sendAddEntry(VideoDownloadEntry entry) {
        //noinspection ConstantConditions
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, MSG_DOWNLOAD_ADD);
                message.replyTo = replyMessenger;
                // A clone of the entry is parcelled. onEntryAdded gets the original even when send
                // threw, but it is not called when there is no Messenger.
                message.getData().putParcelable(BUNDLE_KEY_DOWNLOAD_ENTRY, ObjectUtils.clone(entry));
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
            onEntryAdded(entry);
        }
    }

    protected abstract void onEntryAdded(VideoDownloadEntry entry);

    public void sendStatusByKey(String key, int status) {
        //noinspection ConstantConditions
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, MSG_CHANGE_STATUS);
                message.replyTo = replyMessenger;
                // The status goes in arg1 and the key goes in the data bundle.
                message.arg1 = status;
                message.getData().putString(BUNDLE_KEY_ENTRY_KEY, key);
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    public void sendStatusByKeys(String[] keys, int status) {
        //noinspection ConstantConditions
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, MSG_CHANGE_STATUS_BY_KEYS);
                message.replyTo = replyMessenger;
                message.arg1 = status;
                message.getData().putStringArray(BUNDLE_ENTRY_KEY_ARRAY, keys);
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }

    public void sendSetByKeys(String[] keys, int flags) {
        //noinspection ConstantConditions
        if (serviceMessenger != null && keys != null && keys.length != 0) {
            try {
                Message message = Message.obtain(null, MSG_ENTRY_SET);
                message.replyTo = replyMessenger;
                message.arg1 = flags;
                message.getData().putStringArray(BUNDLE_ENTRY_KEY_ARRAY, keys);
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                DownloadLog.logException(e);
            }
        }
    }
}
