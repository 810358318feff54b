package com.bilibili.app.authorspace.authorspace.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.authorspace.AuthorSpaceRouter;
import com.bilibili.app.authorspace.AuthorVideo;
import com.bilibili.app.authorspace.AuthorVideoList;
import com.bilibili.app.authorspace.R;
import com.bilibili.lib.arch.lifecycle.Resource;
import com.bilibili.lib.arch.lifecycle.Status;

/**
 * Searches an uploader's videos (bilibili://space/search, with the uploader's "mid"): a search box
 * over the videos found, a page more as the list nears its end. Before a search, while the first
 * page loads, after an error (retry) and when nothing is found (a link to the main search), the
 * page's state shows instead of the list. A video opens its page.
 */
public class AuthorSpaceSearchAct extends AppCompatActivity {
    private AuthorVideoListVM model;
    private AuthorVideoListAdapter adapter;
    private RecyclerView list;
    private View stateView;
    private ImageView stateImage;
    private TextView stateText;
    private View retryButton;
    private View mainSearchJump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_author_space_search);
        list = findViewById(R.id.recycler);
        stateView = findViewById(R.id.state_layout);
        stateImage = findViewById(R.id.state_image);
        stateText = findViewById(R.id.state_text);
        retryButton = findViewById(R.id.state_retry);
        mainSearchJump = findViewById(R.id.state_main_search);
        EditText input = findViewById(R.id.search_input);

        model = AuthorVideoListVM.obtain(this, null);
        Object mid = getIntent().getExtras() == null ? null : getIntent().getExtras().get("mid");
        model.setMid(mid instanceof Number ? ((Number) mid).longValue()
                : mid instanceof String && TextUtils.isDigitsOnly((String) mid) && !((String) mid).isEmpty() ? Long.parseLong((String) mid) : 0);

        adapter = new AuthorVideoListAdapter();
        adapter.setListener(holder -> holder.itemView.setOnClickListener(v -> {
            AuthorVideo video = (AuthorVideo) v.getTag();
            if (video != null && video.param != null && TextUtils.isDigitsOnly(video.param)) {
                AuthorSpaceRouter.openVideo(this, Long.parseLong(video.param));
            }
        }));
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        list.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                model.loadVideos();
            }
        });

        input.setOnEditorActionListener((v, actionId, event) -> {
            String keyword = v.getText().toString().trim();
            if (actionId != EditorInfo.IME_ACTION_SEARCH || keyword.isEmpty()) {
                return false;
            }
            adapter.clearVideos();
            model.search(keyword);
            model.loadVideos();
            return true;
        });
        retryButton.setOnClickListener(v -> model.loadVideos());
        mainSearchJump.setOnClickListener(v -> AuthorSpaceRouter.openSearch(this, model.getKeyword()));
        model.getVideoList().observe(this, this::show);
        showState(PageState.INIT);
    }

    private void show(Resource<AuthorVideoList> result) {
        if (result == null) {
            return;
        }
        if (result.getStatus() == Status.LOADING) {
            showState(PageState.LOADING);
        } else if (result.getStatus() == Status.ERROR) {
            showState(PageState.ERROR);
        } else {
            AuthorVideoList videos = result.getData();
            adapter.appendVideos(videos == null ? null : videos.videoList);
            showState(adapter.getItemCount() == 0 ? PageState.EMPTY : PageState.DATA);
        }
    }

    private void showState(PageState state) {
        PageStateResBundle res = state.getResBundle();
        list.setVisibility(state == PageState.DATA ? View.VISIBLE : View.GONE);
        stateView.setVisibility(state == PageState.DATA ? View.GONE : View.VISIBLE);
        stateImage.setVisibility(res.getShowImage() ? View.VISIBLE : View.GONE);
        if (res.getImgResId() != null) {
            stateImage.setImageResource(res.getImgResId());
        }
        stateText.setText(res.getTextResId() == null ? "" : getString(res.getTextResId()));
        retryButton.setVisibility(res.getShowRetryButton() ? View.VISIBLE : View.GONE);
        mainSearchJump.setVisibility(res.getShowMainSearchJump() ? View.VISIBLE : View.GONE);
    }
}
