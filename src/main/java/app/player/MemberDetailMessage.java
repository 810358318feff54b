/*
 * Message for type 206, parsed into a MemberDetailBody. It reports the member, not the group, as
 * its name, avatar and id. The group name and admin name come from the same body.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.im.entity.Notification;

@MessageType2(type = 206)
public class MemberDetailMessage extends ChatMessage2{
    @Override
    protected MessageBody parseBody(String content) {
        // Called from the superclass constructor, so it must not depend on any fields of this
        // class.
        return parseMemberDetailBody(content);
    }

    public MemberDetailMessage(Notification notification) {
        super(notification);
    }

    protected MemberDetailBody parseMemberDetailBody(String content){
        return JSON.parseObject(content, MemberDetailBody.class);
    }


    @Override
    public String getName() {
        return ((MemberDetailBody) this.body).memberName;
    }

    @Override
    public String getAvatar() {
        return ((MemberDetailBody) this.body).memberAvatar;
    }

    @Override
    public long getId() {
        // Returns the member's uid, not the group id held in the same body.
        return ((MemberDetailBody) this.body).memberId;
    }

    public String getGroupName() {
        return ((MemberDetailBody) this.body).groupName;
    }

    public String getAdminName() {
        return ((MemberDetailBody) this.body).adminName;
    }
}
