/*
 * Turns a notification into a typed chat message. The constructor reads the type code, keeps the
 * notification and lets the subclass parse its content into a body of type T. Subclasses then
 * expose a name, avatar and id taken from that body.
 */
package app.player;

import com.bilibili.bplus.im.entity.Notification;

import java.util.Date;

public abstract class ChatMessage2<T extends MessageBody> extends BaseMessage2{
    private int type;
    protected T body;

    public ChatMessage2(Notification notification) {
        super();
        readType();
        this.notification = notification;
        this.body = parseBody(notification.getContent());
    }

    // The message type comes from the subclass's @MessageType2 annotation.
    private void readType(){
        // getAnnotation returns null when @MessageType2 is absent, so every concrete subclass must
        // carry it or construction fails here.
        MessageType2 type = getClass().getAnnotation(MessageType2.class);
        this.type = type.type();
    }

    public int getType() {
        return this.type;
    }

    public T getBody() {
        return this.body;
    }

    public Date getTime(){
        return this.notification.getTimestamp();
    }

    public abstract String getName();

    protected abstract T parseBody(String content);

    public abstract String getAvatar();

    public abstract long getId();
}
