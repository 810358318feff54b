package com.bilibili.bplus.im.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/** The chat with a user or a group (type and receive id in the extras): a plain host so far, the chat page's messages aren't built. */
public class ConversationActivity extends BaseToolbarActivity {

    public static Intent newIntent(Context context, int type, long receiveId) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("conversation_type", type);
        intent.putExtra("reciveid", receiveId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(R.string.im_conversation_title);
    }
}
