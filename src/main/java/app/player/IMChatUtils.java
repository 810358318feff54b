/*
 * Static helpers for the IM chat layer. They turn raw ChatMessage and Notification records into
 * typed objects by numeric type, produce display text for notifications, build outgoing typed
 * messages on a blank ChatMessage of the matching type, and encode conversation ids as a
 * one-letter prefix plus a numeric id. Type codes line up across methods: the builders set codes
 * 1, 2/6, 4 and 7, which convertToTypedMessage maps back to the same classes. The classes
 * convertToNotification creates for 203, 206, 210 and 212 are the ones getNotificationText casts
 * to. The remaining helpers check message ownership, package name and URL scheme, and truncate
 * text by GBK length.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.bilibili.api.base.util.BiliLog;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.Notification;

import java.util.List;

public class IMChatUtils {


    /**
     * Every path returns a non-null typed message with conversationId set. Unknown types, parse
     * failures and empty parses all fall back to UnsupportedTypeMessage.
     */
    public static BaseTypedMessage convertToTypedMessage(ChatMessage msg) {
        BaseTypedMessage typedMessage;
        try {
            // Types 2 and 6 share ImageMessage, four tip codes share TipMessage, and 303/304 share
            // TextMessage2. Any code without a case, such as 3 or 8, becomes
            // UnsupportedTypeMessage.
            switch (msg.getType()) {
                case 1:
                    typedMessage = new SimpleTextMessage(msg);
                    break;

                case 2:
                case 6:
                    typedMessage = new ImageMessage(msg);
                    break;

                case 4:
                    typedMessage = new ShareMessage(msg);
                    break;

                case 5:
                    typedMessage = new RecalledMessage(msg);
                    break;

                case 7:
                    typedMessage = new ArticleShareMessage(msg);
                    break;

                case 9:
                    typedMessage = new MiniProgramMessage(msg);
                    break;

                case 100:
                    typedMessage = new LegacyFallbackMessage(msg);
                    break;

                case 301:
                case 302:
                case 305:
                case 306:
                    typedMessage = new TipMessage(msg);
                    break;

                case 303:
                case 304:
                    typedMessage = new TextMessage2(msg);
                    break;
                default:
                    // 不支持解析的消息
                    typedMessage = new UnsupportedTypeMessage(msg);
                    break;
            }
        } catch (JSONException e) {
            // The typed constructors can throw JSONException while reading msg content. The raw
            // content is logged and the exception reported instead of propagating, so one bad
            // record does not stop conversion.
            ImLogger.getLogger("IMChatUtils").debug("convertToBaseTypedMessage 错误的消息内容：" + msg.getContent());
            ErrorReporter2.report(e);
            typedMessage = new UnsupportedTypeMessage(msg);
        }

        if (typedMessage.getContent() == null) {
            // 解析没有异常，但是得到的内容却是空
            typedMessage = new UnsupportedTypeMessage(msg);
        }

        // 务必设定conversationId
        typedMessage.conversationId = getConversationId(msg);
        // The id comes from the record's conversation type and receiver. For example, type 2 with
        // receiver 1001 gives "g1001", and an unknown conversation type leaves the id empty.
        return typedMessage;
    }

    /**
     * 获取通知消息文案
     *
     * @param context 来源的上下文，主要是获得String
     * @param msg     通知消息
     * @return 展示的文案
     */
    public static String getNotificationText(Context context, ChatMessage2 msg) {
        String displayText = "";
        // Codes with no case here, such as 209 or 213, return the empty string rather than null.
        switch (msg.getType()) {
            case 201:
                displayText = context.getString(R.string.notification_type_dissolve_tip);
                break;

            case 202:
                displayText = context.getString(R.string.notification_type_joined_tip);
                break;

            case 203:
                // The casts for 203, 206, 210 and 212 expect the subclass that
                // convertToNotification builds for the same code. A ChatMessage2 of any other
                // class with one of these codes throws ClassCastException.
                displayText = context.getString(R.string.notification_type_member_exit_tip, ((MemberMessage) msg).getName());
                break;
            case 204:
                displayText = context.getString(R.string.notification_type_admin_fired_tip);
                break;

            case 205:
                displayText = context.getString(R.string.notification_type_member_kicked_tip);
                break;

            case 206:
                displayText = context.getString(R.string.notification_type_admin_kick_off_tip, ((MemberDetailMessage) msg).getName(), ((MemberDetailMessage) msg).getAdminName());
                break;
            case 207:
                displayText = context.getString(R.string.notification_type_admin_duty_tip);
                break;

            case 208:
                displayText = context.getString(R.string.notification_type_auto_created_group_tip);
                break;

            case 210:
                displayText = context.getString(R.string.notification_type_apply_bind_friend_tip, ((JoinApplyNotification) msg).getApplyMessage());
                break;

            case 211:
                displayText = context.getString(R.string.notification_type_bind_friend_success_tip);
                break;

            case 212:
                GroupApplyMessage groupApplyMsg = (GroupApplyMessage) msg;
                displayText = context.getString(R.string.notification_type_join_group, groupApplyMsg.getGroupName());
                // The admin suffix is appended only when status is non-zero and the admin name is
                // neither empty nor the literal text "null". For example, status 1 with admin
                // "null" shows only the join-group line.
                if (groupApplyMsg.getStatus() != 0 && !TextUtils.isEmpty(groupApplyMsg.getAdmin()) && !"null".equals(groupApplyMsg.getAdmin())) {
                    displayText = displayText + context.getString(R.string.notification_type_join_group_admin, groupApplyMsg.getAdmin());
                }
                break;

            default:
                break;
        }
        return displayText;
    }

    /**
     * 将群和用户相关的通知转换类型
     *
     * @param source 需要转换的消息
     * @return 转换之后的消息
     */
    public static ChatMessage2 convertToNotification(Notification source) {
        // Returns null for any type without a case, for example 209, so callers must check the
        // result before use.
        ChatMessage2 newMsg = null;
        switch (source.getType()) {
            case 201:
                newMsg = new GroupAdminMessage(source);
                break;

            case 202:
                newMsg = new GroupTransferMessage(source);
                break;

            case 203:
                newMsg = new MemberMessage(source);
                break;

            case 204:
                newMsg = new GroupQuitMessage(source);
                break;

            case 205:
                newMsg = new GroupRemarkMessage(source);
                break;

            case 206:
                newMsg = new MemberDetailMessage(source);
                break;

            case 207:
                newMsg = new GroupJoinMessage(source);
                break;

            case 208:
                newMsg = new GroupKickMessage(source);
                break;

            case 210:
                newMsg = new JoinApplyNotification(source);
                break;

            case 211:
                newMsg = new UserMessage(source);
                break;

            case 212:
                newMsg = new GroupApplyMessage(source);
                break;
            case 213:
                newMsg = new AdminOpNotification(source);
                break;

            default:
                break;

        }
        return newMsg;
    }

    /**
     * 私聊：s{0-9}
     * 群聊：g{0-9}
     */
    public static String getConversationId(ChatMessage msg) {
        long receiveId = msg.getReceiveId();
        int conversationType = msg.getConversationType();
        // Uses the record's receiver id as the numeric part, so both directions of a conversation
        // map to the receiver id stored on the message.
        return buildConversationId(conversationType, receiveId);
    }


    /**
     * 构造ConversationId
     */
    public static String buildConversationId(int channelType, long receiveId) {
        String conversationId = "";
        // The prefix comes from the channel type. For example, (1, 5) gives "s5" and (3, 7) gives
        // "m7"; any other channel type gives "" rather than throwing.
        switch (channelType) {
            case 1:
                conversationId = "s" + receiveId;
                break;
            case 2:
                conversationId = "g" + receiveId;
                break;
            case 3:
                conversationId = "m" + receiveId;
                break;
            default:
                break;
        }
        return conversationId;
    }

    public static ChatMessage newChatMessage(@ChatMessage.MessageType int type) {
        // Only the type is set; sender, receiver and conversation fields stay at their defaults
        // until filled in elsewhere.
        ChatMessage msg = new ChatMessage();
        msg.setType(type);
        return msg;
    }

    /**
     * 构建at消息(在等待发送队列或构建草稿使用)
     */
    public static SimpleTextMessage buildAtMessage(String content, List<Long> atList) {
        SimpleTextMessage typedMessage = null;
        // Empty content logs and returns null, and null content throws NullPointerException at
        // length(). Type 1 is the code convertToTypedMessage maps back to SimpleTextMessage.
        if (content.length() > 0) {
            ChatMessage msg = newChatMessage(1);
            msg.setAtUidList(atList);
            SimpleTextMessage.SimpleTextContent textContent = new SimpleTextMessage.SimpleTextContent();
            textContent.content = content;
            typedMessage = new SimpleTextMessage(msg, textContent);
        } else {
            BiliLog.logError("IMChatUtils", "text content size must be greater than 0");
        }
        return typedMessage;
    }

    /**
     * 构建文本消息(在等待发送队列或构建草稿使用)
     */
    public static SimpleTextMessage buildTextMessage(String content) {
        // Passes null as atList, so empty content still returns null.
        return buildAtMessage(content, null);
    }

    /**
     * 构建图片消息(在等待发送队列或构建草稿使用)
     */
    public static ImageMessage buildTextMessage(String uri, int width, int height, String name) {
        // Defaults to a non-emoji, non-original image, which gives type 2.
        return buildTextMessage(uri, width, height, name, false, false);
    }

    /**
     * 构建图片消息(在等待发送队列或构建草稿使用)
     */
    public static ImageMessage buildTextMessage(String uri, int width, int height, String name, boolean isEmoji, boolean isOriginal) {
        ImageMessage typedMessage = null;
        // A null or empty uri logs and returns null. Otherwise emoji images get type 6 and all
        // others get type 2, and both read back as ImageMessage. The original flag is stored as 1
        // or 0.
        if (!TextUtils.isEmpty(uri)) {
            ChatMessage msg = newChatMessage(isEmoji ?
                    6 : 2);
            ImageMessage.ImageContent imageContent = new ImageMessage.ImageContent();
            imageContent.url = uri;
            imageContent.height = height;
            imageContent.width = width;
            imageContent.original = isOriginal ? 1 : 0;
            imageContent.updateImageType(name);
            typedMessage = new ImageMessage(msg, imageContent);
        } else {
            BiliLog.logError("IMChatUtils", "text content size must be greater than 0");
        }
        return typedMessage;
    }

    /**
     * 构建分享消息(在等待发送队列或构建草稿使用)
     */
    public static ShareMessage buildImageMessage(String cover, String title, String href, String shareId) {
        // Produces a ShareMessage of type 4. ShareContent takes title first and cover second, the
        // reverse of this method's parameter order.
        ChatMessage msg = newChatMessage(4);
        ShareMessage.ShareContent imageContent = new ShareMessage.ShareContent(title, cover, href, shareId);
        return new ShareMessage(msg, imageContent);
    }

    /**
     * 构建分享消息(在等待发送队列或构建草稿使用)
     * <p>
     *
     * @param cover     分享消息封面
     * @param title     分享消息标题
     * @param summary   分享消息摘要
     * @param style     分享消息样式
     * @param from      分享消息来源
     * @param oid       分享消息唯一id
     * @param schemeURL 唤醒path
     */
    public static ArticleShareMessage buildShareMessage(String cover, String title, String summary,
                                                        int style, String from, long oid, String schemeURL) {
        // Produces an ArticleShareMessage of type 7. ArticleShareContent receives title, summary
        // and then cover, so its argument order differs from this method's.
        ChatMessage msg = newChatMessage(7);
        ArticleShareMessage.ArticleShareContent imageContent = new ArticleShareMessage.ArticleShareContent(title, summary, cover, style, from, oid, schemeURL);
        return new ArticleShareMessage(msg, imageContent);
    }

    public static boolean isSelfMessage(BaseTypedMessage msg) {
        // True only when IMCore holds a positive uid, the message has a DB record, and that
        // record's sender equals the uid. With no user signed in, every message counts as not the
        // user's own.
        return IMCore.getInstance().isLoggedIn() && msg.getDbMessage() != null && msg.getDbMessage().getSenderUid() == IMCore.getInstance().getUid();
    }


    public static boolean isNorraRiaApp(Context context) {
        return "com.bilibili.bilibililive".equals(context.getPackageName());
    }

    /**
     * 判断是否开头不是http或https的
     */
    public static boolean isNotHttpUrl(String url) {
        return !url.toLowerCase().startsWith("http://") &&
                !url.toLowerCase().startsWith("https://");
    }

    /**
     * 按gbk的方式截取字符串
     */
    public static String truncateGbk(String input, int maxLength) {
        try {
            if (input == null) {
                return "";
            }
            String resultStr;
            byte[] bytes;
            int end;
            boolean cutted = false;
            // maxLength is applied twice, first as a char count and then as a GBK byte count of
            // the char-cut result.
            if (input.length() > maxLength) {
                resultStr = input.substring(0, maxLength);
                cutted = true;
            } else {
                resultStr = input;
            }
            bytes = resultStr.getBytes("GBK");
            if (bytes.length > maxLength) {
                end = maxLength;
                // Shrinks one char at a time until the GBK bytes fit. For example, four
                // double-byte chars with maxLength 5 give 8 bytes, then try ends 4 (8 bytes) and 3
                // (6 bytes), and stop at 2 (4 bytes).
                while (bytes.length > maxLength) {
                    end--;
                    // end starts at maxLength, which can exceed the input length when the char cut
                    // did not apply. The clamp keeps substring in range.
                    if (end > input.length()) {
                        end = input.length();
                    }
                    resultStr = input.substring(0, end);
                    bytes = resultStr.getBytes("GBK");
                }
                cutted = true;
            }
            // The "..." is appended after the limit, so a cut result can be up to three chars
            // longer than maxLength. A maxLength of 0 on non-empty input returns just "...".
            return resultStr + (cutted ? "..." : "");
        } catch (Exception e) {
            // Any failure is reported and the untouched input is returned; for example, a negative
            // maxLength makes substring throw.
            ErrorReporter2.report(e);
        }
        return input;
    }

    /**
     * 从conversationId中抽取id
     * 具体格式类似：g{id}
     * 当无法解析的时候，返回0
     */
    public static long parseConversationId(String conversationId) {
        // Only g and s prefixes are parsed, and every other prefix, including m, gives 0. For
        // example, "g1001" gives 1001, while "g" or "gabc" fail Long.parseLong and also give 0.
        long id = 0;
        if (!TextUtils.isEmpty(conversationId)) {
            if (conversationId.startsWith("g") ||
                    conversationId.startsWith("s")) {
                String sub = conversationId.substring(1, conversationId.length());
                try {
                    id = Long.parseLong(sub);
                } catch (Exception ignore) {
                }
            }
        }
        return id;
    }

    public static int getConversationType(String conversationId) {
        // Maps the prefix back to the channel type used by buildConversationId: g gives 2, s gives
        // 1, and anything else, including null or empty, gives 0.
        int converstationType = 0;
        if (!TextUtils.isEmpty(conversationId)) {
            if (conversationId.startsWith("g")) {
                converstationType = 2;
            } else if (conversationId.startsWith("s")) {
                converstationType = 1;
            }
        }
        return converstationType;
    }
    
}
