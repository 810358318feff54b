/*
 * Runs the messaging home screen: a list of conversations fed by ConversationPresenter, with a
 * login prompt, an empty state, a header hint and one-time guide overlays. onCreateView builds the
 * adapter and registers the fragment with EventBus, the notification manager and the account
 * sign-in/sign-out topics, and onDestroyView removes all three registrations, so the two methods
 * must stay paired. onResume either shows the login prompt or sets the per-account preference
 * keys, requests user status and conversations, and loads the news banner. Presenter results
 * return through the ConversationView callbacks, and EventBus events patch rows in place, toggle
 * the offline hint and sync flag, or open the add-more menu.
 */
package com.bilibili.bplus.im.communication;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.player.AccountLoginHelper;
import com.bilibili.okretro.ApiCallback;
import app.player.AppEnvironment;
import app.player.AppResources9;
import com.bilibili.lib.ui.BaseFragment;
import app.player.ConversationManager2;
import app.player.CreateGroupStore;
import app.player.DensityUtils2;
import app.player.DensityUtils3;
import app.player.EmptyHolder;
import app.player.EventTracker2;
import app.player.FollowManager;
import app.player.GroupManager;
import app.player.IMCore;
import app.player.ImageUrls2;
import app.player.InfoEyesLogger;
import app.player.ImKeyValueStore;
import app.player.NetworkMonitor;
import app.player.NetworkStateEvent;
import app.player.ThemeManager;
import app.player.ToastHelper;
import app.player.UpAssistantManager;

import com.bilibili.base.PreferenceStore;
import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.business.event.FlagEvent;
import com.bilibili.bplus.im.business.event.ReopenEvent;
import com.bilibili.bplus.im.business.event.UserListEvent;
import com.bilibili.bplus.im.business.event.ConversationUpdateEvent;
import com.bilibili.bplus.im.business.model.BaseTypedMessage;
import com.bilibili.bplus.im.communication.widget.IMTopHint;
import com.bilibili.bplus.im.communication.widget.OperationPopup;
import com.bilibili.bplus.im.communication.widget.SnappingLinearLayoutManager;
import com.bilibili.bplus.im.conversation.ConversationActivity;
import com.bilibili.bplus.im.entity.AppNews;
import com.bilibili.bplus.im.entity.Conversation;
import com.bilibili.bplus.im.entity.GroupConfig;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.bplus.im.entity.UserStatus;
import com.bilibili.bplus.im.friend.SearchFriendActivity;
import com.bilibili.bplus.im.group.intersetgroup.CreateFriendGroupActivity;
import com.bilibili.bplus.im.notice.NoticesActivity;
import com.bilibili.bplus.im.router.RouteLauncher;
import com.bilibili.bplus.im.setting.ChatSettingActivity;
import com.bilibili.bplus.privateletter.notification.NotificationManager;
import com.bilibili.bplus.privateletter.notification.api.Notification;
import com.bilibili.bplus.privateletter.utils.UriRouter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

public class CommunicationFragment extends BaseFragment implements View.OnClickListener, ConversationAdapter.ItemListener, ConversationAdapter.SearchListener, TimelineWrapper.ConversationView, AccountListener {
    /**
     * Request codes for activities started for a result; onActivityResult changes state only for
     * REQUEST_CODE_ENTER_NOTICE, and the login result is not handled here.
     */
    private static final int REQUEST_CODE_LOGIN = 2001;
    private static final int REQUEST_CODE_CREATE_GROUP = 2002;
    private static final int REQUEST_CODE_ENTER_NOTICE = 2003;
    /**
     * Selectors passed to showGuideDialog from onUserStatusLoaded; USER_STATUS_ALL is chosen only
     * when the host guide and the user guide are both due at once.
     */
    private static final int USER_STATUS_VIP_HOST = 1;
    private static final int USER_STATUS_VIP_USER = 2;
    private static final int USER_STATUS_ALL = 3;

