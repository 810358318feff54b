/*
 * Group message for type 207; all its behaviour comes from GroupMessage.
 */
package app.player;

import com.bilibili.bplus.im.entity.Notification;

@MessageType2(type = 207)
public class GroupJoinMessage extends GroupMessage {
    public GroupJoinMessage(Notification notification) {
        super(notification);
    }
}
