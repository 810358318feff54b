/*
 * Helpers that move IM data between server payloads and local storage. They store incoming chat
 * messages and make sure each conversation those messages touch exists and is shown. They also
 * filter message lists through the repository's recall check, save or merge group lists, fetch
 * group details in the background, and apply role changes and notifications. Every method is
 * static and keeps no state of its own; what they share lives behind ChatRepository, GroupDbHelper
 * and NotificationManager2. fetchGroups does its network and database work on an io thread and
 * reports to its subscriber on the Android main thread.
 */
package app.player;

import android.content.Context;

import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.GroupMemberRoleChangeItem;
import com.bilibili.bplus.im.entity.Notification;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.danmaku.android.util.StringParseUtils;

public class ImMessageUtils {
    public static void showConversations(Context context, List<ChatMessage> messages) {
        // Messages are inserted before the try block, so a failure here goes to the caller instead
        // of being logged and reported like the later steps.
        ChatRepository.insertMessages(messages);
        long uid = BiliAccount.getInstance(context).getMid();
        try {
            // Typed messages are grouped by conversation id in input order, so each list's last
            // element is that conversation's latest message as given.
            HashMap<String, ArrayList<BaseTypedMessage>> conversationMap = new HashMap<>();
            HashMap<String, Long> atMsgId = new HashMap<>();
            for (ChatMessage msg : messages) {
                if (msg.isConversationMessage()) {
                    BaseTypedMessage typedMsg = IMChatUtils.convertToTypedMessage(msg);
                    String conversationId = typedMsg.conversationId;
                    if (!conversationMap.containsKey(conversationId)) {
                        conversationMap.put(conversationId, new ArrayList<>());
                    }
                    List<Long> atUidList = msg.getAtUidList();
                    // Only the first message per conversation that mentions the signed-in user is
                    // recorded. A mid of 0 skips the check, and a null or empty at-list is
                    // rejected before contains is called.
                    if (atUidList != null
                            && atUidList.size() != 0
                            && uid != 0
                            && atUidList.contains(uid)
                            && !atMsgId.containsKey(conversationId)) {
                        atMsgId.put(conversationId, msg.getId());
                    }
                    conversationMap.get(conversationId).add(typedMsg);
                }
            }
            // HashMap iteration order is unspecified, so conversations are processed in no fixed
            // order.
            for (Map.Entry<String, ArrayList<BaseTypedMessage>> entry : conversationMap.entrySet()) {
                String conversationId = entry.getKey();
                ArrayList<BaseTypedMessage> messageList = entry.getValue();
                BaseTypedMessage lastMsg = messageList.get(messageList.size() - 1);
                Conversation conversation = ChatRepository.getConversation(conversationId);
                // A conversation missing from the repository is built from the last message's
                // conversation type and receive id and saved already visible. One that exists but
                // is hidden is made visible and saved again, and existing visible ones are left
                // untouched.
                if (conversation == null) {
                    conversation = new Conversation(
                            lastMsg.getDbMessage().getConversationType(),
                            lastMsg.getDbMessage().getReceiveId());
                    conversation.setIsShow(true);
                    ChatRepository.saveConversation(conversation);
                }
                if (!conversation.isShow()) {
                    conversation.setIsShow(true);
                    ChatRepository.saveConversation(conversation);
                }
            }
            ChatRepository.increaseUnreadCount(0);
        } catch (Exception e) {
            LogFacade.logError(e);
            ErrorReporter2.report(e);
        }
    }

    public static ArrayList<ChatMessage> filterVisibleMessages(Context context, ArrayList<ChatMessage> messages) {
        // An empty input is returned as the same list instance. Otherwise a new list holds only
        // the messages whose content, parsed as a long, makes ChatRepository.recallMessage return
        // true.
        if (messages.size() != 0) {
            ArrayList<ChatMessage> visibleMessages = new ArrayList<>();
            for (ChatMessage message : messages) {
                long msgId = StringParseUtils.parseLong(message.getContent());
                if (ChatRepository.recallMessage(Long.valueOf(msgId))) {
                    visibleMessages.add(message);
                }
            }
            return visibleMessages;
        }
        return messages;
    }

    public static void saveMessage(ChatMessage chatMessage) {
        ChatRepository.saveMessage(chatMessage);
    }

    public static void saveGroups(boolean upgrade, List<ChatGroup> groups, List<Long> uids) {
        // When upgrade is true, the given groups are merged into the stored ones; when it is
        // false, both groups and uids are handed to syncGroups.
        if(upgrade) {
            GroupDbHelper.mergeGroups(groups);
        } else {
            GroupDbHelper.syncGroups(groups, uids);
        }
    }

    public static void fetchGroups(long[] groupIds, Subscriber<ChatGroup> subscriber) {
        // Each id gets its own Observable, and all of them are subscribed with the same
        // subscriber. The detail request and database save run on an io thread, and results are
        // observed on the main thread. A failed fetch is reported and passed to onError without
        // saving anything.
        for (final long groupId : groupIds) {
            Observable.create(new Observable.OnSubscribe<ChatGroup>() {
                @Override
                public void call(Subscriber subscriber) {
                    fetchGroup(subscriber);
                }

                public void fetchGroup(Subscriber<? super ChatGroup> it) {
                    try {
                        ChatGroup model = ImApi.getGroupDetail2(groupId);
                        GroupDbHelper.saveGroup(model);
                        it.onNext(model);
                        it.onCompleted();
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                        it.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        }
    }

    public static void updateMemberRoles(ArrayList<GroupMemberRoleChangeItem> memberRoleChangeInfoList) {
        // Only groups already stored locally get the new role; items whose group id is unknown are
        // skipped.
        for (GroupMemberRoleChangeItem item : memberRoleChangeInfoList) {
            ChatGroup exist = GroupDbHelper.getChatGroup(item.groupId);
            if (exist != null) {
                exist.setMemberRole(item.memberRole);
                GroupDbHelper.saveGroup(exist);
            }
        }
    }

    public static void handleNotifications(ArrayList<Notification> notifyList) {
        // Null or empty lists are ignored. All notifications are saved, then the notice
        // conversation is updated from the last one's timestamp; a missing timestamp yields 0 and
        // skips that update.
        if (notifyList != null && notifyList.size() != 0) {
            NotificationManager2.saveNotifications(notifyList);
            Notification lastNotification = notifyList.get(notifyList.size() - 1);
            long notifyTimestamp = lastNotification.getTimestamp() != null ? lastNotification.getTimestamp().getTime() : 0;
            if (notifyTimestamp != 0) {
                ChatRepository.updateNoticeConversation(notifyTimestamp);
            }
        }
    }
}
