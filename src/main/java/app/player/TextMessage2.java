/*
 * Text message built on TypedContentMessage: the JSON key "content" is parsed into
 * TextContent.text, which serves both as displayText and as the preview.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.im.entity.ChatMessage;

@MessageType2(type = -104)
public class TextMessage2 extends TypedContentMessage {

    public static class TextContent extends MessageContent {

        /**
         * The wire key is "content" while the Java field is text.
         */
        @JSONField(name = "content")
        public String text;

        @Override
        public String displayText() {
            return text;
        }
    }

    public TextMessage2(ChatMessage dbMessage) {
        super(dbMessage);
    }

    @Override
    public String getSimpleText() {
        return ((TextContent) getContent()).text;
    }

    @Override
    protected Object parseContentString(String jsonContent) {
        return parseContent(jsonContent);
    }

    protected TextContent parseContent(String jsonContent) {
        // Keys other than "content" are not mapped onto TextContent, so only the text survives
        // parsing.
        return JSON.parseObject(jsonContent, TextContent.class);
    }
}
