package com.bilibili.bplus.im.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;

import app.player.ChatManager;
import app.player.ConversationManager2;
import app.player.ErrorReporter2;
import app.player.IMChatUtils;

import com.bilibili.bplus.im.business.event.TitledMessageListEvent;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.lib.ui.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

import tv.danmaku.bili.R;

/**
 * The chat with a user or a group (conversation_type and reciveid in the extras): its latest
 * messages from the IM's database, the new ones as they come, and a text box that sends. Opening
 * it reads the conversation.
 */
public class ConversationActivity extends BaseToolbarActivity {
    private static final int RECENT_MESSAGES = 50;

    private Conversation conversation;
    private ConversationAdapter adapter;
    private RecyclerView messageList;

    public static Intent newIntent(Context context, int type, long receiveId) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("conversation_type", type);
        intent.putExtra("reciveid", receiveId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_conversation);
        initToolbar();
        showBackButton();
        int type = getIntent().getIntExtra("conversation_type", Conversation.TYPE_TO_ONE);
        long receiveId = getIntent().getLongExtra("reciveid", 0);
        conversation = ConversationManager2.getInstance().getOrCreateConversation(type, receiveId);
        setTitle(conversation.getName());

        messageList = (RecyclerView) findViewById(R.id.conversation_messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        adapter = new ConversationAdapter(messageList, conversation);
        messageList.setAdapter(adapter);

        final EditText input = (EditText) findViewById(R.id.conversation_input);
        findViewById(R.id.conversation_send).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                input.setText("");
                send(IMChatUtils.buildTextMessage(text), text);
            }
        });
        EventBus.getDefault().register(this);
        loadRecentMessages();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadRecentMessages() {
        ChatManager.getInstance().loadMessages(conversation, RECENT_MESSAGES, 0, new Subscriber<List<BaseTypedMessage>>() {
            @Override
            public void onNext(List<BaseTypedMessage> recent) {
                // newest first in the database's answer, oldest first on the page
                List<BaseTypedMessage> messages = new ArrayList<>(recent);
                Collections.reverse(messages);
                show(messages);
                markRead();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter2.report(e);
            }
        });
    }

    private void show(List<BaseTypedMessage> messages) {
        if (messages.isEmpty() || isFinishing()) return;
        adapter.appendMessages(messages);
        adapter.notifyDataSetChanged();
        messageList.scrollToPosition(adapter.getItemCount() - 1);
    }

    private void markRead() {
        ConversationManager2.getInstance().clearUnread(conversation.getId());
        ConversationManager2.getInstance().updateLastReadTimeById(conversation.getId());
    }

    /** The messages that came for this conversation. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessages(TitledMessageListEvent event) {
        if (TextUtils.equals(event.title, conversation.getId()) && event.messages != null) {
            show(new ArrayList<>(event.messages));
            markRead();
        }
    }

    private void send(BaseTypedMessage message, String text) {
        ChatManager.getInstance().sendMessage(message, conversation.getType(), conversation.getReceiveId(), new Subscriber<BaseTypedMessage>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ((EditText) findViewById(R.id.conversation_input)).setText(text);
            }

            @Override
            public void onNext(BaseTypedMessage sent) {
                show(Collections.singletonList(sent));
            }
        });
    }
}
