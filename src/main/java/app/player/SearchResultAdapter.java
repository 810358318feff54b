package app.player;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.search.SearchReporter;
import com.bilibili.search.SearchRouter;
import com.bilibili.search.SpmUri;
import com.bilibili.search.api.BaseSearchItem;
import com.bilibili.search.api.GOTO;
import com.bilibili.search.api.SearchFlagItem;
import com.bilibili.search.api.SearchResultAll;
import com.bilibili.search.api.SearchUpperItem;
import com.bilibili.search.api.SearchVideoItem;
import com.bilibili.search.converge.SearchVideoViewHolder;
import com.bilibili.search.result.bangumi.BangumiResultHolder;
import com.bilibili.search.result.holder.base.BaseFeedHolder;
import com.bilibili.search.result.holder.star.StarResultHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of the all-results tab: each item in the row of its view type (the parser's layout
 * hash): videos with their cover and counts, seasons with their episodes and follow button,
 * comics with their read button, stars (an uploader or a channel) with their videos by tag, the
 * flag row before the fallback feed, and any other result as its title. A row opens its item's
 * uri.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The view type of the flag row that SearchResultFragment4 puts before the fallback feed. */
    public static final int footerLayoutId = R.layout.bili_app_item_search_result_flag;
    private static final int videoViewType = GOTO.VIDEO.getLayout().hashCode();
    private static final int bangumiViewType = GOTO.BANGUMI.getLayout().hashCode();
    private static final int comicViewType = GOTO.COMIC.getLayout().hashCode();
    private static final int starViewType = GOTO.STAR.getLayout().hashCode();

    private final Fragment fragment;
    private final HashMap<Integer, SearchResultAll.NavInfo> navInfoMap;
    private final List<BaseSearchItem> items = new ArrayList<>();

    /** The result's tabs by type, for the season rows. */
    public SearchResultAdapter(Fragment fragment, HashMap<Integer, SearchResultAll.NavInfo> navInfoMap) {
        this.fragment = fragment;
        this.navInfoMap = navInfoMap;
    }

    public void updateItems(@Nullable List<BaseSearchItem> newItems, short attribute) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void addItem(BaseSearchItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /** The uploader mid's follow state (1 followed, 0 not) as its space page left it. */
    public void updateAttention(long mid, int state) {
        for (int i = 0; i < items.size(); i++) {
            BaseSearchItem item = items.get(i);
            if (item instanceof SearchUpperItem && String.valueOf(mid).equals(item.param)) {
                ((SearchUpperItem) item).isAttention = state;
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == videoViewType) {
            return new SearchVideoViewHolder(inflater.inflate(R.layout.bili_app_item_search_converge_video, parent, false), null);
        } else if (viewType == bangumiViewType) {
            return BangumiResultHolder.Factory.create(parent, navInfoMap);
        } else if (viewType == comicViewType) {
            return ComicResultHolder.Companion.create(parent);
        } else if (viewType == starViewType) {
            return StarResultHolder.StarHolderFactory.create(parent);
        } else if (viewType == footerLayoutId) {
            return new FlagHolder(inflater.inflate(footerLayoutId, parent, false));
        }
        return new TitleHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchVideoViewHolder) {
            ((SearchVideoViewHolder) holder).bind((SearchVideoItem) items.get(position));
            return;
        }
        BaseFeedHolder<BaseSearchItem> feedHolder = (BaseFeedHolder<BaseSearchItem>) holder;
        feedHolder.setData(items.get(position));
        feedHolder.setFragment(fragment);
        feedHolder.bind();
    }

    /** Opens the item's uri from the search page and reports the click at its position. */
    static void open(View view, BaseSearchItem item) {
        if (!TextUtils.isEmpty(item.uri)) {
            SearchRouter.openUri(view.getContext(), SpmUri.appendSpmid(Uri.parse(item.uri), "search.search-result.0.0"));
        }
        SearchReporter.reportCardClick(item.keyword, item.trackId, item.linkType, item.param, "", "", "", String.valueOf(item.position));
    }

    /** A video row for a list of BaseViewHolder4 rows (the star card's videos): SearchVideoViewHolder's row. */
    public static class VideoHolder extends BaseViewHolder4<SearchVideoItem> {
        private final SearchVideoViewHolder row;

        VideoHolder(View itemView) {
            super(itemView);
            row = new SearchVideoViewHolder(itemView, null);
        }

        public static VideoHolder create(ViewGroup parent) {
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_item_search_converge_video, parent, false));
        }

        @Override
        public void bind() {
            row.bind(getData());
        }
    }

    static class FlagHolder extends BaseFeedHolder<SearchFlagItem> {
        FlagHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind() {
            ((TextView) itemView).setText(getData().selected ? R.string.search_result_flag_empty : R.string.search_result_flag_more);
        }
    }

    static class TitleHolder extends BaseFeedHolder<BaseSearchItem> {
        TitleHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(v, getData());
                }
            });
        }

        @Override
        public void bind() {
            ((TextView) itemView).setText(SearchTextUtils.applyKeywordHighlight(itemView.getContext(), getData().title));
        }
    }
}
