package app.player;

import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.ConversationState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The conversations' unread counts and read positions, kept in memory after a first read of the
 * account's database; changed states are written back on flush.
 */
public class ConversationStateStore {
    private static final ConversationStateStore INSTANCE = new ConversationStateStore();

    private Map<String, ConversationState> states;
    private Object session;
    private final Set<String> changed = new HashSet<>();

    public static ConversationStateStore getInstance() {
        return INSTANCE;
    }

    /** The states of the open database (read again when another account's database opens). */
    private Map<String, ConversationState> states() {
        if (states == null || session != DbManager.getSession()) {
            session = DbManager.getSession();
            states = new HashMap<>();
            changed.clear();
            List<ConversationState> saved = ConversationRepository.getConversationStates();
            if (saved != null) {
                for (ConversationState state : saved) {
                    states.put(state.getConversationId(), state);
                }
            }
        }
        return states;
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (ConversationState state : states().values()) {
            total += state.getUnReadCount();
        }
        return total;
    }

    /**
     * A batch of new messages of one conversation: those that others sent count as unread, the
     * last one becomes the conversation's last message, and a message that mentions the account
     * marks the conversation.
     */
    public synchronized void onNewMessage(String conversationId, ChatMessage lastMessage,
                                          List<BaseTypedMessage> messages, Long mentionMessageId) {
        ConversationState state = states().get(conversationId);
        if (state == null) {
            state = new ConversationState(conversationId, 0, 0, 0);
            states.put(conversationId, state);
        }
        long uid = IMCore.getInstance().getCurrentUid();
        for (BaseTypedMessage message : messages) {
            if (message.getSenderUid() != uid) {
                state.setUnReadCount(state.getUnReadCount() + 1);
            }
        }
        if (lastMessage.getId() != null) {
            state.setLastMessageId(lastMessage.getId());
        }
        if (lastMessage.getTimestamp() != null) {
            state.setTimestamp(lastMessage.getTimestamp().getTime());
        }
        if (mentionMessageId != null && mentionMessageId > 0) {
            state.setAtStatus(ConversationState.STATUS_AT_ME);
            state.setAtMsgId(mentionMessageId);
        }
        changed.add(conversationId);
    }

    public synchronized int getUnreadCount(String conversationId) {
        ConversationState state = states().get(conversationId);
        return state == null ? 0 : state.getUnReadCount();
    }

    /** Nothing of the conversation is unread any more. */
    public synchronized void clearUnread(String conversationId) {
        ConversationState state = states().get(conversationId);
        if (state != null) {
            state.setUnReadCount(0);
            state.setAtStatus(ConversationState.STATUS_AT_NONE);
            changed.add(conversationId);
        }
    }

    /** The conversation is read up to the message of this seqno (unread ends when that is its last). */
    public synchronized void readUpTo(String conversationId, long seqno) {
        ConversationState state = states().get(conversationId);
        if (state != null && seqno > state.getLastReadSeqno()) {
            state.setLastReadSeqno(seqno);
            if (seqno >= state.getLastSeqno()) {
                state.setUnReadCount(0);
                state.setAtStatus(ConversationState.STATUS_AT_NONE);
            }
            changed.add(conversationId);
        }
    }

    public synchronized void removeState(String conversationId) {
        states().remove(conversationId);
        changed.remove(conversationId);
        ConversationRepository.deleteConversationState(conversationId);
    }

    /** Forgets every state, in memory and in the database. */
    public synchronized void clear() {
        states().clear();
        changed.clear();
        ConversationRepository.deleteAllConversationStates();
    }

    /** Writes the states changed since the last flush. */
    public synchronized void flush() {
        for (String conversationId : changed) {
            ConversationState state = states().get(conversationId);
            if (state != null) {
                ConversationRepository.saveConversationState(state);
            }
        }
        changed.clear();
    }
}
