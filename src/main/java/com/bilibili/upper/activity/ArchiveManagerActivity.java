package com.bilibili.upper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.upper.api.UpperCenterRequests;
import com.bilibili.upper.api.bean.VideoItem;
import com.bilibili.upper.manuscript.bean.ManuscriptBean;

import java.util.ArrayList;
import java.util.List;

import app.player.MainRouteLauncher;
import app.player.R;
import app.player.UpperManuscriptAdapter;

/**
 * 稿件管理: the account's manuscripts, newest first, with the ones in review and their audits
 * (UpperManuscriptAdapter), a page of 20 at a time as the list reaches its end. Extras: tab (the
 * centre's entries: 1 the videos, 2 all), type (2 the audio manuscripts of a /v/#/audios link).
 */
public class ArchiveManagerActivity extends BaseToolbarActivity {
    private static final int PAGE_SIZE = 20;

    private UpperManuscriptAdapter adapter;
    private final List<VideoItem> loaded = new ArrayList<>();
    private int page = 1;
    private boolean loading;
    private boolean hasMore = true;

    public static Intent createIntent(Context context) {
        return new Intent(context, ArchiveManagerActivity.class);
    }

    public static Intent createIntent(Context context, int tab) {
        return createIntent(context).putExtra("tab", tab);
    }

    public static Intent createIntentWithType(Context context, int type) {
        return createIntent(context).putExtra("type", type);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_upper_manuscripts);
        ensureToolbar();
        showBackButton();
        setTitle(R.string.upper_manuscript_manage);
        RecyclerView list = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        adapter = new UpperManuscriptAdapter(new ArrayList<>(), new ArrayList<>());
        adapter.setMenuEnabled(true);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 2) {
                    load();
                }
            }
        });
        load();
    }

    private void load() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        String status = getIntent().getIntExtra("tab", 2) == 1 ? "pubed" : "is_pubing,pubed,not_pubed";
        UpperCenterRequests.fetchManuscripts(MainRouteLauncher.getAccessKey(), 0L, status, page, PAGE_SIZE, "",
                getIntent().getIntExtra("type", 1), new ApiCallback<ManuscriptBean>() {
                    @Override
                    public void onSuccess(@Nullable ManuscriptBean data) {
                        loading = false;
                        if (data == null || data.archives == null) {
                            hasMore = false;
                            return;
                        }
                        if (page == 1) {
                            adapter.replaceAudits(data.arcAudits == null ? new ArrayList<>() : data.arcAudits);
                        }
                        loaded.addAll(data.archives);
                        adapter.replaceVideoItems(loaded);
                        hasMore = data.archives.size() >= PAGE_SIZE;
                        page++;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable t) {
                        loading = false;
                    }

                    @Override
                    public boolean isCanceled() {
                        return isFinishing();
                    }
                });
    }
}
