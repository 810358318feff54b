package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bplus.following.publish.adapter.TopicListAdapter;
import com.bilibili.bplus.following.publish.behavior.PublishActionListener;
import com.bilibili.bplus.following.widget.TopicSearchView;
import com.bilibili.bplus.followingcard.net.entity.TopicListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic search (TopicSearchActivity's page): a search bar over the topics that hold the typed
 * text, the recommended topics while nothing is typed. A picked topic's name goes to the listener.
 * Arguments: hotTopic (searches the topics unsorted), only_search (no topic of one's own when
 * nothing is found), search_name (the text to search first).
 */
public class TopicSearchFragment extends Fragment implements TopicSearchContract.TopicSearchView {
    private TopicSearchPresenter presenter;
    private final TopicListAdapter<TopicListInfo> adapter = new TopicListAdapter<>();
    @Nullable
    private PublishActionListener<String> listener;
    private TextView messageView;

    public static TopicSearchFragment newInstance() {
        return new TopicSearchFragment();
    }

    public void setListener(@Nullable PublishActionListener<String> listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_following_topic_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        presenter = new TopicSearchPresenter(this, args.getBoolean("only_search", true), args.getBoolean("hotTopic", false));
        messageView = view.findViewById(R.id.topic_search_message);
        RecyclerView list = view.findViewById(R.id.topic_search_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setItemClickListener(v -> {
            if (listener != null) {
                listener.onItemSelected(((TopicListInfo) v.getTag()).topicName());
            }
        });
        list.setAdapter(adapter);
        TopicSearchView searchView = view.findViewById(R.id.topic_search_bar);
        searchView.setSearchChangeLisnter(key -> {
            if (TextUtils.isEmpty(key)) {
                presenter.showSearchEmpty();
            } else {
                presenter.onSearch(key.toString());
            }
        });
        searchView.setCancelListener(() -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        searchView.setBackListener(() -> getActivity().onBackPressed());
        String searchName = args.getString("search_name");
        if (TextUtils.isEmpty(searchName)) {
            presenter.showSearchEmpty();
        } else {
            searchView.getSearchEdit().setText(searchName);
        }
    }

    @Override
    public void onDestroyView() {
        presenter.onRelease();
        super.onDestroyView();
    }

    @Override
    public void showTopics(List<? extends TopicListInfo> topics) {
        messageView.setVisibility(View.GONE);
        adapter.setItems(new ArrayList<>(topics), true);
    }

    @Override
    public void showSearchError(@Nullable String message) {
        adapter.clearItems();
        messageView.setText(TextUtils.isEmpty(message) ? getString(R.string.following_topic_search_none) : message);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(@Nullable String message) {
        showSearchError(message);
    }

    @Override
    public void showResult(Object items) {
        showTopics((List<? extends TopicListInfo>) items);
    }

    @Override
    public void onResultMessage(String message) {
        showSearchError(message);
    }

    @Override
    public void onResultCode(int code) {
        showSearchError(getString(code));
    }
}
