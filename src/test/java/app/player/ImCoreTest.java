package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.router.ImMessageAction;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.lib.mod.ModResourceProvider;
import com.bilibili.lib.passport.PassportManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import tv.danmaku.bili.AppStart;

/**
 * The messaging core as the IM module starts it: a signed-in account's message database opens
 * with the system conversations, and a received chat message counts as unread until its
 * conversation is read.
 */
@RunWith(RobolectricTestRunner.class)
public class ImCoreTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetApp() {
        // the connection check that the IM's socket runs every 4 s, as long as the app lives
        Timer check = ReflectionHelpers.getField(ReflectionHelpers.getField(IMCore.getInstance(), "messageSender"), "checkTimer");
        if (check != null) {
            check.cancel();
        }
        DbManager.closeDb();
        ReflectionHelpers.setStaticField(IMCore.class, "instance", null);
        // the mod client that the IM's emoji preload set up
        ReflectionHelpers.setStaticField(ModResourceProvider.class, "initialized", false);
        ReflectionHelpers.setStaticField(ModResourceProvider.class, "providerManager", null);
        ReflectionHelpers.setStaticField(ModResourceProvider.class, "manager", null);
        ReflectionHelpers.setStaticField(ModResourceClient.class, "sInst", null);
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    /** Waits until the IM's worker has run what was queued before. */
    private static void idleImWorker() throws Exception {
        IMCore.getInstance().getExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void aReceivedMessageIsUnreadUntilItsConversationIsRead() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        BiliAccount.get(app).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);

        new ImMessageAction().onInitialize(app, null);
        idleImWorker();
        assertNotNull(ConversationManager2.getInstance().findConversation(Conversation.NOTICE_ID));

        // a text from user 42 to the account
        ChatMessage message = new ChatMessage(null, 11L, "{\"content\":\"hello\"}", ChatMessage.TYPE_TEXT, 42L,
                Conversation.TYPE_TO_ONE, 42L, ChatMessage.STATUS_SUCCESS, 1L, new Date(), null);
        ArrayList<ChatMessage> received = new ArrayList<>();
        received.add(message);
        ChatManager.getInstance().receiveMessages(received);
        idleImWorker();
        assertEquals(1, ConversationStateStore.getInstance().getTotalUnreadCount());

        ConversationManager2.getInstance().clearUnread(IMChatUtils.getConversationId(message));
        assertEquals(0, ConversationStateStore.getInstance().getTotalUnreadCount());
    }
}
