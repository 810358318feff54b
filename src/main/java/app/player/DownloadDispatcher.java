/*
 * Static entry points that forward notifications, service task control, network checks and entry
 * events to the implementations held by ServiceLocator2. The lookup runs again on every call. When
 * no implementation is registered, the call does nothing or returns a default value. Several
 * forwarders also skip the call on a null context. The notification, service-task and
 * update/delete forwarders pass the context through unchecked.
 */
package app.player;

import android.app.Service;
import android.content.Context;

import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.ArrayList;

public final class DownloadDispatcher {

    public static void updateNotification(Context context, int state, int progress) {
        NotificationListener listener = ServiceLocator2.getInstance().getNotificationListener();
        if (listener != null) {
            // The listener takes progress before state, so the arguments are swapped relative to
            // this method's order; keep that in mind when changing either signature.
            listener.updateNotification(context, progress, state);
        }
    } //updateNotification

    public static void cancelAllNotifications(Context context) {
        NotificationListener listener = ServiceLocator2.getInstance().getNotificationListener();
        if (listener != null) {
            listener.cancelAllNotifications(context);
        }
    } //cancelAllNotifications

    public static void stopTask(Context context, int state) {
        ServiceTaskHandler listener = ServiceLocator2.getInstance().getServiceTaskHandler();
        if (listener != null) {
            listener.stopTask(context, state);
        }
    } //stopTask

    public static void startTaskInService(Service service, VideoDownloadEntry entry) {
        ServiceTaskHandler listener = ServiceLocator2.getInstance().getServiceTaskHandler();
        if (listener != null) {
            listener.startTaskInService(service, entry);
        }
    } //startTaskInService


    public static void startDownload(Context context, VideoDownloadEntry entry) {
        ServiceTaskHandler listener = ServiceLocator2.getInstance().getServiceTaskHandler();
        if (listener != null && context != null) {
            listener.startDownload(context, entry);
        }
    } //startDownload

    public static boolean isDownloadAllowed(Context context) {
        NetworkChecker2 checker = ServiceLocator2.getInstance().getNetworkChecker();
        // Defaults to true: with no checker or no context, downloads are allowed, whereas the
        // other checks below fall back to false, "" or -1.
        return checker == null || context == null || checker.allowDownload(context);
    }

    public static boolean isAllowedForUrl(Context context, String key) {
        NetworkChecker2 checker = ServiceLocator2.getInstance().getNetworkChecker();
        // Defaults to false when there is no checker or no context.
        return checker != null && context != null && checker.isAllowedForUrl(context, key);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkChecker2 checker = ServiceLocator2.getInstance().getNetworkChecker();
        return checker != null && context != null && checker.isConnected(context);
    }

    public static boolean isNetworkConnectedOrConnecting(Context context) {
        NetworkChecker2 checker = ServiceLocator2.getInstance().getNetworkChecker();
        return checker != null && context != null && checker.isConnectedOrConnecting(context);
    }

    public static String getNetworkName(Context context) {
        NetworkChecker2 checker = ServiceLocator2.getInstance().getNetworkChecker();
        // The fallbacks "" here and -1 below match what DefaultNetworkChecker returns.
        return checker != null && context != null ? checker.getNetworkName(context) : "";
    }

    public static int getNetworkTypeCode(Context context) {
        NetworkChecker2 checker = ServiceLocator2.getInstance().getNetworkChecker();
        return checker != null && context != null ? checker.getNetworkTypeCode(context) : -1;
    }

    //====entry相关的====

    public static void addEntries(Context context, ArrayList<VideoDownloadEntry> entryList, long requestTime) {
        // requestTime is handed to the listener as the update time for the whole batch.
        DownloadEventListener listener = ServiceLocator2.getInstance().getDownloadEventListener();
        if (listener != null && context != null) {
            listener.addEntries(context, entryList, requestTime);
        }
    } //addEntries

    public static void addEntry(Context context, VideoDownloadEntry entry) {
        DownloadEventListener listener = ServiceLocator2.getInstance().getDownloadEventListener();
        if (listener != null && context != null) {
            listener.addEntry(context, entry);
        }
    } //addEntry

    public static void removeEntry(Context context, VideoDownloadEntry entry) {
        DownloadEventListener listener = ServiceLocator2.getInstance().getDownloadEventListener();
        if (listener != null && context != null) {
            listener.removeEntry(context, entry);
        }
    } //removeEntry


    public static void updateEntry(Context context, DownloadSession session, VideoDownloadEntry entry, String method, int state) {
        DownloadEventListener listener = ServiceLocator2.getInstance().getDownloadEventListener();
        // Unlike addEntry and removeEntry, the context is not checked here, so a null context
        // reaches the listener.
        if (listener != null) {
            listener.updateEntry(context, session, entry, method, state);
        }
    } //updateEntry

    public static void deleteEntry(Context context, VideoDownloadEntry entry) {
        DownloadEventListener listener = ServiceLocator2.getInstance().getDownloadEventListener();
        if (listener != null) {
            listener.deleteEntry(context, entry);
        }
    } //deleteEntry

} //DownloadDispatcher
