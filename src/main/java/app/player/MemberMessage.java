/*
 * Message for type 203, parsed into a MemberBody. It reports the member's name, avatar and id and
 * also exposes the group name, but it has no admin name.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.im.entity.Notification;

@MessageType2(type = 203)
public class MemberMessage extends ChatMessage2 {
    @Override
    protected MessageBody parseBody(String content) {
        return parseMemberBody(content);
    }

    public MemberMessage(Notification notification) {
        super(notification);
    }

    protected MemberBody parseMemberBody(String content){
        return JSON.parseObject(content, MemberBody.class);
    }

    @Override
    public String getName() {
        return ((MemberBody) this.body).memberName;
    }

    @Override
    public String getAvatar() {
        return ((MemberBody) this.body).memberAvatar;
    }

    public String getGroupName() {
        return ((MemberBody) this.body).groupName;
    }

    @Override
    public long getId() {
        // Returns the member uid; the inherited groupId has no getter on this class.
        return ((MemberBody) this.body).memberId;
    }
}
