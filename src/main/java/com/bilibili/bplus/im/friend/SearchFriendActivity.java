package com.bilibili.bplus.im.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/** The friends found for a keyword: a plain host so far. */
public class SearchFriendActivity extends BaseToolbarActivity {

    public static Intent createIntent(Context context, String keyword, boolean fromShare) {
        Intent intent = new Intent(context, SearchFriendActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("from_share", fromShare);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        setTitle(R.string.im_search_hint);
    }
}
