/*
 * Supplies topic search results to a search view. search goes through fetchTopics, which records
 * the keyword and calls one of two server searches. The subscriber from createSubscriber renders
 * TopicSearchResp values and reads that recorded keyword when a response is empty, so fetchTopics
 * must run before its result is handled. showSearchEmpty fills the view with recommended topics
 * instead.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.response.RcmdTopicResp;
import com.bilibili.bplus.followingcard.net.entity.response.SearchResp;
import com.bilibili.bplus.followingcard.net.entity.response.TopicSearchResp;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.BiliApiParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

import rx.Subscriber;

public class TopicSearchPresenter extends BaseSearchPresenter implements TopicSearchContract.TopicSearchPresenterApi {
    private TopicSearchContract.TopicSearchView view;
    private boolean isTopicSearch;
    private boolean allowLocal;
    /**
     * The last keyword passed to fetchTopics; used to build the local topic when a response is
     * empty.
     */
    private String keyword;

    @Override
    public SearchResp search(String keyword) throws BiliApiException, BiliApiParseException, HttpException, IOException {
        return fetchTopics(keyword);
    }

    public TopicSearchPresenter(TopicSearchContract.TopicSearchView view, boolean allowLocal, boolean isTopicSearch) {
        super(view);
        this.view = view;
        this.allowLocal = allowLocal;
        this.isTopicSearch = isTopicSearch;
    }
    @Override
    public void showSearchEmpty() {
        FollowingNetApi.loadRcmdTopic(new ApiCallback<RcmdTopicResp>() {
            @Override
            public void onSuccess(@Nullable RcmdTopicResp topic) {
                // Recommendations are shown only when the list is non-empty and the view is still
                // attached; errors leave the view as it is.
                if (topic != null && topic.rcmds != null && topic.rcmds.size() > 0 && !view.isDetached()) {
                    view.showTopics(topic.rcmds);
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    public TopicSearchResp fetchTopics(String keyword) throws BiliApiException, BiliApiParseException, HttpException, IOException {
        this.keyword = keyword;
        // isTopicSearch picks searchTopic, otherwise the sorted search is used; both return the
        // response directly and may throw network or parse exceptions to the caller.
        return isTopicSearch ? FollowingNetApi.searchTopic(keyword) : FollowingNetApi.searchTopicSorted(keyword);
    }

    @Override
    public Subscriber createSubscriber() {
        return new Subscriber() {
            @Override
            public void onNext(Object o) {
                // The cast means the stream must carry values produced by fetchTopics.
                handleResult((TopicSearchResp) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any error shows the search error state with no message.
                if (view != null && !view.isDetached()) {
                    view.showSearchError(null);
                }
            }

            private void handleResult(TopicSearchResp resp) {
                if (view == null || view.isDetached()) {
                    return;
                }
                // A null or empty response takes one of two paths set by allowLocal; a non-empty
                // one shows its searchList.
                if (resp == null || resp.isEmpty()) {
                    if (!allowLocal) {
                        List<TopicSearchResp.TopicBean> datas = buildLocalTopics(keyword);
                        view.showTopics(datas);
                    } else {
                        view.showSearchError(null);
                    }
                } else {
                    view.showTopics(resp.searchList);
                }
            }
        };
    }

    /**
     * Builds a one-element list holding a topic named after the keyword, with isActivity 0; for
     * example, the keyword cats gives a single bean named cats.
     */
    private List<TopicSearchResp.TopicBean> buildLocalTopics(String kw) {
        List<TopicSearchResp.TopicBean> beans = new ArrayList<>();
        TopicSearchResp.TopicBean localBean = new TopicSearchResp.TopicBean(true);
        localBean.name = kw;
        localBean.isActivity = 0;
        beans.add(0, localBean);
        return beans;
    }
}
