/*
 * Group message for type 202; all its behaviour comes from GroupMessage.
 */
package app.player;

import com.bilibili.bplus.im.entity.Notification;

@MessageType2(type = 202)
public class GroupTransferMessage extends GroupMessage{
    public GroupTransferMessage(Notification notification) {
        super(notification);
    }
}
