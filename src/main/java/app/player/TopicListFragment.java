/*
 * Shows a paged list of topics with a DiscoverTopicAdapter and opens a topic's detail page when
 * its row is tapped. The paging base calls createRequest for each page, and rows read their topic
 * from the item view's tag, which TopicHolder sets on every bind.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.biligame.api.BiligameDiscoverTopic;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;

public class TopicListFragment extends PagedListFragment implements FragmentContainerActivity.TitleProvider {

    @Override
    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        // The content view is cast to RecyclerView, so it must be one.
        initRecyclerView((RecyclerView) contentView, savedInstanceState);
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return createTopicAdapter();
    }

    @Override
    protected void initRecyclerView(@NonNull RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.initRecyclerView(recyclerView, savedInstanceState);
        final int horizontalPadding = getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_12);
        final int topPadding = getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_9);
        // Each row gets the same top offset and equal left and right offsets, with nothing at the
        // bottom.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.top = topPadding;
                outRect.left = horizontalPadding;
                outRect.right = horizontalPadding;
            }
        });
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        // The listener is attached once per created holder and reads the topic at click time, so
        // it follows whatever the recycled row currently shows.
        super.onViewHolderCreated(holder);
        if (holder instanceof DiscoverTopicAdapter.TopicHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener(v -> {
                BiligameDiscoverTopic topic = (BiligameDiscoverTopic) v.getTag();
                GameNavigator.openTopicDetail(getContext(), topic.topicId);
            }));
        }
    }

    protected DiscoverTopicAdapter createTopicAdapter() {
        return new DiscoverTopicAdapter();
    }

    @Override
    protected ApiCall<?> createRequest(int page, int size, boolean fromCache) {
        // The cache-readable flag is the inverse of fromCache; the call is enqueued with a
        // PageCallback for this page and size before it is returned.
        GiftInfosCall call = getApiService().getTopicList(page, size);
        call.setCacheReadable(!fromCache);
        call.enqueue(new PageCallback(this, page, size));
        return call;
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(AppResources6.StringIds.biligame_toolbar_title_strategy_topic_list);
    }

    @Override
    protected boolean isReportEnabled() {
        return false;
    }
}
