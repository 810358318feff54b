/*
 * Logs show and click events for share cards in chats. Each entry point takes a resource id and a
 * card type from a MiniProgramMessage or an ArticleShareMessage and ignores every other message.
 * It sends the pair as parameters to EventReporter2, plus a verbose log line, under an event id
 * chosen by chatType.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.im.business.model.BaseTypedMessage;

import java.util.HashMap;

import tv.danmaku.android.log.BLog;

public class ShareCardReporter {
    public static void reportShow(int chatType, @Nullable BaseTypedMessage<?> baseMessage) {
        // Null messages are dropped without logging anything.
        if (baseMessage == null) {
            return;
        }

        String shareRid;
        String shareType;

        if (baseMessage instanceof MiniProgramMessage) {
            MiniProgramMessage message = (MiniProgramMessage) baseMessage;
            MiniProgramMessage.MiniProgramContent content = (MiniProgramMessage.MiniProgramContent) message.getContent();
            shareRid = content.appId;
            // Mini-program cards always report the fixed type "mini_program" with the app id as
            // the resource id.
            shareType = "mini_program";
        } else if (baseMessage instanceof ArticleShareMessage) {
            ArticleShareMessage message = (ArticleShareMessage) baseMessage;
            ArticleShareMessage.ArticleShareContent content = (ArticleShareMessage.ArticleShareContent) message.getContent();
            // The numeric article id is sent as its decimal string, for example 123 becomes "123".
            shareRid = String.valueOf(content.id);
            // A source with no mapping gives an empty card type, but the event is still logged.
            shareType = shareTypeName(content.source);
        } else {
            // Any other message type produces no event.
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sharecard_type", shareType);
        params.put("share_rid", shareRid);
        // Only chatType 1 and 2 are reported, each with its own event id; any other value builds
        // the params and then logs nothing.
        if (chatType == 1) {
            EventReporter2.logShow(false, "im.chat-single.msg.sharecard.show", params);
            BLog.v("im_NeuronsUtils", "im.chat-single.msg.sharecard.show:   sharecard_type=" + shareType + "  shareRid=" + shareRid);
        } else if (chatType == 2) {
            EventReporter2.logShow(false, "im.chat-group.msg.sharecard.show", params);
            BLog.v("im_NeuronsUtils", "im.chat-group.msg.sharecard.show:   sharecard_type=" + shareType + "  shareRid=" + shareRid);
        }

    }

    /**
     * Same extraction as reportShow, differing only in the reporter call and the event ids, so a
     * change to one path usually belongs in both.
     */
    public static void reportClick(int chatType, @Nullable BaseTypedMessage<?> baseMessage) {
        if (baseMessage == null) {
            return;
        }

        String shareRid;
        String shareType;

        if (baseMessage instanceof MiniProgramMessage) {
            MiniProgramMessage message = (MiniProgramMessage) baseMessage;
            MiniProgramMessage.MiniProgramContent content = (MiniProgramMessage.MiniProgramContent) message.getContent();
            shareRid = content.appId;
            shareType = "mini_program";
        } else if (baseMessage instanceof ArticleShareMessage) {
            ArticleShareMessage message = (ArticleShareMessage) baseMessage;
            ArticleShareMessage.ArticleShareContent content = (ArticleShareMessage.ArticleShareContent) message.getContent();
            shareRid = String.valueOf(content.id);
            shareType = shareTypeName(content.source);
        } else {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sharecard_type", shareType);
        params.put("share_rid", shareRid);
        if (chatType == 1) {
            EventReporter2.logClick(false, "im.chat-single.msg.sharecard.click", params);
            BLog.v("im_NeuronsUtils", "im.chat-single.msg.sharecard.click:   sharecard_type=" + shareType + "  shareRid=" + shareRid);
        } else if (chatType == 2) {
            EventReporter2.logClick(false, "im.chat-group.msg.sharecard.click", params);
            BLog.v("im_NeuronsUtils", "im.chat-group.msg.sharecard.click:   sharecard_type=" + shareType + "  shareRid=" + shareRid);
        }
    }

    /**
     * Both 2 and 11 become "dynamic", and unmapped codes such as 7, 8, 9 or 12 through 14 fall
     * through to the empty string.
     */
    private static String shareTypeName(int sourceType) {
        String shareType = "";
        switch (sourceType) {
            case 1:
                shareType = "vc";
                break;
            case 2:
            case 11:
                shareType = "dynamic";
                break;
            case 5:
                shareType = "video";
                break;
            case 4:
                shareType = "live";
                break;
            case 6:
                shareType = "article";
                break;
        }
        return shareType;
    }
}
