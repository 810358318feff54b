package com.bilibili.bplus.im.abroad.message.notice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.Conversation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The IM's callback service hands the chat message of its intent to the listener. */
@RunWith(RobolectricTestRunner.class)
public class IMCallbackServiceTest {

    @After
    public void clearListener() {
        IMCallbackService.messageCallback = null;
    }

    @Test
    public void theServiceHandsTheDeliveredMessageToItsListener() {
        List<ChatMessage> delivered = new ArrayList<>();
        IMCallbackService.messageCallback = delivered::add;
        ChatMessage message = new ChatMessage(null, 11L, "{\"content\":\"hello\"}", ChatMessage.TYPE_TEXT, 42L,
                Conversation.TYPE_TO_ONE, 42L, ChatMessage.STATUS_SUCCESS, 1L, new Date(), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMCallbackService.class).putExtra("MESSAGE", message);

        IMCallbackService service = Robolectric.buildIntentService(IMCallbackService.class, intent).create().get();
        service.onHandleIntent(intent);

        assertEquals(1, delivered.size());
        assertEquals(11L, delivered.get(0).getMsgKey());
    }
}
