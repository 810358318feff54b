package app.player;

import com.bilibili.bplus.im.business.event.ConversationUpdateEvent;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.ConversationMssModel;
import com.bilibili.bplus.im.entity.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The account's conversations, kept in memory after a read of the database (reload): found or
 * made by id, shown or hidden, pinned, marked read; each change is saved and announced with a
 * ConversationUpdateEvent.
 */
public class ConversationManager2 extends IMComponent {
    /** The list's order: pinned conversations first, then the latest message first. */
    public static final Comparator<Conversation> PINNED_THEN_LATEST = (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1)
            : Long.compare(b.getLastMessageTime(), a.getLastMessageTime());

    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private volatile boolean syncing;

    public ConversationManager2(IMCore core) {
        super(core);
    }

    public static ConversationManager2 getInstance() {
        return IMCore.getInstance().getGroupManager();
    }

    public static void postDefaultConversationUpdate() {
        EventBus.getDefault().post(new ConversationUpdateEvent());
    }

    /** Reads the conversations again from the database (the system ones made first). */
    public void reload() {
        syncing = true;
        try {
            ConversationRepository.createDefaultConversations();
            replaceAll(ConversationRepository.getAllConversations());
        } finally {
            syncing = false;
        }
    }

    /** A chat with a user is followed when the account follows that user. */
    private static void markFollow(Conversation conversation) {
        if (conversation.getType() == Conversation.TYPE_TO_ONE) {
            conversation.setFollow(FollowManager.getInstance().isFollowing(conversation.getReceiveId()));
        }
    }

    /** True while the conversations are being read again. */
    public boolean getSyncing() {
        return syncing;
    }

    /** The conversation of this id, read from the database when another part saved it there first. */
    public synchronized Conversation findConversation(String conversationId) {
        Conversation conversation = conversations.get(conversationId);
        if (conversation == null && conversationId != null) {
            conversation = ChatRepository.getConversation(conversationId);
            if (conversation != null) {
                markFollow(conversation);
                conversations.put(conversationId, conversation);
            }
        }
        return conversation;
    }

    /** Takes this list (read again from the database) as the conversations. */
    public synchronized void replaceAll(List<Conversation> list) {
        conversations.clear();
        for (Conversation conversation : list) {
            markFollow(conversation);
            conversations.put(conversation.getId(), conversation);
        }
    }

    /** A copy of all the conversations held, the system ones included. */
    public synchronized List<Conversation> getAll() {
        return new ArrayList<>(conversations.values());
    }

    public synchronized void removeConversation(String conversationId) {
        conversations.remove(conversationId);
    }

    /** The notice conversation shows the latest notification. */
    public void updateNotice(Notification notification) {
        ChatRepository.updateNoticeConversation(notification.getTimestamp().getTime());
        Conversation notice = findConversation(Conversation.NOTICE_ID);
        if (notice != null) {
            notice.setIsShow(true);
            notice.setLastMessageTime(notification.getTimestamp().getTime());
        }
    }

    public synchronized Conversation getOrCreateConversation(int type, long receiveId) {
        String conversationId = IMChatUtils.buildConversationId(type, receiveId);
        Conversation conversation = conversations.get(conversationId);
        if (conversation == null) {
            conversation = new Conversation(type, receiveId);
            markFollow(conversation);
            ChatRepository.saveConversation(conversation);
            conversations.put(conversationId, conversation);
        }
        return conversation;
    }

    public void updateLastMessage(BaseTypedMessage message, Conversation conversation) {
        conversation.setLastMsg(message);
        if (!conversation.isShow()) {
            conversation.setIsShow(true);
            ChatRepository.updateConversation(conversation);
        }
        postDefaultConversationUpdate();
    }

    public void updateLastReadTimeById(String conversationId) {
        Conversation conversation = findConversation(conversationId);
        if (conversation != null) {
            conversation.setLastReadTime(new Date());
            ChatRepository.updateConversation(conversation);
            postDefaultConversationUpdate();
        }
    }

    public void clearUnread(String conversationId) {
        ConversationStateStore.getInstance().clearUnread(conversationId);
    }

    /** Hides the conversation with a user (from the list, until a new message comes). */
    public void hideConversationById(long userId) {
        Conversation conversation = findConversation(IMChatUtils.buildConversationId(Conversation.TYPE_TO_ONE, userId));
        if (conversation != null) {
            hideConversation(conversation);
        }
    }

    public void hideConversation(Conversation conversation) {
        hide(conversation);
        postDefaultConversationUpdate();
    }

    /** Hides each conversation on the IM's worker; the subscriber hears the end on the main thread. */
    public void hideConversations(final List<Conversation> list, Subscriber<Void> subscriber) {
        final List<Conversation> hidden = new ArrayList<>(list);
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() {
                for (Conversation conversation : hidden) {
                    hide(conversation);
                }
                return null;
            }
        }).subscribeOn(Schedulers.from(IMCore.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void hide(Conversation conversation) {
        conversation.setIsShow(false);
        ChatRepository.updateConversation(conversation);
        clearUnread(conversation.getId());
    }

    /** Pins the conversation on top of the list, or unpins it. */
    public void toggleTop(Conversation conversation) {
        conversation.setIsTop(!conversation.isTop());
        conversation.setTopTime(conversation.isTop() ? System.currentTimeMillis() : 0);
        ChatRepository.updateConversation(conversation);
        postDefaultConversationUpdate();
    }

    /** Keeps when the read positions were last fetched (the next login asks for what changed since). */
    public void saveMssTimestamp(long timestamp) {
        ImKeyValueStore.putValue(25L, String.valueOf(timestamp));
    }

    /** The read positions that the server keeps for each conversation (read on another device). */
    public void applyReadPositions(List<ConversationMssModel> positions) {
        for (ConversationMssModel position : positions) {
            int type = position.type == ConversationMssModel.TYPE_GROUP ? Conversation.TYPE_GROUP : Conversation.TYPE_TO_ONE;
            ConversationStateStore.getInstance().readUpTo(IMChatUtils.buildConversationId(type, position.peerid), position.seqno);
        }
        ConversationStateStore.getInstance().flush();
        postDefaultConversationUpdate();
    }

    /**
     * The chats (with users and groups), pinned ones first, then the latest message first, at most
     * limit of them; shownOnly leaves out the hidden ones. Read on the IM's worker, heard on the
     * main thread.
     */
    public void loadConversations(final boolean shownOnly, final int limit, Subscriber<List<Conversation>> subscriber) {
        Observable.fromCallable(new Callable<List<Conversation>>() {
            @Override
            public List<Conversation> call() {
                List<Conversation> chats = new ArrayList<>();
                synchronized (ConversationManager2.this) {
                    for (Conversation conversation : conversations.values()) {
                        boolean chat = conversation.getType() == Conversation.TYPE_TO_ONE || conversation.getType() == Conversation.TYPE_GROUP;
                        if (chat && (!shownOnly || conversation.isShow())) {
                            chats.add(conversation);
                        }
                    }
                }
                Collections.sort(chats, PINNED_THEN_LATEST);
                return chats.size() > limit ? new ArrayList<>(chats.subList(0, limit)) : chats;
            }
        }).subscribeOn(Schedulers.from(IMCore.getInstance().getExecutor()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
