/*
 * Group message for type 201, parsed and read as a plain group body.
 */
package app.player;

import com.bilibili.bplus.im.entity.Notification;

@MessageType2(type = 201)
public class GroupAdminMessage extends GroupMessage {
        public GroupAdminMessage(Notification notification) {
                super(notification);
}
}
