/*
 * Shows one page of instant-messaging conversations in a RecyclerView, with the page picked by the
 * "page" argument. The presenter loads conversations when the fragment resumes and whenever a
 * ConversationUpdateEvent arrives, then hands the list back through showConversations, which
 * stores it, passes it to the adapter and switches the empty view. A long press opens a popup to
 * pin, unpin or delete a row, and a deletion removes the row locally at once. UserListEvent
 * updates patch fresh user data into the stored conversations. The fragment listens on the
 * EventBus from view creation until onDestroyView.
 */
package com.bilibili.bplus.im.communication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.player.AppResources9.ColorRes;
import app.player.AppResources9.Id;
import app.player.AppResources9.LayoutRes;
import app.player.AppResources9.StringRes;
import com.bilibili.lib.ui.BaseFragment;
import app.player.ConversationManager2;
import app.player.ErrorReporter2;
import app.player.ToastHelper;

import com.bilibili.bplus.im.business.event.ConversationUpdateEvent;
import com.bilibili.bplus.im.business.event.UserListEvent;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.communication.widget.OperationPopup;
import com.bilibili.bplus.im.communication.widget.SnappingLinearLayoutManager;
import com.bilibili.bplus.im.conversation.ConversationActivity;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.bplus.im.group.SelectGroupActivity;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

/**
 * Serves as both the adapter's click listener and the presenter's view, so rows and loaded data
 * both come back through this class.
 */
