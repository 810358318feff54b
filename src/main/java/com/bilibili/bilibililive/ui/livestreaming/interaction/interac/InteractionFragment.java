/*
 * Hosts a room's interaction list. onCreate builds the fragment-scoped view model from the
 * arguments and subscribes to PK crit events. onViewCreated binds views, sets up the RecyclerView,
 * observes view-model data and creates a DanmakuController, wiring it to whatever
 * setDanmakuListener stored, so that setter must run before the view is created. The controller
 * feeds batches into appendMessages, which keeps the fragment's own list, trims it to 100 when at
 * the bottom or forced, and hands it to the adapter. Visibility from setUserVisibleHint pauses and
 * resumes the controller's flushing, and history is loaded when the list is empty.
 */
package com.bilibili.bilibililive.ui.livestreaming.interaction.interac;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.BaseLiveText;
import app.player.DanmakuRoomManager;
import app.player.DensityUtils3;
import app.player.GiftAnimationPlayer;
import app.player.InteractionViewModelFactory;
import app.player.ResourceIds3;
import app.player.TabPagerAdapter;
import app.player.TextMessage;

import com.bilibili.base.BiliContext;
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.model.LivePkBattleCrit;
import com.bilibili.bilibililive.ui.livestreaming.user.card.LiveStreamingUserCardController;
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LivePKBattleViewModel;
import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import com.bilibili.norraria.live.interaction.GuardUtilsKt;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;

/**
 * 直播间互动区域
 */

public class InteractionFragment extends BaseFragment implements TabPagerAdapter.FragmentFactory {


    private RecyclerView messageList;
    private LoadingImageView loadingView;
    private InteractionAdapter adapter;
    private DanmakuController danmakuController;
    private LiveInteractionViewModel viewModel;
    private LivePKBattleViewModel pkViewModel;
    /**
     * True for both dragging and settling; while set, appendMessages does not jump to the bottom.
     */
    private boolean userScrolling;//用户是否在滑动消息列表
    private LinearLayoutManager layoutManager;
    private LiveStreamingUserCardController userCardDialog;
    /**
     * Bundle keys written by newInstance and read back in initViewModels.
     */
    private static final String ROOM_ID = "roominfo:page:roomid";
    private static final String ROOM_MASTER = "roominfo:page:uid";
    private static final String ROOM_LIVETYPE = "roominfo:page:live:type";

    /**
     * Read once in setupDanmaku, so a value set after the view exists is not attached.
     */
    private DanmakuRoomManager danmakuView;
    /**
     * Handed to the controller as its gift sink.
     */
    private GiftAnimationPlayer danmakuConfig;

    /**
     * Values the view model posts to loadingState, handled in onLoadingState.
     */
    public static final int LOADING_START = 1;
    public static final int LOADING_FINISHED = 2;
    /**
     * Outlives view recreation within the same instance, and onActivityCreated restores the
     * adapter from it.
     */
    private List<BaseLiveText> messages= new ArrayList<>();//消息列表

    /**
     * Once a positive count has been measured it is kept and never recomputed.
     */
    private boolean countCached=false;
    private int cachedVisibleCount;


