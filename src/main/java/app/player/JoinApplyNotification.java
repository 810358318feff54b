/*
 * Notification whose body fastjson parses into JoinApplyContent. The name, avatar and id come from
 * the applicant's uname, face and uid. Every accessor casts the stored body to JoinApplyContent.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.im.entity.Notification;

@MessageType2(type = 210)
public class JoinApplyNotification extends ChatMessage2 {

    public JoinApplyNotification(Notification notification) {
        super(notification);
    }

    @Override
    protected MessageBody parseBody(String body) {
        return parseJoinApply(body);
    }

    protected JoinApplyContent parseJoinApply(String joinApply) {
        return JSON.parseObject(joinApply, JoinApplyContent.class);
    }

    @Override
    public String getName() {
        return ((JoinApplyContent) body).uname;
    }

    @Override
    public String getAvatar() {
        return ((JoinApplyContent) body).face;
    }

    @Override
    public long getId() {
        return ((JoinApplyContent) body).uid;
    }

    public long getApplyId() {
        return ((JoinApplyContent) body).applyId;
    }

    /**
     * Changes the parsed body in place, so later getStatus calls on this object return the new
     * value.
     */
    public void setStatus(int status) {
        ((JoinApplyContent) body).status = status;
    }

    public String getApplyMessage() {
        return ((JoinApplyContent) body).applyMessage;
    }

    public int getStatus() {
        return ((JoinApplyContent) body).status;
    }
}
