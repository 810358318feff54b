package com.bilibili.bplus.following.attention.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import app.player.SearchContract2;
import app.player.ToastHelper;
import app.player.UserSearchAdapter;
import app.player.UserSearchPresenter;

import com.bilibili.bplus.following.publish.behavior.PublishActionListener;
import com.bilibili.bplus.followingcard.net.entity.AttentionInfo;
import com.bilibili.bplus.followingcard.net.entity.UserSearchInfo;

import tv.danmaku.bili.R;

/**
 * The follow list's search (AttentionListFragment's search field opens it): the users that the
 * typed name finds (UserSearchPresenter), a tap hands the chosen user to the list's listener as
 * its AttentionInfo.
 */
public class UserSearchFragment extends Fragment implements SearchContract2.SearchView2<List<UserSearchInfo>> {

    private PublishActionListener<AttentionInfo> listener;
    private UserSearchPresenter presenter;
    private UserSearchAdapter adapter;
    private TextView messageView;

    public static UserSearchFragment newInstance() {
        return new UserSearchFragment();
    }

    public void setListener(PublishActionListener<AttentionInfo> listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_following_user_search, container, false);
        EditText input = view.findViewById(R.id.search_edit);
        messageView = view.findViewById(R.id.search_message);
        RecyclerView list = view.findViewById(R.id.search_result);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new UserSearchAdapter();
        adapter.setOnItemClickListener(v -> {
            UserSearchInfo user = (UserSearchInfo) v.getTag();
            if (user != null && listener != null) {
                AttentionInfo info = new AttentionInfo();
                info.uid = user.mid;
                info.uname = user.name;
                info.face = user.face;
                listener.onItemSelected(info);
            }
        });
        list.setAdapter(adapter);
        presenter = new UserSearchPresenter(this);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    adapter.clearUsers();
                    messageView.setVisibility(View.GONE);
                } else {
                    presenter.onSearch(s.toString());
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onRelease();
    }

    /** A message instead of results; null when nobody was found. */
    @Override
    public void showMessage(@Nullable String message) {
        adapter.setUsers(null);
        messageView.setText(message == null ? getString(R.string.following_user_search_none) : message);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showResult(List<UserSearchInfo> items) {
        messageView.setVisibility(View.GONE);
        adapter.setUsers(items);
    }

    @Override
    public void onResultMessage(String message) {
        ToastHelper.showShort(getContext(), message);
    }

    @Override
    public void onResultCode(int code) {
        ToastHelper.showShort(getContext(), code);
    }
}