    public static InteractionFragment newInstance(long roomId, long masterId, int liveType) {

        InteractionFragment fragment = new InteractionFragment();

        Bundle args = new Bundle();
        args.putLong(ROOM_ID, roomId);
        args.putLong(ROOM_MASTER, masterId);
        args.putInt(ROOM_LIVETYPE, liveType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity nothing is set up, and viewModel stays null.
        if (getActivity() != null) {
            initViewModels();
            GuardUtilsKt.getConfig().init(getActivity());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.layout.fragment_live_interaction, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        bindViews(view);
        setupRecyclerView();
        observeData();
        setupDanmaku();
    }



    private void initViewModels() {
        // Scoped to this fragment and built through the factory with a new HistoryRepository.
        viewModel = ViewModelProviders.of(this, InteractionViewModelFactory.createInteractionViewModelFactory(new HistoryRepository())).
                get(LiveInteractionViewModel.class);
        // A page created while hidden starts as invisible, so the controller keeps messages queued
        // until it is shown.
        if (!getUserVisibleHint()) {
            viewModel.getVisible().setValue(false);
        }
        if (getActivity() != null) {
            // Activity-scoped, so crit events come from the model shared with the activity's other
            // users.
            pkViewModel = ViewModelProviders.of(getActivity()).get(LivePKBattleViewModel.class);
        }
        Bundle data = getArguments();
        if (data != null) {
            viewModel.uid = data.getLong(ROOM_MASTER);
            viewModel.roomId = data.getLong(ROOM_ID);
            viewModel.liveType = data.getInt(ROOM_LIVETYPE);
        }

        // Observed with the fragment as owner, so this observer stays registered as long as the
        // fragment, not the fragment view.
        observePkBattle();
    }

    private void bindViews(View root) {
        messageList = (RecyclerView) root.findViewById(ResourceIds3.id.recycler);
        loadingView = (LoadingImageView) root.findViewById(ResourceIds3.id.loading_view);
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(messageList.getContext());
        // Child views are recycled when the RecyclerView is detached from the window.
        layoutManager.setRecycleChildrenOnDetach(true);
        messageList.setLayoutManager(layoutManager);
        // 4 dp spacing between rows, converted to pixels.
        int spacing = (int) DensityUtils3.dpToPx(getActivity(), 4);
        messageList.addItemDecoration(new GridSpacingItemDecoration(spacing));
        adapter = new InteractionAdapter(viewModel);
        messageList.setAdapter(adapter);
        //用户是否在滑动消息列表
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                userScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });

    }

    /**
     * A new controller is made for each view, which is why setDanmakuListener must be called
     * before onViewCreated.
     */
    private void setupDanmaku() {
        danmakuController = new DanmakuController(viewModel, this);
        if (danmakuView != null)
            danmakuView.setMessageListener(danmakuController);
        if (danmakuConfig != null)
            danmakuController.setSink(danmakuConfig);
    }

    private void observeData() {
        if (viewModel!=null) {
            // The fragment is the owner here, not the view, so old observers are removed first;
            // otherwise each recreated view would add another one.
            viewModel.getLoadingState().removeObservers(this);
            viewModel.selectedMessage.removeObservers(this);
            viewModel.getVisible().removeObservers(this);
            viewModel.getLoadingState().observe(this, loadingState -> onLoadingState(loadingState));
            viewModel.selectedMessage.observe(this, message ->  showUserCard(message)
            );
            // LiveData dispatches only after the fragment has started, by which time setupDanmaku
            // below has created danmakuController.
            viewModel.getVisible().observe(this, visible -> {
                if (visible != null && visible) {
                    danmakuController.scheduleRefresh(true);//更新缓存弹幕
                }
            });
        }
    }

    private void observePkBattle() {
        if (pkViewModel != null && getActivity() != null) {
            pkViewModel.getCrit().observe(this, critMsg -> onPkCrit(critMsg));
        }
    }

    private void onPkCrit(LivePkBattleCrit critMsg) {
        // Null events and crits triggered by this side are not shown.
        if (critMsg == null || critMsg.isSelf()) {
            return;
        }
        // Format arguments in order: sender name, votes name, crit count.
        String msg = String.format(getResources().
                        getString(ResourceIds3.string.widget_live_pk_battle_crit_danmu_msg),
                critMsg.getSendUserName(), critMsg.getPkVotesName(), critMsg.getCritNum());
        TextMessage textMessage = new TextMessage(msg);//添加弹幕列表
        // Goes through the controller queue, so it is batched and paused like live messages.
        danmakuController.enqueue(textMessage, false);
    }

    /**
     * History is appended only while the fragment list is still empty. The notice is put at the
     * head of the history list, so it shows first even when history is empty. If live messages
     * arrived first, the history is dropped.
     */
    private void addEmptyNotice(@NonNull List<BaseLiveText> messages) {
        if (this.messages.size() == 0) {
            messages.add(0, new TextMessage(getString(ResourceIds3.string.no_danmaku_notice)));
            appendMessages(messages, false);
        }
    }

