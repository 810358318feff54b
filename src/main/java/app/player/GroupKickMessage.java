/*
 * Group message for type 208; all its behaviour comes from GroupMessage.
 */
package app.player;

import com.bilibili.bplus.im.entity.Notification;

@MessageType2(type = 208)
public class GroupKickMessage extends GroupMessage {
    public GroupKickMessage(Notification notification) {
        super(notification);
    }
}
