/*
 * Plain text message whose JSON content key "content" is parsed by fastjson into
 * SimpleTextContent; the preview is that field unchanged, with no tag.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.entity.ChatMessage;

@MessageType2(type = -1)
public class SimpleTextMessage extends BaseTypedMessage<SimpleTextMessage.SimpleTextContent> {

    public static class SimpleTextContent {
        @JSONField(name = "content")
        public String content;
    }

    public SimpleTextMessage(ChatMessage dbMessage) {
        super(dbMessage);
    }

    public SimpleTextMessage(ChatMessage dbMessage, SimpleTextContent content) {
        super(dbMessage, content);
    }

    @Override
    public String getSimpleText() {
        // Casts getContent to SimpleTextContent, so any content set through the constructor must
        // be of that type.
        return ((SimpleTextContent) getContent()).content;
    }

    @Override
    protected Object parseContentString(String jsonContent) {
        return parseContent(jsonContent);
    }

    protected SimpleTextContent parseContent(String jsonContent) {
        return JSON.parseObject(jsonContent, SimpleTextContent.class);
    }
}