    View imMainView;
    AlertDialog kickOutDialog;
    SnappingLinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected View emptyView;
    protected ConversationAdapter adapter;
    private LoadingImageView loadingView;
    private View loginView;
    private TextView emptyText;
    /**
     * Preference keys prefixed with the current account uid and set by initUserKeys; they stay
     * null until onResume runs for a logged-in account, so the guide checks in onUserStatusLoaded
     * depend on initUserKeys having run first.
     */
    private String vipHostGuideKey, vipUserGuideKey;
    private String createGroupGuideKey;
    private String firstCheckKey;
    private OperationPopup conversationMenu;
    private ConversationPresenter presenter;
    private PreferenceStore guidePrefs;
    /**
     * Last non-null list passed to showConversations; onUserUpdate walks it and passes each
     * matching index to the adapter as the row to refresh.
     */
    private List<Conversation> conversations;
    /**
     * True when the loaded user status reports neither a fans group nor a joined group; it is
     * recomputed on every status load, before the first-check early return.
     */
    private boolean hasNoConversationsHint;
    /**
     * 是否正在显示引导弹出框
     */
    private boolean isGuideShowing;
    /**
     * Set when the notices screen is launched for a result and cleared when that request code
     * comes back in onActivityResult.
     */
    private boolean isEnteringNotices = false;
    private int lastPosition = -1;
    private int lastStatus = -1;

    /**
     * Pushes each incoming notification to the adapter, ignoring null notifications and calls that
     * arrive after the fragment is detached; it is registered in onCreateView and removed in
     * onDestroyView.
     */
    NotificationManager.NotificationListener notificationListener = new NotificationManager.NotificationListener() {
        @Override
        public void onNotification(Notification notification) {
            if (notification != null && adapter != null && !isDetached()) {
                adapter.setNotification(notification);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guide flags live in their own preference store so they persist across launches; all keys
        // except "guide_up_assistant" are prefixed per account by initUserKeys.
        guidePrefs = new PreferenceStore(getActivity(), "im_communicate_guide");
        // The presenter reports its results back through this fragment's ConversationView methods.
        presenter = new ConversationPresenter(getActivity(), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FollowManager.getInstance().refreshSpecialFollowIfLoggedIn();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(AppResources9.LayoutRes2.fragment_home_communication, container, false);
        loadingView = (LoadingImageView) view.findViewById(AppResources9.Id.loading_view);
        loginView = view.findViewById(AppResources9.Id.view_login);
        recyclerView = (RecyclerView) view.findViewById(AppResources9.Id.rv_messages);
        emptyView = view.findViewById(AppResources9.Id.view_empty);
        imMainView = view.findViewById(AppResources9.Id.im_main);

        emptyText = (TextView) view.findViewById(AppResources9.Id.tv_empty);
        adapter = new ConversationAdapter(getActivity());
        layoutManager = new SnappingLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setItemListener(this);
        adapter.setSearchListener(this);
        recyclerView.setAdapter(adapter);
        // Any scroll closes an open long-press menu, so the popup does not stay behind once its
        // anchor row has moved.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (conversationMenu != null && conversationMenu.isShowing()) {
                    conversationMenu.dismiss();
                }
            }
        });
        setupTopHint();
        // The notification listener, EventBus and account subscriptions added here are removed in
        // onDestroyView; EventBus throws if the same subscriber registers twice, so these calls
        // need that matching teardown.
        NotificationManager.getInstance(getContext()).addListener(notificationListener);
        // Starts with the offline hint shown when there is no online network; onNetChange keeps it
        // in step afterwards.
        adapter.setShowTopHint(!NetworkMonitor.getInstance().isOnlineNetwork());
        EventBus.getDefault().register(this);
        BiliAccount.getInstance(getApplicationContext()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
        return view;
    }

