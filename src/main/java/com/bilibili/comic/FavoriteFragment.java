package com.bilibili.comic;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.FavoriteListAdapter;
import app.player.FavoriteRepository;
import app.player.ItemPagerAdapter2;

import com.bilibili.comic.response.ComicFavorite;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

/**
 * The user's favourite comics, the comic page of the favourites screen: pages of 40 from the
 * bookshelf, the next one when the list is scrolled to its end. An update published since the
 * list was last opened is highlighted.
 */
public class FavoriteFragment extends Fragment implements ItemPagerAdapter2.FragmentFactory {
    private static final int PAGE_SIZE = 40;
    private static final String KEY_LAST_READ = "comic_favorite_last_read";

    private final FavoriteRepository repository = new FavoriteRepository();
    private FavoriteListAdapter adapter;
    private int page;
    private boolean loading;
    private boolean hasMore = true;

    @Override
    public Fragment createFragment() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.comic_fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences prefs = getContext().getSharedPreferences("comic", 0);
        adapter = new FavoriteListAdapter(prefs.getLong(KEY_LAST_READ, 0));
        prefs.edit().putLong(KEY_LAST_READ, System.currentTimeMillis()).apply();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1)) {
                    loadPage(page + 1);
                }
            }
        });
        loadPage(1);
    }

    private void loadPage(final int pageNum) {
        if (loading || (pageNum > 1 && !hasMore)) {
            return;
        }
        loading = true;
        repository.fetchFavorites(pageNum).enqueue(new ApiCallback<List<ComicFavorite>>() {
            @Override
            public boolean isCancel() {
                return getActivity() == null;
            }

            @Override
            public void onSuccess(@Nullable List<ComicFavorite> favorites) {
                loading = false;
                page = pageNum;
                hasMore = favorites != null && favorites.size() >= PAGE_SIZE;
                if (favorites == null) {
                    return;
                }
                if (pageNum == 1) {
                    adapter.setFavorites(favorites);
                } else {
                    adapter.addFavorites(favorites);
                }
            }

            @Override
            public void onError(Throwable t) {
                loading = false;
            }
        });
    }

    /** The route's fragment: a new list. */
    public static final class RouterFragmentFactory implements Action<ItemPagerAdapter2.FragmentFactory> {
        @Override
        public ItemPagerAdapter2.FragmentFactory act(RouteRequest2 request) {
            return new FavoriteFragment();
        }
    }
}
