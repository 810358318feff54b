/*
 * Base that holds the wrapped IM notification; subclasses assign the protected field directly.
 */
package app.player;

import com.bilibili.bplus.im.entity.Notification;

public abstract class BaseMessage2 {
    protected Notification notification;

    public Notification getNotification() {
        return notification;
    }
}
