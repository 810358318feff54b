/*
 * Notification whose raw body string parseBody turns into AdminOpContent via fastjson, and whose
 * getters cast the stored body back to that type to read the admin name, op code and apply id.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.im.entity.Notification;

@MessageType2(type = 213)
public class AdminOpNotification extends ChatMessage2 {

    public AdminOpNotification(Notification notification) {
        super(notification);
    }

    @Override
    protected MessageBody parseBody(String body) {
        return parseAdminOp(body);
    }

    protected AdminOpContent parseAdminOp(String message) {
        return JSON.parseObject(message, AdminOpContent.class);
    }

    /**
     * No sender identity is exposed for this notification: name and avatar are empty strings and
     * the id is 0.
     */
    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getAvatar() {
        return "";
    }

    @Override
    public long getId() {
        return 0L;
    }

    public String getAdminName() {
        return ((AdminOpContent) body).adminName;
    }

    public int getOpCode() {
        return ((AdminOpContent) body).opCode;
    }

    public long getApplyId() {
        return ((AdminOpContent) body).applyId;
    }
}
