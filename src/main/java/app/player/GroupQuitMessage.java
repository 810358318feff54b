/*
 * Group message for type 204; all its behaviour comes from GroupMessage.
 */
package app.player;

import com.bilibili.bplus.im.entity.Notification;

@MessageType2(type = 204)
public class GroupQuitMessage extends GroupMessage{
    public GroupQuitMessage(Notification notification) {
        super(notification);
    }
}
