package com.bilibili.column.ui.articlelist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import app.player.ColumnResources;
import app.player.ColumnRouter;
import app.player.ToastHelper;

import com.bilibili.column.api.response.ArticleList;
import com.bilibili.column.api.response.Author;
import com.bilibili.column.api.response.ColumnArticleList;
import com.bilibili.column.data.article.ArticleRepository;
import com.bilibili.column.helper.ColumnActionHelper;
import com.bilibili.column.helper.ShareContent;
import com.bilibili.column.ui.detail.ColumnArticleAdapter;
import com.bilibili.column.ui.detail.share.ColumnShareDelegate;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BaseToolbarActivity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A read list (bilibili://article/readlist/:listId): its header (author, follow button, order) and its
 * articles, from the list's API; an article opens its page with the list, the menu shares the list.
 */
public class ColumnArticleListActivity extends BaseToolbarActivity implements ColumnArticleAdapter.ColumnArticleListener {
    private static final String KEY_LIST_ID = "listId";

    private String listId;
    ColumnArticleAdapter adapter;
    private ColumnActionHelper actionHelper;
    private ColumnDetailShareDelegate shareDelegate;
    private Subscription subscription;

    public static Intent newIntent(Context context, String listId, Uri uri) {
        Intent intent = new Intent(context, ColumnArticleListActivity.class);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ColumnResources.LayoutRes2.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        listId = getIntent().getStringExtra(KEY_LIST_ID);

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ColumnArticleAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        ((ViewGroup) findViewById(ColumnResources.IdRes2.content_layout)).addView(recyclerView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        actionHelper = new ColumnActionHelper(this, new ColumnActionHelper.ActionView() {
            @Override
            public boolean isLoggedIn() {
                if (BiliAccount.getInstance(ColumnArticleListActivity.this).isLoggedIn()) {
                    return true;
                }
                ColumnRouter.openLogin(ColumnArticleListActivity.this, ColumnRouter.requestCode);
                return false;
            }

            @Override
            public void onLoginRequired() {
                ColumnRouter.openLogin(ColumnArticleListActivity.this, ColumnRouter.requestCode);
            }
        }, new ColumnActionHelper.ActionListener() {
            @Override
            public void onFollowStateChanged(boolean state, long targetMid, boolean showSuccess, String toastText,
                                             boolean isLogin, boolean fromAuthor) {
                if (state) {
                    adapter.updateAttention(showSuccess);
                }
            }

            @Override
            public void onLikeStateChanged(int likeState) {
            }

            @Override
            public void onFavoriteStateChanged(boolean state, boolean isSuccess) {
            }
        });
        shareDelegate = new ColumnDetailShareDelegate(this, new ColumnShareDelegate.ColumnShareCallback() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onChannelSelected(String channelName) {
            }
        });
        load();
    }

    private void load() {
        subscription = ArticleRepository.getInstance().loadArticleCollection(listId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data == null || data.author == null) {
                        ToastHelper.showShort(this, ColumnResources.StringRes2.column_load_failed_with_click);
                        return;
                    }
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                    setTitle(adapter.getListName());
                }, error -> ToastHelper.showShort(this, ColumnResources.StringRes2.column_load_failed_with_click));
    }

    @Override
    public void onArticleSelected(long article) {
        ColumnRouter.openArticleById(this, article, 0, 0, "readlist_" + listId);
    }

    @Override
    public void onFollowClicked() {
        ColumnArticleList data = adapter.articleList;
        if (data != null && data.author != null) {
            Author author = data.author;
            actionHelper.handleFollow(author.isAttention(), author.mid);
        }
    }

    @Override
    public void onOrderChanged(boolean order) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, ColumnResources.IdRes2.menu_share, 0, ColumnResources.StringRes2.column_article_list_share);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ColumnArticleList data = adapter.articleList;
        if (item.getItemId() == ColumnResources.IdRes2.menu_share && data != null && data.list != null) {
            ArticleList list = data.list;
            ShareContent content = new ShareContent().setTitle(list.name).setText(list.summary).setImageUrl(list.imageUrl);
            content.contentId = list.id;
            if (data.author != null) {
                content.authorId = data.author.mid;
                content.authorName = data.author.name;
            }
            shareDelegate.share(content, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
