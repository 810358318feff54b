/*
 * FallbackMessage that ignores its raw content and always previews a fixed unsupported-type label.
 */
package app.player;

import com.bilibili.bplus.im.entity.ChatMessage;

//当前版本不支持的消息
@MessageType2(type = -101)
public class UnsupportedTypeMessage extends FallbackMessage {

    public UnsupportedTypeMessage(ChatMessage dbMessage) {
        super(dbMessage);
    }

    @Override
    public String getSimpleText() {
        return "[不支持的消息类型]";
    }
}
