package com.bilibili.bplus.clipvideo.ui.tags;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.player.ApiCallback4;
import app.player.ClipFeedAdapter;

import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoIndex;
import com.bilibili.lib.ui.BaseAppCompatActivity;

import tv.danmaku.bili.R;

/**
 * The clips of one tag: the tag as the page's title, its clips (the clip search by that tag) as
 * cards.
 */
public class ClipVideoTagActivity extends BaseAppCompatActivity {

    private static final String EXTRA_TAG = "tag";
    private static final String EXTRA_FROM = "from";

    private ClipFeedAdapter adapter;

    public static Intent createIntent(Context context, String tag) {
        return new Intent(context, ClipVideoTagActivity.class).putExtra(EXTRA_TAG, tag);
    }

    /**
     * from: the page that opened the tag, for the page's reports.
     */
    public static Intent createIntent(Context context, String tag, String from) {
        return createIntent(context, tag).putExtra(EXTRA_FROM, from);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tag = getIntent().getStringExtra(EXTRA_TAG);
        setTitle(tag);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClipFeedAdapter(this);
        list.setAdapter(adapter);
        setContentView(list);
        loadClips(tag);
    }

    private void loadClips(final String tag) {
        ClipVideoPlayerApiClient.getInstance().loadClipVideoSearch(20, 1, "", tag, 1, 1, new ApiCallback4<ClipVideoIndex>() {
            @Override
            public void onResult(@Nullable ClipVideoIndex index) {
                if (index != null && index.mVideoList != null) {
                    adapter.setClips(index.mVideoList);
                }
            }

            @Override
            public void onError(Throwable error) {
                new AlertDialog.Builder(ClipVideoTagActivity.this)
                        .setMessage(R.string.following_error_page)
                        .setPositiveButton(R.string.following_error_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadClips(tag);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
    }
}
