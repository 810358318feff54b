/*
 * FallbackMessage registered under its own type code, showing its raw content unchanged.
 */
package app.player;

import com.bilibili.bplus.im.entity.ChatMessage;

@MessageType2(type = -100)
public class LegacyFallbackMessage extends FallbackMessage {

    public LegacyFallbackMessage(ChatMessage dbMessage) {
        super(dbMessage);
    }
}