public class ConversationListFragment extends BaseFragment implements ConversationAdapter.ItemListener,
        ConversationContract.View {
    private ConversationAdapter adapter;
    /**
     * Holds the list last given by the presenter, and stays null until the first delivery;
     * updateEmptyView and onUserUpdate treat null as empty.
     */
    private List<Conversation> conversations;
    private ConversationPresenter2 presenter;
    // page 2 lists conversations with unfollowed users, page 3 lists "my group" conversations
    private int pageType = 0;
    /**
     * Holds the popup from the latest long press, so that scrolling can close it.
     */
    private OperationPopup popupMenu;
    private View emptyView;

    /**
     * Stores the page type under "page". onCreateView reads it back through getArguments(), so the
     * arguments must be set before the view is created.
     */
    public static ConversationListFragment newInstance(int page) {
        ConversationListFragment fragment = new ConversationListFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The page type has to be read before addHeaderView runs, because that method only adds a
        // header on page 3.
        pageType = getArguments().getInt("page");
        View rootView = inflater.inflate(LayoutRes.fragment_conversation_list, container, false);
        RecyclerView list = (RecyclerView) rootView.findViewById(Id.list);
        emptyView = rootView.findViewById(Id.view_empty);
        adapter = new ConversationAdapter(getActivity());
        list.setLayoutManager(new SnappingLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter.setItemListener(this);
        // The header is given to the adapter before the adapter is attached to the list.
        addHeaderView();
        list.setAdapter(adapter);
        list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
            }
        });
        // Events arrive only between here and onDestroyView. The presenter is created here, so
        // onResume, which runs after this, can call it.
        EventBus.getDefault().register(this);
        presenter = new ConversationPresenter2(getActivity(), this);

        return rootView;
    }

    private void addHeaderView() {
        if (pageType == 3) {
            View headerView = View.inflate(getActivity(), LayoutRes.layout_header_my_group, null);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SelectGroupActivity.class));
                }
            });
            adapter.setHeaderView(headerView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only for a logged-in account. The true flag is the one difference from the reload
        // in onConversationUpdate, which passes false.
        if (BiliAccount.getInstance(getActivity()).isLoggedIn()) {
            presenter.loadConversations(pageType, true);
        }
    }

    @Override
    public void onItemClick(Conversation conversation) {
        Intent intent = ConversationActivity.newIntent(getActivity(),
                conversation.getType(), conversation.getReceiveId());
        if (pageType == 2) {
            intent.putExtra("is_from_unfollow", true);
        }
        getActivity().startActivity(intent);
    }

    @Override
    public void onItemLongClick(final View view, final Conversation conversation, final int position) {
        // Operations are string resource ids, and onOperationSelected matches the selected int
        // against the same ids. For example, a pinned type 1 chat gives [im_untop_conversation,
        // im_delete_conversation], while a type 3 conversation gives only the pin entry.
        List<Integer> operations = new ArrayList<>();
        operations.add(conversation.getIsTop() ? StringRes.im_untop_conversation : StringRes.im_top_conversation);
        if (conversation.getType() == 2
                || conversation.getType() == 1) {
            operations.add(StringRes.im_delete_conversation);
        }

        popupMenu = new OperationPopup(getActivity());
        popupMenu.setOperations(operations);

        // On dismiss, the row background goes back to bg_top_conversation for a pinned
        // conversation and to the theme background otherwise.
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (conversation.isTop()) {
                    view.setBackgroundResource(ColorRes.bg_top_conversation);
                } else {
                    view.setBackgroundResource(ColorRes.theme_color_view_background);
                }
            }
        });
        popupMenu.setSelectListener(new OperationPopup.OnOperationSelectedListener() {
            @Override
            public void onOperationSelected(int operation) {
                if (operation == StringRes.im_delete_conversation) {
                    // The presenter is told first, and then the row is removed from the adapter
                    // without waiting for a reload. indexOf gives -1 when the item is already
                    // gone, so the removal is guarded.
                    presenter.deleteConversation(conversation);
                    int index = adapter.conversations.indexOf(conversation);
                    if (index >= 0) {
                        adapter.conversations.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                    // Once the adapter holds no rows, the empty view is re-evaluated.
                    if (adapter.conversations.size() == 0) {
                        updateEmptyView();
                    }
                    adapter.refreshList();
                } else if (operation == StringRes.im_top_conversation
                        || operation == StringRes.im_untop_conversation) {
                    // Pinning only goes through the presenter and does not change the local list
                    // here.
                    presenter.toggleTop(conversation);
                }

            }
        });
        popupMenu.showAtAnchor(getActivity(), view);
    }

    /**
     * Runs on the main thread because it refreshes the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUpdate(UserListEvent event) {
        if (conversations == null || conversations.size() == 0 || event == null || event.users == null) {
            return;
        }
        // Each updated user is checked against every stored conversation. A type 1 chat matches on
        // receiver id and gets a new friend; any other type matches on the sender of its last
        // message. For example, user 42 updates a private chat with receiver 42 and a group whose
        // last message came from 42.
        for (User newUser : event.users) {
            long uid = newUser.getId();
            for (int i = 0; i < conversations.size(); i++) {
                Conversation conversation = conversations.get(i);
                // type 1 is a private chat with the receiver
                if (conversation.getType() == 1) {
                    if (conversation.getReceiveId() == uid) {
                        conversation.setFriend(newUser);
                    }
                } else {
                    BaseTypedMessage lastMsg = conversation.getLastMsg();
                    if (lastMsg != null && lastMsg.getSenderUid() == uid) {
                        lastMsg.setSender(newUser);
                    }
                }
            }
        }
        // The adapter is refreshed once, after all users have been applied.
        adapter.refreshList();
    }

    @Override
    public void showConversations(List<Conversation> conversations) {
        // A null emptyView means the view was never created, so a late presenter callback is
        // ignored.
        if (emptyView == null) return;
        // A null list keeps the previous list, but the empty view is still updated.
        if (conversations != null) {
            this.conversations = conversations;
            adapter.setConversations(conversations);
        }
        updateEmptyView();
    }

    public void updateEmptyView() {
        if (conversations == null || conversations.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationUpdate(ConversationUpdateEvent event) {
        // Reloads without the true flag used in onResume. Page 2 then marks "unfollow" as read,
        // page 3 marks "my_group", and other pages mark nothing.
        presenter.loadConversations(pageType, false);
        if (pageType == 2) {
            ConversationManager2.getInstance().updateLastReadTimeById("unfollow");
        } else if (pageType == 3) {
            ConversationManager2.getInstance().updateLastReadTimeById("my_group");
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters first, so no more events reach the fragment once its view is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void showToastRes(int resId) {
        ToastHelper.showShort(getActivity(), resId);
    }

    @Override
    public void showToastText(String text) {
        ToastHelper.showShort(getActivity(), text);
    }

    public void clearAllConversations() {
        // Clears the unread count of each stored conversation by id, then reloads through the same
        // path as an update event.
        for (Conversation conversation : conversations) {
            ConversationManager2.getInstance().clearUnread(conversation.getId());
        }
        onConversationUpdate(new ConversationUpdateEvent());
    }

    public void syncConversations() {
        // hideConversations reports back through this Subscriber: each onNext reloads the list,
        // errors go to ErrorReporter2, and completion does nothing.
        ConversationManager2.getInstance().hideConversations(conversations, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter2.report(e);
            }

            @Override
            public void onNext(Object o) {
                // The emitted value is cast to Void and not otherwise used, so every emission
                // triggers a reload.
                onSynced((Void) o);
            }

            public void onSynced(Void aVoid) {
                onConversationUpdate(new ConversationUpdateEvent());
            }
        });
    }
}
