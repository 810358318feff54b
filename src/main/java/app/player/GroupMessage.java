/*
 * Shared base for group notifications. It parses the content into a GroupBody and reports the
 * group's name, avatar and id as the message's own. Concrete subclasses add only their type
 * annotation.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.im.entity.Notification;

public abstract class GroupMessage extends ChatMessage2{
    @Override
    protected MessageBody parseBody(String content) {
        // Runs inside the ChatMessage2 constructor, before any subclass fields are initialised.
        return parseGroupBody(content);
    }

    public GroupMessage(Notification notification) {
        super(notification);
    }

    protected GroupBody parseGroupBody(String content){
        return JSON.parseObject(content, GroupBody.class);
    }

    @Override
    public String getName() {
        return ((GroupBody) this.body).groupName;
    }

    @Override
    public String getAvatar() {
        return ((GroupBody) this.body).groupAvatar;
    }

    @Override
    public long getId() {
        return ((GroupBody) this.body).groupId;
    }
}
