/*
 * Group message for type 205; all its behaviour comes from GroupMessage.
 */
package app.player;

import com.bilibili.bplus.im.entity.Notification;

@MessageType2(type = 205)
public class GroupRemarkMessage extends GroupMessage {
    public GroupRemarkMessage(Notification notification) {
        super(notification);
    }
}