    /**
     * Wires the adapter's header: the start button restarts IMCore and reloads status, and closing
     * the news banner stores the closed news id so loadAppNews hides that news later.
     */
    private void setupTopHint() {
        adapter.setTopHintListener(new IMTopHint.TopHintListener() {
            @Override
            public void onStartImClick() {
                // IMCore is paused and then resumed, in that order, before status is reloaded
                // without cache and the latest up-assistant message is fetched.
                IMCore.getInstance().pause();
                IMCore.getInstance().resume();
                InfoEyesLogger.reportShow("im_status_open");
                refreshStatus(false);
                UpAssistantManager.getInstance().fetchLastMessage();
            }

            @Override
            public void onCloseClick() {
                // 18 存放已关闭的公告 id
                final AppNews closedNews = adapter.appNews;
                // The id write runs through IMCore.execute, and the adapter field is copied into a
                // local first because setAppNews(null) below clears it; for example, closing news
                // with id "7" makes the next loadAppNews that receives id "7" clear the banner
                // instead of showing it.
                if (closedNews != null)
                    IMCore.getInstance().execute(() -> ImKeyValueStore.putValue(18L, closedNews.getId()));
                adapter.setAppNews((AppNews) null);
            }
        });
        // The syncing indicator starts from whether IMCore is initialized; onReceiveSyncStatus
        // updates it later from FlagEvent.
        adapter.setSyncing(IMCore.getInstance().initialized);
        adapter.setHasHeader(true);
    }

    /**
     * Shows the search bar only when IMCore reports guest, otherwise hides it and logs the off
     * state, then reloads page 1 of conversations. withCache is true only from onResume; the
     * top-hint, reopen and kick-out paths pass false. The empty view is checked at once against
     * the current adapter count and checked again when showConversations delivers the new list.
     */
    private void refreshStatus(boolean withCache) {
        if (IMCore.getInstance().isGuest()) {
            adapter.setShowSearchBar(true);
        } else {
            adapter.setShowSearchBar(false);
            InfoEyesLogger.reportClick("im_status_off");
        }
        presenter.loadConversations(1, withCache);
        updateEmptyView();
    }


    @Override
    public void onDestroyView() {
        // Undoes the three registrations from onCreateView before the view is torn down, so events
        // and account callbacks stop reaching this fragment's views.
        EventBus.getDefault().unregister(this);
        NotificationManager.getInstance(getContext()).removeListener(notificationListener);
        BiliAccount.getInstance(getContext()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips all work when the fragment is not visible to the user, is hidden, or has no view
        // yet, since loadingView is only assigned in onCreateView.
        if (!getUserVisibleHint() || isHidden() || loadingView == null)
            return;
        if (BiliAccount.getInstance(getActivity()).isLoggedIn()) {
            // Logged-in path: drops the login tap handler and hides the prompt, sets the
            // per-account keys, refreshes notifications, may show the up-assistant guide, reloads
            // conversations from cache and fetches the news banner.
            loadingView.setOnClickListener(null);
            loginView.setVisibility(View.GONE);
            // Must run before the status answer arrives, because onUserStatusLoaded reads the keys
            // set here; initUserKeys assigns them before it starts the status request.
            initUserKeys();
            recyclerView.setVisibility(View.VISIBLE);
            NotificationManager.getInstance(getContext()).refresh();
            showUpAssistantGuide();
            refreshStatus(true);
            loadAppNews();
            // The latest up-assistant message is fetched only when IMCore does not report guest.
            if (!IMCore.getInstance().isGuest()) {
                UpAssistantManager.getInstance().fetchLastMessage();
            }
        } else {
            InfoEyesLogger.reportClick("im_unlogged");
            showLoginPrompt();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
        // Any click that reaches this listener sends a logged-out user to login with
        // REQUEST_CODE_LOGIN.
        if (!AccountLoginHelper.isLoggedIn(getApplicationContext()))
            AccountLoginHelper.startLoginFromFragment(this, REQUEST_CODE_LOGIN);
    }

    /**
     * Counts all groups through an Rx subscriber: a count below one shows a toast, and one or more
     * opens StopGroupQuestionActivity. For example, a count of 0 gives the toast and 3 opens the
     * screen. A null count, errors and completion do nothing.
     */
    private void checkStopGroup() {
        GroupManager.getInstance().countAllGroups(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                handleCount((Long) o);
            }

            public void handleCount(Long count) {
                if (count == null) {
                    return;
                }
                if (count < 1) {
                    ToastHelper.show(getActivity(), AppResources9.StringRes.want_stop_check_mine_group_count, Toast.LENGTH_SHORT);
                } else {
                    StopGroupQuestionActivity.start(getActivity());
                }
            }
        });
    }

