/*
 * Base for typed messages whose content class extends MessageContent, so each content type renders
 * its own displayText; both constructors pass straight through to BaseTypedMessage.
 */
package app.player;

import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.entity.ChatMessage;

public abstract class TypedContentMessage<T extends TypedContentMessage.MessageContent> extends BaseTypedMessage<T> {

    public TypedContentMessage(ChatMessage dbMessage) {
        super(dbMessage);
    }

    public TypedContentMessage(ChatMessage dbMessage, T content) {
        super(dbMessage, content);
    }

    public static abstract class MessageContent {
        /**
         * Text each content type supplies for display.
         */
        public abstract String displayText();
    }
}
