/*
 * Message for type 211, parsed into a UserBody. It reports that user's name, avatar and uid as its
 * name, avatar and id.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.im.entity.Notification;

@MessageType2(type = 211)
public class UserMessage extends ChatMessage2 {
    @Override
    protected MessageBody parseBody(String content) {
        // Runs during the ChatMessage2 constructor, before this class's own initialisation.
        return parseUserBody(content);
    }

    public UserMessage(Notification notification) {
        super(notification);
    }

    protected UserBody parseUserBody(String content){
        return JSON.parseObject(content, UserBody.class);
    }

    @Override
    public String getName() {
        // The cast holds because parseBody here always produces a UserBody.
        return ((UserBody) this.body).userName;
    }

    @Override
    public String getAvatar() {
        return ((UserBody) this.body).avatar;
    }

    @Override
    public long getId() {
        return ((UserBody) this.body).userId;
    }
}
