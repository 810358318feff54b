/*
 * Stores rows in the notification table and a last-seen timestamp under key 1 of ImKeyValueStore.
 * getNotificationsAfterLastSeen returns rows newer than that timestamp, newest first.
 */
package app.player;

import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;

import com.bilibili.bplus.im.dao.gen.NotificationDao;
import com.bilibili.bplus.im.entity.Notification;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class NotificationStore {

    public static void saveLastSeenTime(long timestamp) {
        long key = 1L;
        String value = timestamp + "";
        ImKeyValueStore.putValue(key, value);
    }

    public static void deleteNotification(Notification notification) {
        DbManager.getSession().getNotificationDao().delete(notification);
    }

    /**
     * When the database is locked, the insert is retried once after 100 ms. A failure on the retry
     * is swallowed, so those notifications are not stored.
     */
    public static void insertNotifications(List<Notification> notifications) {
        try {
            DbManager.getSession().getNotificationDao().insertInTx(notifications);
        } catch (SQLiteDatabaseLockedException e) {
            try {
                Thread.sleep(100);
                DbManager.getSession().getNotificationDao().insertInTx(notifications);
            } catch (Exception e1) {
            }
        }
    }

    public static void saveNotification(Notification notification) {
        DbManager.getSession().getNotificationDao().insertOrReplace(notification);
    }

    public static void updateNotifications(List<Notification> notifications) {
        DbManager.getSession().getNotificationDao().updateInTx(notifications);
        // The session is cleared after the batch update, so later reads load the rows fresh
        // instead of from cached entities.
        DbManager.getSession().clear();
    }

    public static List<Notification> getNotificationsAfterLastSeen() {
        long timestamp = 0;
        // the threshold timestamp is read from key 1
        String value = ImKeyValueStore.getValue(1L);
        if (!TextUtils.isEmpty(value)) {
            // With nothing stored, the threshold stays 0 and every notification with a positive
            // timestamp is returned.
            timestamp = Long.parseLong(value);
        }

        QueryBuilder<Notification> builder = DbManager.getSession().getNotificationDao().queryBuilder();
        builder = builder.where(NotificationDao.Properties.Timestamp.gt(timestamp)).orderDesc
                (NotificationDao.Properties.Timestamp);

        return builder.list();
    }

    /**
     * get latest notification.
     */
    public static Notification getLatestNotification() {
        QueryBuilder<Notification> builder = DbManager.getSession().getNotificationDao().queryBuilder();
        builder = builder.orderDesc(NotificationDao.Properties.Timestamp).limit(1);
        List<Notification> notifications = builder.list();

        // Returns null when the table is empty.
        return notifications.size() > 0 ? notifications.get(0) : null;
    }

    /**
     * delete notifications.
     */
    public static void deleteNotifications(List<Notification> notifications) {
        DbManager.getSession().getNotificationDao().deleteInTx(notifications);
        DbManager.getSession().clear();
    }

}
