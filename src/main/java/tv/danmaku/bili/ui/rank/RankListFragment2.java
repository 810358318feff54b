package tv.danmaku.bili.ui.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.ui.SwipeRecyclerFragment;
import tv.danmaku.bili.ui.rank.api.BiliRankV2;
import tv.danmaku.bili.ui.rank.api.RankVideoLoader;
import tv.danmaku.bili.ui.rank.view.BaseRankHolder;
import tv.danmaku.bili.ui.rank.view.PgcRankHolder;
import tv.danmaku.bili.ui.rank.view.RankUgcViewHolder;

/**
 * One ranking: the videos that RankVideoLoader gives for a region's id ("rid") or else for an
 * order ("order_type": 1 origin, 2 all, 3 bangumi), ranked from 1. The bangumi ranking's rows are
 * PgcRankHolder's, the others RankUgcViewHolder's; both report under the page's "title". Pulling
 * the list down loads it again.
 */
public class RankListFragment2 extends SwipeRecyclerFragment {
    private static final int PAGE_SIZE = 100;
    private static final int ORDER_BANGUMI = 3;

    private final List<BiliRankV2> items = new ArrayList<>();
    private final RecyclerView.Adapter<BaseRankHolder> adapter = new RecyclerView.Adapter<BaseRankHolder>() {
        @Override
        public BaseRankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return orderType() == ORDER_BANGUMI ? PgcRankHolder.create(parent, title(), orderType())
                    : RankUgcViewHolder.Factory.create(parent, title(), orderType());
        }

        @Override
        public void onBindViewHolder(BaseRankHolder holder, int position) {
            holder.bindData(items.get(position), position + 1, new WeakReference<>(RankListFragment2.this));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    public static RankListFragment2 newInstance(int orderType, int rid, String title) {
        Bundle args = new Bundle();
        args.putInt("order_type", orderType);
        args.putInt("rid", rid);
        args.putString("title", title);
        RankListFragment2 fragment = new RankListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    private int orderType() {
        return getArguments() == null ? 0 : getArguments().getInt("order_type");
    }

    private String title() {
        return getArguments() == null ? "" : getArguments().getString("title", "");
    }

    @Override
    public void onRecyclerViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        startLoading();
        load();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        load();
    }

    private void load() {
        ApiCallback<List<BiliRankV2>> callback = new ApiCallback<List<BiliRankV2>>() {
            @Override
            public void onDataSuccess(@Nullable List<BiliRankV2> data) {
                stopRefreshing();
                stopLoading();
                items.clear();
                if (data != null) {
                    items.addAll(data);
                }
                adapter.notifyDataSetChanged();
                if (items.isEmpty()) {
                    showEmptyWithDefaultIcon();
                }
            }

            @Override
            public void onError(Throwable t) {
                stopRefreshing();
                stopLoading();
                if (items.isEmpty() && loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.showError();
                }
            }

            @Override
            public boolean isCancel() {
                return getActivity() == null || isDetached() || getRecyclerView() == null;
            }
        };
        String accessKey = BiliAccount.get(getContext()).getAccessKey();
        int rid = getArguments() == null ? 0 : getArguments().getInt("rid");
        if (rid > 0) {
            RankVideoLoader.loadCategoryRank(accessKey, rid, PAGE_SIZE, callback);
        } else {
            RankVideoLoader.loadOriginRank(accessKey, orderType(), PAGE_SIZE, callback);
        }
    }
}
