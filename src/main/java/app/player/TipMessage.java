/*
 * Tip message whose JSON content is parsed into TipContent; its content field supplies both
 * displayText and the preview text.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.im.entity.ChatMessage;

@MessageType2(type = -103)
public class TipMessage extends TypedContentMessage {

    public static class TipContent extends MessageContent{
        @JSONField(name = "content")
        public String content;

        @Override
        public String displayText() {
            return content;
        }
    }

    public TipMessage(ChatMessage dbMessage) {
        super(dbMessage);
    }

    @Override
    protected Object parseContentString(String jsonContent) {
        return parseContent(jsonContent);
    }

    protected TipContent parseContent(String jsonContent) {
        // fastjson maps the "content" key into TipContent.content.
        return JSON.parseObject(jsonContent, TipContent.class);
    }

    @Override
    public String getSimpleText() {
        return ((TipContent) getContent()).content;
    }
}
