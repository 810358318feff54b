/*
 * Recall notice built on FallbackMessage whose preview says who recalled the message, and whose
 * raw content can also be read as a long.
 */
package app.player;

import com.bilibili.bplus.im.entity.ChatMessage;

import tv.danmaku.android.util.StringParseUtils;

@MessageType2(type = 0xfffffffb)
public class RecalledMessage extends FallbackMessage {

    public RecalledMessage(ChatMessage dbMessage) {
        super(dbMessage);
    }

    @Override
    public String getSimpleText() {
        if (IMChatUtils.isSelfMessage(this)) {
            return "你撤回了一条消息";
        } else {
            // Another sender's display name goes through truncateGbk with limit 20 before the
            // fixed suffix is appended.
            final String name = IMChatUtils.truncateGbk(getDbMessage().getDisplayName(), 20);
            return name + "撤回了一条消息";
        }
    }

    public long getContentAsLong() {
        // Returns -1 when the content does not parse as a long.
        return StringParseUtils.parseLongOrDefault(getDbMessage().getContent(), -1L);
    }
}
