/*
 * Declares two callback contracts: one a list view implements to hear about loading, full or
 * appended AttentionInfo data, empty and error states, and one that drives refresh and paging.
 */
package app.player;

import com.bilibili.bplus.followingcard.net.entity.AttentionInfo;

import java.util.ArrayList;

public class AttentionCallbacks {
    public interface AttentionListView {
        void onLoadStart();

        void onDataLoaded(ArrayList<AttentionInfo> data);

        void onLoadFinish();

        void onDataAppended(ArrayList<AttentionInfo> data);

        void onEmpty();

        void onLoadError();

        boolean isLoading();
    }

    public interface PagingCallback {
        void onRefresh();

        void onLoadMore();

        boolean hasMore();
    }
}
