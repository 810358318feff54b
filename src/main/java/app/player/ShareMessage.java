/*
 * Generic share card whose JSON content stores desc, thumb, type, id and uri. The four-argument
 * constructor builds a uri from type and id. resolveUri rebuilds it when it is read, choosing the
 * scheme with IMChatUtils.isNorraRiaApp. It falls back to the stored uri when type or id is empty.
 */
package app.player;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.base.AppHolder;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.entity.ChatMessage;

@MessageType2(type = -4)
public class ShareMessage extends BaseTypedMessage<ShareMessage.ShareContent> {

    public static class ShareContent {
        @JSONField(name = "desc")
        public String desc;

        @JSONField(name = "thumb")
        public String thumb;

        @JSONField(name = "type")
        public String type;

        @JSONField(name = "id")
        public String id;

        @JSONField(name = "uri")
        public String uri;

        public ShareContent() {
        }

        public ShareContent(String desc, String thumb, String type, String id) {
            this.desc = desc;
            this.thumb = thumb;
            this.type = type;
            this.id = id;
            // Always built with the "norraria" scheme whatever the app; resolveUri switches the
            // scheme when it is read.
            this.uri = "norraria://" + type + "/" + id;
        }

        // 按当前应用选择 bilibili 或 norraria scheme
        public String resolveUri() {
            String newUri;
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
                // Example: type "video" and id "42" give "<prefix>://video/42", where the prefix
                // depends on the app check.
                String prefix = !IMChatUtils.isNorraRiaApp(AppHolder.getApplication()) ? "bilibili" : "norraria";
                newUri = prefix + "://" + type + "/" + id;
            } else {
                // Otherwise the stored uri is reused. In the main app every "norraria" in it is
                // replaced by "bilibili", not only the scheme.
                if (!IMChatUtils.isNorraRiaApp(AppHolder.getApplication()) && uri.startsWith("norraria"))
                    newUri = uri.replace("norraria", "bilibili");
                else {
                    // Inside that app, or when the uri does not start with "norraria", the stored
                    // uri is returned unchanged.
                    newUri = uri;
                }
            }
            return newUri;
        }
    }

    public ShareMessage(ChatMessage dbMessage) {
        super(dbMessage);
    }

    public ShareMessage(ChatMessage dbMessage, ShareContent content) {
        super(dbMessage, content);
    }

    @Override
    protected Object parseContentString(String jsonContent) {
        return parseContent(jsonContent);
    }

    protected ShareContent parseContent(String jsonContent) {
        return JSON.parseObject(jsonContent, ShareContent.class);
    }

    @Override
    public String getSimpleText() {
        // The preview is the share tag followed directly by desc, with no empty check.
        return "[分享]" + ((ShareContent) mContent).desc;
    }
}
