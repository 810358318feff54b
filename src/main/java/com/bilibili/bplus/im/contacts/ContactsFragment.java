/*
 * Shows a contact list loaded by a ContactListPresenterImpl and handles taps according to a mode
 * read from the fragment arguments. onCreateView builds the view, then onViewCreated wires the
 * RecyclerView and adapter and asks the presenter to load. The presenter answers through
 * onDataLoaded, showMessage and showErrorMessage. EventBus events about contacts or group info
 * trigger a reload. A tap either opens a conversation or, in share mode, hands the picked contact
 * back to the hosting ContactActivity.
 */
package com.bilibili.bplus.im.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.player.AppResources9.DrawableRes2;
import app.player.AppResources9.Id;
import app.player.AppResources9.LayoutRes2;
import app.player.AppResources9.StringRes2;
import com.bilibili.lib.ui.BaseFragment;
import app.player.InfoEyesLogger;
import app.player.ToastHelper;

import com.bilibili.bplus.im.business.event.GroupInfoUpdateEvent;
import com.bilibili.bplus.im.business.event.ImMarkerEvent;
import com.bilibili.bplus.im.contacts.model.ContactGroup;
import com.bilibili.bplus.im.share.ShareContactItemModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.danmaku.bili.widget.LoadingImageView;

/**
 * 联系人列表页面
 */
public class ContactsFragment extends BaseFragment implements ContactListAdapter.OnContactClickListener, ContactListContract.ContactListView {

    int mode;
    ContactListContract.ContactListPresenter presenter;

    /**
     * Values stored under the "mode" argument: DUMMY opens a conversation on tap, and SHARE_MODE
     * returns the contact as a share target.
     */
    static final int DUMMY = 1;
    static final int SHARE_MODE = 2;

    private RecyclerView recyclerView;
    ContactListAdapter adapter;
    LoadingImageView loadingView;

    List<Object> contacts;

    /**
     * This is the creation path shown that sets the "mode" argument. onCreateView reads
     * getArguments() without a null check, so an instance built any other way would fail there.
     */
    public static ContactsFragment newInstance(int mode) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(LayoutRes2.frag_contacts_list, container, false);
        // Falls back to DUMMY when the bundle has no "mode" entry.
        mode = getArguments().getInt("mode", DUMMY);

        // The loading view doubles as the empty-list placeholder and starts hidden until
        // onDataLoaded decides whether to show it.
        loadingView = LoadingImageView.create(root);
        loadingView.setVisibility(View.GONE);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The check avoids registering twice when the view is recreated for the same fragment
        // instance, since unregistering happens only once, in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        InfoEyesLogger.reportClick("im_contacts");
    }

    private void initViews(View view) {
        // The presenter calls back into this fragment as its view, so it has to exist before
        // loadContacts runs at the end of this method.
        presenter = new ContactListPresenterImpl(getActivity(), this);

        recyclerView = (RecyclerView) view.findViewById(Id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ContactListAdapter(getActivity(), contacts);
        // Folding a group header hands the group's timestamp and enabled flag to the presenter.
        adapter.setFoldListener(new ContactListAdapter.OnGroupFoldListener() {
            @Override
            public void onFold(ContactGroup contactGroup) {
                presenter.openConversation(contactGroup.timestamp, contactGroup.enabled);
            }
        });
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        presenter.loadContacts();
    }


    @Override
    public void onDataLoaded(List<Object> list) {
        // An empty result turns the loading view into an empty-state notice. The adapter still
        // receives the empty list, so stale rows are cleared.
        if (list.size() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setImageResource(DrawableRes2.ic_no_income);
            loadingView.setTipsText(StringRes2.im_nothing);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorMessage(int resId) {
        ToastHelper.show(getActivity(), resId, Toast.LENGTH_SHORT);
    }

    @Override
    public void showMessage(String message) {
        ToastHelper.show(getActivity(), message, Toast.LENGTH_SHORT);
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread, whereas
     * onGroupInfoUpdate is always delivered on the main thread.
     */
    @Subscribe
    public void onContactsListChange(ImMarkerEvent event) {
        presenter.loadContacts();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupInfoUpdate(GroupInfoUpdateEvent event) {
        presenter.loadContacts();
    }

    @Override
    public void onItemClick(int type, long targetId, String targetName, String targetPhoto, View avatarView) {
        // Any mode other than DUMMY or SHARE_MODE ignores the tap.
        if (mode == DUMMY) {
            presenter.openConversation(type, targetId);
        } else if (mode == SHARE_MODE) {
            // The share result is returned only when the host is ContactActivity; in any other
            // host the tap does nothing.
            if (getActivity() instanceof ContactActivity) {
                ShareContactItemModel model = new ShareContactItemModel();
                model.cover = targetPhoto;
                model.name = targetName;
                model.type = type;
                model.targetId = targetId;
                ((ContactActivity) getActivity()).returnShareResult(model);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
