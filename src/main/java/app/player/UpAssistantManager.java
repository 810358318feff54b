package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.entity.LastUpMessage;
import com.bilibili.okretro.ApiCallback;

/**
 * The up assistant's conversation: its last unread message and unread count, as the server gives
 * them. Each change is announced with a conversation update.
 */
public class UpAssistantManager {
    private static final UpAssistantManager INSTANCE = new UpAssistantManager();

    @Nullable
    public volatile LastUpMessage lastMessage;

    public static UpAssistantManager getInstance() {
        return INSTANCE;
    }

    /** Loads the last message, once the account's IM data is ready. */
    public void load() {
        fetchLastMessage();
    }

    public void fetchLastMessage() {
        ImApi.getLastUpMessage2(new ApiCallback<LastUpMessage>() {
            @Override
            public void onSuccess(@Nullable LastUpMessage data) {
                lastMessage = data;
                ConversationManager2.postDefaultConversationUpdate();
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    /** Nothing of the up assistant is unread any more; announce says so to the list. */
    public void markAllRead(boolean announce) {
        LastUpMessage message = lastMessage;
        if (message != null) {
            message.unread = 0;
        }
        if (announce) {
            ConversationManager2.postDefaultConversationUpdate();
        }
    }
}