    private void onLoadingState(int state) {
        if (state == LOADING_START) {
            showLoading();
        } else if (state == LOADING_FINISHED) {
            hideLoading();
        }
    }

    private void showUserCard(BaseLiveText message) {

        // Tapping the current account's own name opens no card.
        if (message != null && viewModel != null
                && (message.getUserId() != BiliAccount.getInstance(BiliContext.getApplication()).getMid())) {
            // Created on first use and reused for later taps.
            if (userCardDialog == null) {
                userCardDialog = new LiveStreamingUserCardController(this);
            }
            userCardDialog.loadCard(message.getUserId(), viewModel.roomId);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter.setMessages(messages);
        if (messages!= null && messages.size() == 0) {
            // History is requested only when no messages survived from an earlier view.
            viewModel.loadHistory(viewModel.roomId).observe(this, messages -> addEmptyNotice(messages));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (viewModel != null) {
            // Before onCreate the view model is null and the call is ignored; initViewModels reads
            // getUserVisibleHint instead.
            viewModel.getVisible().setValue(isVisibleToUser);
        }
    }

    @Override
    public Fragment createFragment() {
        // The pager gets this same instance, not a new one.
        return this;
    }


    /**
     * Visible rows are estimated as list height divided by the average height of the laid-out
     * children. Example: a 600 px list with four children totaling 400 px gives 600/100 = 6. With
     * no children, 0/0 is NaN, which casts to 0, so 10 is returned and not cached.
     */
    public int getVisibleCount() {
        if (!countCached){
            cachedVisibleCount=0;
            double totalHeight=0;
            int itemCount=messageList.getLayoutManager().getChildCount();
            for (int i=0;i<itemCount; i++){
                totalHeight+= messageList.getLayoutManager().getChildAt(i).getMeasuredHeight();
            }
            cachedVisibleCount=   (int) (messageList.getMeasuredHeight()/(totalHeight/itemCount));
            if (cachedVisibleCount>0) {
                countCached = true;
            } else {
                cachedVisibleCount=   10;
            }
        }
        return cachedVisibleCount;
    }




    /**
     * Messages are stored in the fragment's list even when the view is missing, so they show up
     * once the adapter is filled again.
     */
    public synchronized void appendMessages(List<BaseLiveText> toSend, boolean force) {
        messages.addAll(toSend);
        if (!isAdded() || isDetached() || adapter == null || messageList == null || !messageList.isAttachedToWindow()) {
            return;
        }

        // Counts as at the bottom when layoutManager.findLastVisibleItemPosition() is at least itemCount - 3; with 100
        // items, that means 97 or more.
        boolean reachToBottom = layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 3;
        if (reachToBottom || force) {//移除之前添加的
            int size = messages.size();
            if (size > 100) {
                messages.subList(0, size - 100).clear();
            }
        }
        // 移除空消息
        List<BaseLiveText> nullData = new ArrayList<>();
        nullData.add(null);
        messages.removeAll(nullData);
        adapter.setMessages(messages);
        // With the user still touching or flinging the list, rows are added but the view does not
        // jump.
        if ((reachToBottom || force) && !userScrolling && adapter.getItemCount() > 0) {
            messageList.scrollToPosition( adapter.getItemCount() - 1);
        }

    }

    /**
     * The null check covers calls made before bindViews or after the view is gone.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hideAll();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Only records the manager; setupDanmaku attaches the listener when the view is created.
     */
    public void setDanmakuListener(@NonNull DanmakuRoomManager view) {
        this.danmakuView = view;
    }

    /**
     * Also records the gift player, which setupDanmaku passes to the controller as its sink.
     */
    public void setDanmakuListener(DanmakuRoomManager view, GiftAnimationPlayer player) {
        this.danmakuView = view;
        this.danmakuConfig = player;
    }


}
