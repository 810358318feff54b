/*
 * Mini-program share card whose JSON content fastjson parses into MiniProgramContent using the key
 * names on its fields; getSimpleText builds a tagged preview from the title.
 */
package app.player;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.entity.ChatMessage;

@MessageType2(type = -7)
public class MiniProgramMessage extends BaseTypedMessage<MiniProgramMessage.MiniProgramContent> {

    public static class MiniProgramContent {
        /**
         * The JSON key "id" fills appId and "name" fills appName, so the Java names differ from
         * the wire keys.
         */
        @JSONField(name = "id")
        public String appId;
        @JSONField(name = "name")
        public String appName;
        @JSONField(name = "avatar")
        public String avatar;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "jump_uri")
        public String jumpUri;
        @JSONField(name = "cover")
        public String cover;
        @JSONField(name = "label_name")
        public String labelName;
        @JSONField(name = "label_cover")
        public String labelCover;
    }

    public MiniProgramMessage(ChatMessage dbMessage) {
        super(dbMessage);
    }

    public MiniProgramMessage(ChatMessage dbMessage, MiniProgramContent content) {
        super(dbMessage, content);
    }

    @Override
    public String getSimpleText() {
        StringBuilder text = new StringBuilder();
        // The tag and its trailing space are always appended; the title follows only when it is
        // non-empty, so an empty title leaves "[小程序] " with the trailing space.
        text.append("[小程序] ");
        if (!TextUtils.isEmpty(((MiniProgramContent) getContent()).title)) {
            text.append(((MiniProgramContent) getContent()).title);
        }
        return text.toString();
    }

    @Override
    protected Object parseContentString(String jsonContent) {
        return parseContent(jsonContent);
    }

    protected MiniProgramContent parseContent(String jsonContent) {
        // Missing keys leave the matching fields null.
        return JSON.parseObject(jsonContent, MiniProgramContent.class);
    }
}
