/*
 * Callbacks a fragment implements to receive notification card clicks and dismissals.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.NotificationInfo;

public interface NotificationActionListener {

    void onNotificationClick(NotificationInfo cardInfo);

    void onNotificationClose(long id);
}