    /**
     * Gated on login, where a logged-out user is sent to login, and on checkSleepMode returning
     * false. It then logs the entrance, sets isEnteringNotices and starts notices for a result.
     * isFromNew only chooses which click event is reported; onItemClick passes the conversation
     * manager's syncing flag.
     */
    protected void openNotices(boolean isFromNew) {
        if (!AccountLoginHelper.isLoggedIn(getApplicationContext())) {
            AccountLoginHelper.startLoginFromFragment(this, REQUEST_CODE_LOGIN);
            return;
        }
        if (checkSleepMode())
            return;
        EventTracker2.track("notice_entrance");
        InfoEyesLogger.reportShow("im_chat_assistant_click");
        isEnteringNotices = true;
        startActivityForResult(NoticesActivity.createIntent(getActivity()), REQUEST_CODE_ENTER_NOTICE);
        if (isFromNew)
            InfoEyesLogger.reportClick("im_endan_new");
        else
            InfoEyesLogger.reportClick("im_endan_notice");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The notices request clears isEnteringNotices whatever the result code is, so backing out
        // of the notices screen also resets it.
        if (requestCode == REQUEST_CODE_ENTER_NOTICE) {
            isEnteringNotices = false;
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CREATE_GROUP:
                default:
                    break;
            }
        }
    }

    @Override
    public void showCreateFriendGroup(GroupConfig config) {
        startActivityForResult(CreateFriendGroupActivity.createIntentFromConfig(getContext(), config), REQUEST_CODE_CREATE_GROUP);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationUpdate(ConversationUpdateEvent event) {
        // UPDATE_ALL reloads page 1 without cache; any other payload is handed to the adapter to
        // update rows in place.
        if (event.payload == ConversationUpdateEvent.ConversationUpdatePayLoad.UPDATE_ALL) {
            presenter.loadConversations(1, false);
        } else {
            adapter.onConversationUpdate(event.payload);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenFromSleep(ReopenEvent event) {
        // A ReopenEvent reloads status and conversations without cache.
        refreshStatus(false);
    }

    /**
     * Applies updated user profiles to the loaded conversations. Type 1 conversations match on
     * receiver id and take the user as friend, while every other type matches on the last
     * message's sender uid. Each match notifies the adapter at that index with UPDATE_USER, so one
     * user can update several rows. Example: user 5 against [type 1 receiver 5, type 2 last sender
     * 5, type 1 receiver 7] refreshes rows 0 and 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserUpdate(UserListEvent event) {
        // Nothing can match before the first list arrives or when the event carries no users.
        if (conversations == null || conversations.size() == 0 || event == null || event.users == null)
            return;
        for (User user : event.users) {
            long uid = user.getId();
            for (int i = 0; i < conversations.size(); i++) {
                Conversation c = conversations.get(i);
                if (c.getType() == 1) {
                    if (c.getReceiveId() == uid) {
                        c.setFriend(user);
                        adapter.onConversationItemUpdate(i, ConversationUpdateEvent.ConversationUpdatePayLoad.UPDATE_USER);
                    }
                } else {
                    BaseTypedMessage message = c.getLastMsg();
                    if (message != null && message.getSenderUid() == uid) {
                        message.setSender(user);
                        adapter.onConversationItemUpdate(i, ConversationUpdateEvent.ConversationUpdatePayLoad.UPDATE_USER);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetChange(NetworkStateEvent event) {
        if (event == null)
            return;
        if (event.connected) {
            adapter.setShowTopHint(false);
        } else {
            adapter.setShowTopHint(true);
        }
    }

    //显示引导弹框
    @Override
    public void onUserStatusLoaded(UserStatus userStatus) {
        if (activityDie() || isHidden() || userStatus == null)
            return;
        hasNoConversationsHint = userStatus.mIsHasFansGroup == 0 && userStatus.mIsHasJoinGroup == 0;
        boolean showCreateFansGroupHint = userStatus.mIsHasFansGroup == 1;
        // The first-check key is per account, so each account gets this one guide pass.
        boolean isFirstCheck = guidePrefs.getBoolean3(firstCheckKey, false);
        if (isFirstCheck)
            return;
        boolean showVipHostGuide = userStatus.mIsHasFansGroup == 1 && !guidePrefs.getBoolean3(vipHostGuideKey, false);
        boolean showVipUserGuide = userStatus.mIsHasJoinGroup == 1 && !guidePrefs.getBoolean3(vipUserGuideKey, false);

        if (showVipHostGuide && showVipUserGuide) {
            showGuideDialog(USER_STATUS_ALL);
        } else {
            if (showVipUserGuide) {
                showGuideDialog(USER_STATUS_VIP_USER);
            }
            if (showVipHostGuide) {
                showGuideDialog(USER_STATUS_VIP_HOST);
            }
        }
        guidePrefs.putBoolean3(firstCheckKey, true);
    }

    @Override
    public void showConversations(List<Conversation> conversations) {
        if (conversations != null) {
            this.conversations = conversations;
            adapter.setConversations(conversations);
        }
        updateEmptyView();
    }

    /**
     * Returns at once when the activity is gone or the fragment is hidden.
     */
    private void showGuideDialog(int status) {
        if (activityDie() || isHidden())
            return;
        switch (status) {

        }
    }

    @Override
    public void showToast(int message) {
        ToastHelper.showShort(getActivity(), message);
    }

    @Override
    public void showToast(String message) {
        ToastHelper.showShort(getActivity(), message);
    }

    @Override
    public void onItemClick(Conversation conversation) {
        if (conversation.getType() == 101) {
            openNotices(ConversationManager2.getInstance().getSyncing());
        } else if (conversation.getType() == 102) {
            InfoEyesLogger.reportShow("im_unfollow_entrance_click");
            startActivity(new Intent(getActivity(), UnfollowConversationActivity.class));
        } else if (conversation.getType() == 103) {
            InfoEyesLogger.reportShow("im_myendan_click");
            startActivity(new Intent(getActivity(), MyGroupConversationActivity.class));
        } else if (conversation.getType() == 104) {
            UpAssistantManager.getInstance().markAllRead(true);
            UriRouter.openUri(getActivity(), Uri.parse("https://message.app.example/h5/app/up-helper"));
        } else {
            Intent intent = ConversationActivity.newIntent(getActivity(), conversation.getType(), conversation.getReceiveId());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View itemView, final Conversation conversation, final int position) {
        if (conversation.getType() == 103) return;
        List<Integer> ops = new ArrayList<>();
        // The label follows the current state: a pinned conversation offers unpin and an unpinned
        // one offers pin.
        ops.add(conversation.getIsTop() ? AppResources9.StringRes.im_untop_conversation : AppResources9.StringRes.im_top_conversation);
        if (conversation.getType() != 102) {
            ops.add(AppResources9.StringRes.im_delete_conversation);
        }
        conversationMenu = new OperationPopup(getActivity());
        conversationMenu.setOperations(ops);
        conversationMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (conversation.isTop()) {
                    itemView.setBackgroundResource(AppResources9.ColorRes.bg_top_conversation);
                } else {
                    itemView.setBackgroundResource(AppResources9.ColorRes.theme_color_view_background);
                }
            }
        });
        conversationMenu.setSelectListener(new OperationPopup.OnOperationSelectedListener() {
            @Override
            public void onOperationSelected(int operation) {
                // The row is removed from the adapter list at the conversation's current position.
                // The empty view is re-evaluated only when the list becomes empty.
                if (operation == AppResources9.StringRes.im_delete_conversation) {
                    // The presenter hides the conversation through the conversation manager, and
                    // the local list is changed right away. The lookup is by object rather than by
                    // the long-press position, so an index of -1 means the row is already gone and
                    // nothing is removed.
                    presenter.hideConversation(conversation);
                    int index = adapter.conversations.indexOf(conversation);
                    if (index >= 0) {
                        adapter.conversations.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                    if (adapter.conversations.size() == 0)
                        updateEmptyView();
                    adapter.refreshList();
                } else if (operation == AppResources9.StringRes.im_top_conversation ||
                        operation == AppResources9.StringRes.im_untop_conversation) {
                    // Pinning and unpinning both go through the same toggle, so the chosen label
                    // only decides that this branch runs.
                    presenter.toggleTop(conversation);
                }
            }
        });
        conversationMenu.showAtAnchor(getActivity(), itemView);
    }

    //每个账号都有自己的标记值（uid_*）
    public void initUserKeys() {
        // Example: uid 42 gives keys such as "42_IsFristCheckUserStatus", so each account reads
        // its own guide flags. The status request at the end answers through onUserStatusLoaded,
        // which reads these keys.
        long uid = BiliAccount.getInstance(getActivity()).getMid();
        firstCheckKey = String.valueOf(uid) + "_IsFristCheckUserStatus";
        vipHostGuideKey = String.valueOf(uid) + "_IsHaveShownVipHostGuide";
        vipUserGuideKey = String.valueOf(uid) + "_IsHaveShownVipUserGuide";
        createGroupGuideKey = String.valueOf(uid) + "_IsHaveCloseCreateGroupGuide";
        presenter.loadUserStatus(uid);
    }

    /**
     * Hides the list and the empty view, shows the login view, and makes the loading image start
     * login on tap. The image comes from a night-mode pair for the live channel and from
     * ImageUrls2.badge4 otherwise.
     */
    private void showLoginPrompt() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loginView.setVisibility(View.VISIBLE);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountLoginHelper.isLoggedIn(getApplicationContext()))
                    AccountLoginHelper.startLoginFromFragment(CommunicationFragment.this, REQUEST_CODE_LOGIN);
            }
        });
        String imgUrl;
        if (AppEnvironment.isLiveChannel()) {
            imgUrl = ThemeManager.isNightMode() ? "http://img.app.example/bfs/live/8af84ffc78c7113e086bf98519c71b5ae54edc4d.png" : "http://img.app.example/bfs/live/2c4fde199b6864927da708147fc18de122259c95.png";
        } else {
            imgUrl = ImageUrls2.badge4;
        }
        loadingView.showSizedImageUrl(imgUrl, AppResources9.StringRes.im_commnucatiion_no_login_tip, DensityUtils3.getColor(getActivity(), AppResources9.ColorRes.gray), 320, 92);
    }

    @Override
    public void onSearchClick() {
        // Blocked when checkSleepMode returns true. The popup is drawn at the left edge of the
        // decor view, pushed down by the status bar height, and a submitted keyword opens friend
        // search.
        if (checkSleepMode()) return;
        SearchPopupWindow searchPopup = new SearchPopupWindow(getActivity(), true);
        searchPopup.setClippingEnabled(false);
        searchPopup.setOnSearchListener(new SearchPopupWindow.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                startActivity(SearchFriendActivity.createIntent(getActivity(), keyword, false));
            }
        });
        searchPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, DensityUtils2.getStatusBarHeight(getActivity()));
        EventTracker2.track("more_search_button_click");
    }

    public void onCreateGroupClick() {
        EventTracker2.track("more_create_button_show");
        // A non-null config returns through showCreateFriendGroup; the presenter sends two
        // specific API error codes to showBindPhoneDialog and showToast.
        presenter.loadGroupConfig(0);
    }

    /**
     * Closes a showing kick-out dialog and reloads status without cache; with no threadMode,
     * EventBus calls it on the posting thread.
     */
    @Subscribe
    public void OnKickOut(EmptyHolder state) {
        if (kickOutDialog != null && kickOutDialog.isShowing()) {
            kickOutDialog.dismiss();
        }
        refreshStatus(false);
    }

    /**
     * Returns true and shows the sleep toast when IMCore does not report guest, and callers abort
     * their action on true; otherwise it returns false with no toast.
     */
    boolean checkSleepMode() {
        boolean isSleep = false;
        if (!IMCore.getInstance().isGuest()) {
            showToast(AppResources9.StringRes.im_sleep_hint_toast);
            isSleep = true;
        }
        return isSleep;
    }

    @Override
    public void onChange(Topic topic) {
    }


    /**
     * The presenter calls this for the group-config error code it maps to this dialog. It is
     * skipped when there is no context or the activity is gone, and the confirm button opens the
     * passport route with the captured context.
     */
    @Override
    public void showBindPhoneDialog() {
        final Context context = getContext();
        if (context == null || activityDie()) return;
        String msg = getString(AppResources9.StringRes.dialog_bind_phone_msg);
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton(AppResources9.StringRes.cancel, null)
                .setPositiveButton(AppResources9.StringRes.bind_phone, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RouteLauncher.openPassport(context, false);
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * The empty view shows whenever the adapter holds no conversations. Its text is set only when
     * the search bar is shown, which is the guest state from refreshStatus; otherwise the view
     * shows blank.
     */
    private void updateEmptyView() {
        if (adapter.getConversationCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (adapter.isSearchBarShown()) {
                emptyText.setText(AppResources9.StringRes.im_chat_list_empty);
            } else {
                emptyText.setText("");
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickAddMore(BooleanPair booleanPair) {
        if (getActivity() == null || activityDie()) return;
        View anchor = getActivity().getWindow().getDecorView().findViewById(AppResources9.Id.menu_add);
        // With no anchor view in the window, there is nothing to attach the menu to.
        if (anchor == null) return;
        if (!AccountLoginHelper.isLoggedIn(getApplicationContext())) {
            AccountLoginHelper.startLoginFromFragment(this, REQUEST_CODE_LOGIN);
            return;
        }
        if (checkSleepMode())
            return;
        final ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), AppResources9.StyleRes.NoAnimPopupMenuStyle);
        final PopupMenu popupMenu = new PopupMenu(wrapper, anchor);
        popupMenu.getMenuInflater().inflate(AppResources9.MenuRes.communication_newadd_menu, popupMenu.getMenu());
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(wrapper, (MenuBuilder) popupMenu.getMenu(), anchor);
        menuPopupHelper.setForceShowIcon(true); //重写显示图标的方法,否则menu的图标不显示
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == AppResources9.Id.create_group) {
                    InfoEyesLogger.reportShow("im_more_create_click");
                    onCreateGroupClick();
                } else if (id == AppResources9.Id.join_helper) {
                    InfoEyesLogger.reportShow("im_more_tips_click");
                    UriRouter.openUri(getActivity(), Uri.parse("https://link.app.example/h5/im/im-pink"));
                } else if (id == AppResources9.Id.stop_group) {
                    InfoEyesLogger.reportShow("im_more_turnoff_click");
                    checkStopGroup();
                } else if (id == AppResources9.Id.message_setting) {
                    CommunicationFragment.this.startActivity(ChatSettingActivity.newIntent(CommunicationFragment.this.getActivity()));
                    InfoEyesLogger.reportShow("im_more_setting_click");
                } else if (id == AppResources9.Id.group_message_helper) {
                    // Opening the group helper resets its icon to the plain form and clears the
                    // group-notice flag.
                    MenuItem menuItem = popupMenu.getMenu().findItem(AppResources9.Id.group_message_helper);
                    menuItem.setIcon(AppResources9.DrawableRes2.ic_group_message_helper);
                    CreateGroupStore.setGroupNoticeClicked(getActivity(), false);
                    startActivity(NoticesActivity.createIntent(getActivity()));

                    InfoEyesLogger.reportShow("im_more_assistant_click");
                } else if (id == AppResources9.Id.upper_helpr) {
                    if (getActivity() != null) {
                        // Opening the up helper clears its notice flag, so the next menu shows the
                        // plain icon.
                        CreateGroupStore.setUpperHelperClicked(getApplicationContext(), false);
                        UriRouter.openUri(getActivity(), Uri.parse("https://message.app.example/h5/app/up-helper"));
                    }

                }
                return false;
            }
        });

        //图标状态
        if (CreateGroupStore.isGroupNoticeClicked(getApplicationContext())) {
            MenuItem menuItem = popupMenu.getMenu().findItem(AppResources9.Id.group_message_helper);
            menuItem.setIcon(AppResources9.DrawableRes2.ic_group_message_helper_notice);
        } else {
            MenuItem menuItem = popupMenu.getMenu().findItem(AppResources9.Id.group_message_helper);
            menuItem.setIcon(AppResources9.DrawableRes2.ic_group_message_helper);
        }

        if (booleanPair.first) {
            popupMenu.getMenu().findItem(AppResources9.Id.create_group).setVisible(true);
            popupMenu.getMenu().findItem(AppResources9.Id.stop_group).setVisible(true);
        } else {
            popupMenu.getMenu().findItem(AppResources9.Id.create_group).setVisible(false);
            popupMenu.getMenu().findItem(AppResources9.Id.stop_group).setVisible(false);
        }

        // When second is false, the up-helper item keeps the visibility set in the menu resource;
        // its notice icon applies only when the item is shown here.
        if (booleanPair.second) {
            popupMenu.getMenu().findItem(AppResources9.Id.upper_helpr).setVisible(true);
            if (CreateGroupStore.isUpperHelperClicked(getApplicationContext())) {
                popupMenu.getMenu().findItem(AppResources9.Id.upper_helpr).setIcon(AppResources9.DrawableRes2.ic_upper_helper_notice);
            }
        }
        menuPopupHelper.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveSyncStatus(FlagEvent flag) {
        if (adapter != null) {
            // Forwards the flag to the adapter's syncing indicator, which setupTopHint first set
            // from IMCore.initialized.
            adapter.setSyncing(flag.enabled);
        }
    }

    /**
     * 显示引导弹窗
     */
    private void showUpAssistantGuide() {
        // Shown at most once per install: it is skipped while already showing, once
        // "guide_up_assistant" is stored, or when the activity or its window is not usable. The
        // overlay is added straight onto the decor view, and the ensure button removes it, clears
        // isGuideShowing and stores the flag.
        if (isGuideShowing || guidePrefs.getBoolean3("guide_up_assistant", false)
                || getActivity() == null || getActivity().isFinishing() || getActivity().getWindow() == null
                || getActivity().getWindow().getDecorView() == null) {
            return;
        }
        View decorView = getActivity().getWindow().getDecorView();
        final View guideView = LayoutInflater.from(decorView.getContext()).
                inflate(AppResources9.LayoutRes2.window_im_up_assistant_guide, (ViewGroup) decorView, false);
        ((ViewGroup) decorView).addView(guideView);
        // Setting a click listener, even null, makes the view clickable, so taps on the overlay do
        // not reach the views underneath.
        guideView.setOnClickListener(null);
        isGuideShowing = true;
        guideView.findViewById(AppResources9.Id.btn_ensure).setOnClickListener(v -> {
            isGuideShowing = false;
            ((ViewGroup) decorView).removeView(guideView);
            guidePrefs.putBoolean3("guide_up_assistant", true);
        });
    }

    /**
     * Fetches the current news. News whose id equals the stored closed id (key 18, default "0")
     * clears the banner, other news is shown, and a null result clears it. Errors leave the banner
     * unchanged. Example: stored "7" with incoming id "7" clears it, and incoming "8" shows it.
     */
    private void loadAppNews() {
        ImApi.getAppNews2(new ApiCallback<AppNews>() {
            @Override
            public void onSuccess(@Nullable AppNews data) {
                handleAppNews(data);
            }

            @Override
            public void onError(Throwable t) {
            }

            public void handleAppNews(@Nullable AppNews data) {
                if (data != null) {
                    if (!ImKeyValueStore.getValueOrDefault(18L, "0").equals(data.id)) {
                        adapter.setAppNews(data);
                    } else {
                        adapter.setAppNews((AppNews) null);
                    }
                } else {
                    adapter.setAppNews((AppNews) null);
                }
            }
        });
    }
}
