package com.bilibili.bplus.following.topic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bilibili.bplus.following.topic.adapter.ActiveUserAdapter;
import com.bilibili.bplus.followingcard.net.entity.response.ActiveUsersResp;

import java.util.ArrayList;

import common.R;

/**
 * A topic's active users in rank order, each with a follow button: the page that the active-user
 * card's "more" opens.
 */
public class ActiveUserRankActivity extends AppCompatActivity {
    private static final String EXTRA_USERS = "active_users";
    private static final String EXTRA_TOPIC_ID = "topic_id";

    public static Intent createIntent(Context context, ArrayList<ActiveUsersResp.ActiveUsersBean> users, long topicId) {
        Intent intent = new Intent(context, ActiveUserRankActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_USERS, users);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_topic_active_users);
        setTitle(R.string.following_topic_active_users);
        ArrayList<ActiveUsersResp.ActiveUsersBean> users = getIntent().getParcelableArrayListExtra(EXTRA_USERS);
        RecyclerView list = (RecyclerView) findViewById(R.id.following_topic_active_users);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ActiveUserAdapter(this, users != null ? users : new ArrayList<>(),
                getIntent().getLongExtra(EXTRA_TOPIC_ID, 0)));
    }
}
