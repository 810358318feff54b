package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.im.communication.HomeCommunicationActivity;
import com.bilibili.bplus.im.communication.IMMenuItem;
import com.bilibili.bplus.im.conversation.ConversationActivity;
import com.bilibili.bplus.im.router.ImMessageAction;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.protobuf.Msg;
import com.bilibili.bplus.im.protobuf.MsgType;
import com.bilibili.bplus.im.protobuf.RecverType;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.lib.mod.ModResourceProvider;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tv.danmaku.bili.AppStart;

/**
 * The messaging core as the IM module starts it: a signed-in account's message database opens
 * with the system conversations, a received chat message counts as unread until its conversation
 * is read, the message center lists those conversations, and a conversation's row opens its chat.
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

    /** The app started, account 7 signed in, and the IM module's start step run. */
    private Application startSignedIn() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        BiliAccount.get(app).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        new ImMessageAction().onInitialize(app, null);
        idleImWorker();
        return app;
    }

    private static void receiveText(long messageKey, long from, String text) throws Exception {
        ChatMessage message = new ChatMessage(null, messageKey, "{\"content\":\"" + text + "\"}", ChatMessage.TYPE_TEXT, from,
                Conversation.TYPE_TO_ONE, from, ChatMessage.STATUS_SUCCESS, messageKey, new Date(), null);
        ArrayList<ChatMessage> received = new ArrayList<>();
        received.add(message);
        ChatManager.getInstance().receiveMessages(received);
        idleImWorker();
    }

    @Test
    public void theMessageCenterListsTheConversationsTheImCoreHolds() throws Exception {
        // the account follows user 42, not user 43
        api.answer("feed/v1/feed/get_attention_list.json", "{\"code\":0,\"data\":{\"list\":[42]}}");
        startSignedIn();
        receiveText(11L, 42L, "hello");
        receiveText(12L, 43L, "hi there");

        // the main screen's messages menu item, chosen: it opens the message center
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IMMenuItem menuItem = Router.getGlobal().withContext(home).call("action://link/home/menu");
        menuItem.consumeBadge();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeCommunicationActivity.class.getName(), opened.getComponent().getClassName());
        HomeCommunicationActivity activity = Robolectric.buildActivity(HomeCommunicationActivity.class, opened).setup().get();
        RecyclerView list = activity.findViewById(tv.danmaku.bili.R.id.rv_messages);
        List<String> shown = new ArrayList<>();
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(list);
            shown.clear();
            AppStart.texts(list, shown);
            return shown.contains("hello");
        });
        // the followed user's chat with its unread message, the unfollowed one folded into its row
        assertTrue(shown.toString(), shown.contains("42"));
        assertTrue(shown.toString(), shown.contains(activity.getString(tv.danmaku.bili.R.string.im_unfollow_title)));
        assertTrue(shown.toString(), shown.contains(activity.getString(tv.danmaku.bili.R.string.im_notification_title)));
        assertFalse(shown.toString(), shown.contains("hi there"));
        assertEquals(shown.toString(), 2, java.util.Collections.frequency(shown, "1"));
    }

    /** The list's row that shows this text. */
    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> shown = new ArrayList<>();
            AppStart.texts(list.getChildAt(i), shown);
            if (shown.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aConversationsRowOpensItsChatWhichReadsItAndSendsText() throws Exception {
        api.answer("feed/v1/feed/get_attention_list.json", "{\"code\":0,\"data\":{\"list\":[42]}}");
        startSignedIn();
        receiveText(11L, 42L, "hello");
        HomeCommunicationActivity center = Robolectric.buildActivity(HomeCommunicationActivity.class).setup().get();
        RecyclerView list = center.findViewById(tv.danmaku.bili.R.id.rv_messages);
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(list);
            return rowShowing(list, "hello") != null;
        });

        rowShowing(list, "hello").performClick();
        Intent opened = shadowOf(center).getNextStartedActivity();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, opened).setup().get();
        RecyclerView messages = chat.findViewById(tv.danmaku.bili.R.id.conversation_messages);
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(messages);
            return rowShowing(messages, "hello") != null;
        });
        idleImWorker();
        assertEquals(0, ConversationStateStore.getInstance().getTotalUnreadCount());

        ((TextView) chat.findViewById(tv.danmaku.bili.R.id.conversation_input)).setText("hi back");
        chat.findViewById(tv.danmaku.bili.R.id.conversation_send).performClick();
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(messages);
            return rowShowing(messages, "hi back") != null;
        });
    }

    @Test
    public void aReceivedMessageIsUnreadUntilItsConversationIsRead() throws Exception {
        Application app = startSignedIn();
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

    @Test
    public void aSyncedTextWithoutAStatusShowsInItsChat() throws Exception {
        Application app = startSignedIn();
        // the socket's message sync answers a text from user 42 that carries no msg_status
        Msg text = new Msg.Builder().sender_uid(42L).receiver_type(RecverType.EN_RECVER_TYPE_PEER.getValue())
                .receiver_id(7L).msg_type(MsgType.EN_MSG_TYPE_TEXT.getValue()).content("{\"content\":\"hello\"}")
                .msg_key(11L).msg_seqno(1L).timestamp(System.currentTimeMillis() / 1000).build();
        PacketDispatcher dispatcher = ReflectionHelpers.getField(
                ReflectionHelpers.getField(IMCore.getInstance(), "socketClient"), "packetDispatcher");
        CountDownLatch synced = new CountDownLatch(1);
        dispatcher.dispatchMessages(Collections.singletonList(text), synced::countDown);
        assertTrue("the synced batch was dropped", synced.await(10, TimeUnit.SECONDS));
        idleImWorker();

        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                ConversationActivity.newIntent(app, Conversation.TYPE_TO_ONE, 42L)).setup().get();
        RecyclerView messages = chat.findViewById(tv.danmaku.bili.R.id.conversation_messages);
        BangumiTestSupport.waitFor(() -> {
            BangumiTestSupport.layout(messages);
            return rowShowing(messages, "hello") != null;
        });
    }

    @Test
    public void aTextRecalledInItsOwnBatchIsNotReceived() throws Exception {
        startSignedIn();
        Msg.Builder from42 = new Msg.Builder().sender_uid(42L).receiver_type(RecverType.EN_RECVER_TYPE_PEER.getValue())
                .receiver_id(7L).msg_key(11L).msg_seqno(1L).timestamp(System.currentTimeMillis() / 1000);
        Msg text = from42.msg_type(MsgType.EN_MSG_TYPE_TEXT.getValue()).content("{\"content\":\"hello\"}").build();
        Msg recall = from42.msg_type(MsgType.EN_MSG_TYPE_DRAW_BACK.getValue()).content("11").msg_seqno(2L).build();
        PacketDispatcher dispatcher = ReflectionHelpers.getField(
                ReflectionHelpers.getField(IMCore.getInstance(), "socketClient"), "packetDispatcher");
        CountDownLatch synced = new CountDownLatch(1);
        dispatcher.dispatchMessages(java.util.Arrays.asList(text, recall), synced::countDown);
        assertTrue(synced.await(10, TimeUnit.SECONDS));
        idleImWorker();
        assertEquals(0, ConversationStateStore.getInstance().getTotalUnreadCount());
    }
}
