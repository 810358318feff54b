package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.net.entity.TopicListInfo;

import java.util.List;

/**
 * The topic search of the publish pages: its view lists the topics found (or recommended while
 * nothing is typed), its presenter searches them.
 */
public class TopicSearchContract {

    public interface TopicSearchView extends SearchContract2.SearchView2 {
        void showTopics(List<? extends TopicListInfo> topics);

        void showSearchError(@Nullable String message);
    }

    public interface TopicSearchPresenterApi extends SearchContract2.SearchPresenter {
        /** Lists the recommended topics, for an empty query. */
        void showSearchEmpty();
    }
}
