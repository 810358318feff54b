/*
 * Message that keeps its raw content string unparsed as FallbackContent text, so both displayText
 * and getSimpleText return it verbatim. Subclasses reuse this and override only the preview.
 */
package app.player;

import com.bilibili.bplus.im.entity.ChatMessage;

@MessageType2(type = -102)
public class FallbackMessage extends TypedContentMessage {

    public static class FallbackContent extends MessageContent {
        public String text;

        public FallbackContent(String text) {
            this.text = text;
        }

        @Override
        public String displayText() {
            return text;
        }
    }

    public FallbackMessage(ChatMessage dbMessage) {
        super(dbMessage);
    }

    public FallbackMessage(ChatMessage dbMessage, FallbackContent content) {
        super(dbMessage, content);
    }

    @Override
    protected Object parseContentString(String jsonContent) {
        return parseContent(jsonContent);
    }

    protected FallbackContent parseContent(String jsonContent) {
        // The whole string becomes the text with no JSON parsing, so content of any format is
        // accepted here.
        return new FallbackContent(jsonContent);
    }

    @Override
    public String getSimpleText() {
        return ((FallbackContent) getContent()).text;
    }
}
