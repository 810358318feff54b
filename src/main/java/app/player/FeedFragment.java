/*
 * Feed tab fragment that shows following cards in one list and switches to a second list when the
 * presenter supplies recommendation cards. The presenter is created in onViewCreated and drives
 * the view through callbacks such as showLive, handleNotification, showTopicNotify, showBrilliant
 * and onCardsLoaded. Several of these wrap their data in a FollowingCard of a fixed negative type,
 * hand it to the adapter and, if the list was at the top before the change, scroll to where the
 * card landed. Upload start, progress, success and failure come through the base class and add,
 * update or remove the upload card (type -10098) at the adapter's publish position. The fragment
 * is registered on the default EventBus only while the page is shown and not hidden. Many branches
 * split on DynamicSettings.isFollowingDynamicEnabled().
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.bplus.following.brilliant.BrilliantFollowingActivity;
import com.bilibili.bplus.following.publish.event.UploadResultEvent;
import com.bilibili.bplus.following.publish.event.UploadStartEvent;
import com.bilibili.bplus.following.publish.event.UploadSuccessEvent;
import com.bilibili.bplus.following.publish.upload.UploadManager;
import com.bilibili.bplus.following.publish.upload.UploadTask;
import com.bilibili.bplus.following.settings.DynamicSettings;
import com.bilibili.bplus.following.widget.SpeedyLinearLayoutManager;
import com.bilibili.bplus.followingcard.api.entity.BrilliantLookEntity;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingInfo;
import com.bilibili.bplus.followingcard.api.entity.LiveContent;
import com.bilibili.bplus.followingcard.api.entity.NotificationInfo;
import com.bilibili.bplus.followingcard.api.entity.TopicNotifyEntity;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.bplus.followingcard.api.entity.cardBean.EndCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.UploadCard;
import com.bilibili.bplus.followingcard.constant.FollowingPreferences;
import com.bilibili.bplus.followingcard.helper.ListUtils;
import com.bilibili.bplus.followingcard.helper.PageTraceHelper;
import com.bilibili.bplus.followingcard.helper.ViewListeners;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.TraceTagMapper;
import com.bilibili.bplus.followingcard.trace.util.FollowingTraceStatus;
import com.bilibili.bplus.followingcard.widget.TintSvgaContainerFrameLayout;
import com.bilibili.bplus.followingcard.widget.recyclerView.BrilliantStickyListener;
import com.bilibili.bplus.followingcard.widget.recyclerView.DataSection;
import com.bilibili.lib.image.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class FeedFragment extends BaseUploadFragment<MainFollowingAdapter, FollowingNotifyPresenter> implements BrilliantContract.View2, TrackablePage {

    /**
     * Created on the first showBrilliant call that finds recyclerView and added to it once; it
     * stays null until then, so showEmpty and onRefresh check it first.
     */
    private BrilliantStickyListener scrollListener;
    /**
     * Last entity passed to showBrilliant; the sticky listener's click reads this field, marks the
     * entity read and saves it.
     */
    private BrilliantLookEntity brilliantEntity;
    private TintSvgaContainerFrameLayout rootLayout;
    /**
     * Second list, used for recommendation cards; onCardsLoaded makes exactly one of it and
     * recyclerView visible at a time.
     */
    protected RecyclerView recommendListView;

    /**
     * The argument bundle from createArguments is attached before the fragment is returned, so
     * onViewCreated can read it through getArguments.
     */
    public synchronized static FeedFragment newInstance(int jumpFrom, long gid, int from_type) {
        Bundle args = createArguments(jumpFrom, gid, from_type);
        FeedFragment feedFragment = new FeedFragment();
        feedFragment.setArguments(args);
        return feedFragment;
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The layout built by the super call must contain fl_root and low_list; rootLayout is
        // later handed to the sticky listener.
        rootLayout = rootView.findViewById(R.id.fl_root);
        recommendListView = rootView.findViewById(R.id.low_list);
        stateHelper = PageTraceHelper.newBuilder("dt_duration")
                .setPageTab("sum")
                .build();

        // Deferred to the first global layout so the list has been laid out before getTypeLabel
        // inserts the card of an upload already in progress and scrolls to it.
        ViewListeners.addOnGlobalLayoutOnce(recyclerView, () -> {
            if (UploadManager.getInstance().isUploading()) {
                getTypeLabel(UploadManager.getInstance().getCurrent().getType());
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle arg = getArguments();
        arg.getInt("refreshTime", 30);
        // presenter is null until this line runs, after the super call; refresh and card callbacks
        // all go through it.
        presenter = new FollowingNotifyPresenter(view.getContext(), this, tagType);
    }

    @Override
    protected void initPresenter() {
        // The adapter is built with this fragment and a null second argument; outside dynamic mode
        // a footer is appended once here.
        adapter = new MainFollowingAdapter(this, null);
        if (!DynamicSettings.isFollowingDynamicEnabled())
            adapter.addFooter();
    }

    @Override
    protected void reportPageShow() {
        // The download cache is started only while an activity is attached.
        if (getActivity() != null) {
            ApkDownloadManager.getInstance().startCache(getApplicationContext(), 1);
        }
        super.reportPageShow();
        // The isRegistered check keeps a repeated page show from registering twice, which EventBus
        // rejects; a hidden fragment is not registered at all.
        if (!EventBus.getDefault().isRegistered(this) && !isHidden()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void reportPageHide() {
        super.reportPageHide();
        // Mirrors reportPageShow, so no events reach the fragment while the page is hidden.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ImageLoader.getInstance().release();
    }

    @Override
    public boolean handleLoadResultAt(List<FollowingCard> list, LongSparseArray2<List<FollowingCard>> recentUpdate, boolean appendData, int total, boolean checkAvailable) {
        // The badge is reset on every load result, before the base class handles the list.
        FollowingBadgeLoader.resetBadge();
        return super.handleLoadResultAt(list, recentUpdate, appendData, total, checkAvailable);
    }

    @Override
    public void clearLoadState() {
        // Only outside dynamic mode, and only when the first card has type -10087, is the list
        // scrolled back to the top; otherwise clearing does nothing.
        if (!DynamicSettings.isFollowingDynamicEnabled() && isFirstCardTopic(adapter != null ? adapter.mediaList : null)) {
            RecyclerScrollHelper.scrollToTop(recyclerView, "renderSearch_home");
        }
    }

    /**
     * 首张卡片类型是否为 -10087
     */
    private boolean isFirstCardTopic(List<FollowingCard> mediaList) {
        // A null or empty list, or a null first card, gives false; a list whose first card has
        // type -10087 gives true.
        boolean isTopic = false;
        if (mediaList != null && !mediaList.isEmpty()) {
            FollowingCard card = mediaList.get(0);
            if (card != null) {
                isTopic = card.getType() == -10087;
            }
        }

        return isTopic;
    }

    @Override
    public void showLive(LiveContent info) {
        // A live card is shown only when info has at least one room; a null info, null rooms or an
        // empty room list removes the progress card instead and reports nothing.
        if (info != null && info.rooms != null && !info.rooms.isEmpty()) {
            showState(1, true);
            // A new card of type -10097 wraps info on each call and goes to updateLive.
            FollowingCard<LiveContent> card = new FollowingCard<>(-10097);
            card.cardInfo = info;
            // In dynamic mode buildShareBundle scrolls, and only when this card ended up at index
            // 0.
            if (DynamicSettings.isFollowingDynamicEnabled()) {
                adapter.updateLive(card);
                buildShareBundle(card);
            } else {
                // isAtTop is read before updateLive because the update shifts the list; if it was
                // at the top, the view scrolls to the index where the -10097 card now sits.
                boolean isTop = isAtTop();
                adapter.updateLive(card);
                int index = adapter.findPositionByCardType(-10097);
                if (isTop)
                    RecyclerScrollHelper.scrollToIndex(recyclerView, index);
            }

            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_sum_live_show")
                    .followingCard(null)
                    .build());
        } else {
            adapter.removeProgressCard();
        }

    }

    @Override
    public void showBrilliant(BrilliantLookEntity entity, List<UserProfile> profiles) {
        // Nothing happens until recyclerView exists; the listener is created once and reused, and
        // each call makes it visible and gives it the new entity and user list.
        if (recyclerView != null) {
            if (scrollListener == null) {
                recyclerView.addOnScrollListener(scrollListener = new BrilliantStickyListener(this, rootLayout) {
                    @Override
                    public void onClick(@NotNull View v) {
                        // Read from the field at click time, so the click uses the most recent
                        // entity from showBrilliant, not the one current when the listener was
                        // built.
                        BrilliantLookEntity entity = brilliantEntity;
                        if (recyclerView != null) {
                            // The sticky view is hidden through showEmpty 700 ms after the click.
                            recyclerView.postDelayed(() -> showEmpty(), 700);
                        }
                        // The argument is 1 when the entity was already read and 2 when not; it is
                        // taken before the entity is marked read below.
                        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("feed_missless_click")
                                .args(entity.hasRead ? "1" : "2")
                                .build());
                        //标记为已读并保存
                        if (!entity.hasRead) {
                            entity.hasRead = true;
                            entity.readDataTime = System.currentTimeMillis();
                            FollowingPreferences.saveBrilliantLookEntity(getContext(), entity);
                        }
                        // Passing 0, 0 to overridePendingTransition turns off the window animation
                        // for the opened activity.
                        startActivity(BrilliantFollowingActivity.createIntent(getContext(), entity.followingGreatDynamic.cards));
                        getActivity().overridePendingTransition(0, 0);
                    }

                    @Override
                    public int getStickyPosition() {
                        // The sticky position follows the adapter's insert index, or -1 while
                        // there is no adapter.
                        return adapter != null ? adapter.getInsertIndex() : -1;
                    }
                });
            }
            scrollListener.setVisible(true);
            brilliantEntity = entity;
            scrollListener.setBrilliantPreference(entity);
            scrollListener.setUsers(profiles);
        }
    }

    @Override
    public void showEmpty() {
        if (scrollListener != null) {
            scrollListener.setVisible(false);
        }
    }

    /**
     * Always returns true. A null info refreshes the adapter and clears the parent's notification;
     * every path that touches the parent casts it to FollowingHomeFragment, so this fragment must
     * sit inside one.
     */
    @Override
    public boolean handleNotification(NotificationInfo info) {
        if (info == null) {
            adapter.refresh();
            ((FollowingHomeFragment) getParentFragment()).clearNotification();
        } else {
            String status = "";
            // Type 0 maps to notice, type 2 to grow_fans and any other type, 1 included, to
            // bangumi.
            status = info.type == 0 ? "notice"  : info.type == 2 ? "grow_fans" : "bangumi";
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_news_show")
                    .pageTab()
                    .status()
                    .mark(status)
                    .build());
            // findTopPosition gives the slot of the notification card (type -10096); each check
            // below first confirms the index is in range before reading that slot.
            int index = adapter.findTopPosition();
            // A type-1 info with no updates never adds a card; it only clears an existing type-1
            // notification card at that slot, refreshing the adapter and the parent's
            // notification.
            if (info.type == 1 && info.updateCount == 0) { //无更新
                if (adapter.getCardCount() > index && index > -1
                        && adapter.getCardTypeAt(index) == -10096
                        && ((FollowingCard) adapter.getItemAt(index)).cardInfo instanceof NotificationInfo
                        && ((NotificationInfo) ((FollowingCard) adapter.getItemAt(index)).cardInfo).type == 1) {
                    adapter.refresh();
                    ((FollowingHomeFragment) getParentFragment()).clearNotification();
                }
                return true;
            } else {
                // A type-1 info with updates does not replace an existing type-0 or type-2
                // notification card at that slot, so those cards take priority over it.
                if (info.type == 1 && adapter.getCardCount() > index && index > -1
                        && adapter.getCardTypeAt(index) == -10096
                        && ((FollowingCard) adapter.getItemAt(index)).cardInfo instanceof NotificationInfo) {
                    NotificationInfo notification = (NotificationInfo) ((FollowingCard) adapter.getItemAt(index)).cardInfo;
                    if (notification.type == 0 || notification.type == 2) {
                        return true;
                    }
                }
            }

            // Every other case puts a new -10096 card through updateNotification and passes info
            // up to the parent.
            showState(1, true);
            FollowingCard<NotificationInfo> card = new FollowingCard<>(-10096);
            card.cardInfo = info;
            adapter.updateNotification(card);

            // Either this class's top check or the base class's one being true is enough to snap
            // back to position 0.
            if (isAtTop() || super.isAtTop()) {
                recyclerView.scrollToPosition(0);
            }
            ((FollowingHomeFragment) getParentFragment()).setNotification(info);
        }

        return true;
    }

    @Override
    public void showTopicNotify(@Nullable TopicNotifyEntity info) {
        // Treated as empty when info is null or when both its cards and its topic-follow list are
        // null or empty; then the topic card is removed.
        boolean isEmpty = info == null
                || (ListUtils.isNullOrEmpty(info.cards) && ListUtils.isNullOrEmpty(info.getTopicFollowList()));
        if (info == null || isEmpty) {
            adapter.removeTopicCard();
        } else {
            showState(1, true);
            FollowingCard<TopicNotifyEntity> card = new FollowingCard<>(-11019);
            card.cardInfo = info;
            if (DynamicSettings.isFollowingDynamicEnabled()) {
                adapter.updateTopicNotify(card);
                buildShareBundle(card);
            } else {
                // Top status is read before the update. The scroll target is the slot after the
                // -10087 card; if that lookup returns -1, the target becomes 0.
                boolean isTop = isAtTop();
                adapter.updateTopicNotify(card);
                if (isTop) {
                    RecyclerScrollHelper.scrollToIndex(recyclerView, adapter.findPositionByCardType(-10087) + 1);
                }
            }
        }
    }

    /**
     * 卡片插入到首位且列表在顶部时，平滑滚动回顶部
     */
    private void buildShareBundle(FollowingCard card) {
        // indexOf compares with equals, so the card must match the adapter's item at index 0; a
        // missing list, adapter or card at that index ends the call without scrolling.
        if (recyclerView == null || adapter == null
                || adapter.mediaList == null
                || adapter.mediaList.indexOf(card) != 0) {
            return;
        }
        if (isAtTop()) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    protected boolean isAtTop() {
        // In dynamic mode a vertical scroll offset of 0 or 1 counts as the top, allowing one unit
        // of slack; otherwise the helper decides from the adapter's top card.
        if (DynamicSettings.isFollowingDynamicEnabled()) {
            return recyclerView != null &&
                    (recyclerView.computeVerticalScrollOffset() == 0
                            || recyclerView.computeVerticalScrollOffset() == 1);
        }
        return RecyclerScrollHelper.hasTopCardAtTop(adapter, recyclerView);
    }

    @Override
    public void showEmptyView() {
        // An end card is added only when the list already has items, so an empty list keeps its
        // empty state.
        if (adapter != null && adapter.getItemCount() > 0 ) {
            adapter.addEndCard(getContext(), false, true);
        }
    }

    @Override
    public void onRefresh() {
        // getFeedSource runs before the base refresh; after it the presenter is told the fragment
        // is selected, the cache is loaded only outside dynamic mode, feed ids are requested, and
        // the brilliant listener's auto slide is reset if it exists.
        presenter.getFeedSource();
        super.onRefresh();
        presenter.onFragmentSelected(this);
        if (!DynamicSettings.isFollowingDynamicEnabled())
            presenter.loadCache();
        presenter.getFeedIds();
        if (scrollListener != null)
            scrollListener.resetAutoSlide();
    }

    @Override
    protected void getTypeLabel(int type) {
        // Acts only when a current task exists and is not running. Type 4 just scrolls to the
        // publish position; any other type inserts an upload card (-10098) and scrolls to it if it
        // is found.
        UploadTask task = UploadManager.getInstance().getCurrent();
        if (task != null && !task.isRunning()) {
            if (type == 4) {
                recyclerView.scrollToPosition(adapter.findPublishPosition());
            } else {
                FollowingCard<UploadCard> uploadCard = new FollowingCard<>(-10098);
                // The progress fraction is scaled to a percent and truncated, e.g. 0.425 gives 42;
                // the failure flag is copied from the manager.
                uploadCard.cardInfo = new UploadCard(task.getPreviewUri(), (int) (UploadManager.getInstance().getProgress() * 100));
                uploadCard.cardInfo.isFailed = UploadManager.getInstance().isFailed();
                adapter.updateUpload(uploadCard);
                int position = adapter.findPositionByCardType(-10098);
                if (position >= 0) {
                    recyclerView.scrollToPosition(position);
                }
            }
        }
    }

    @Override
    protected void onPrimaryActionConfirmed() {
        // With a task, retry resets it, clears the failed flag on the card at the publish position
        // and redraws it with payload 0; that cast needs an UploadCard at that position. Without a
        // task the upload is cancelled instead, and the retry event is reported in both cases.
        UploadTask task = UploadManager.getInstance().getCurrent();
        if (task != null) {
            task.reset();
            ((UploadCard) ((FollowingCard) adapter.getItemAt(adapter.findPublishPosition())).cardInfo).isFailed = false;
            adapter.updateCardWithPayload(adapter.findPublishPosition(), 0);
        } else {
            onCancelUpload(false);
        }
        // 重试上报
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_publish_retry")
                .origType(UploadManager.getInstance().getTypeCode())
                .status("on")
                .build());
    }

    @Override
    protected void onCancelUpload(boolean isSuccess) {
        // EventBus redelivers sticky events to new subscribers, so the start event is removed
        // first.
        UploadStartEvent startEvent = EventBus.getDefault().getStickyEvent(UploadStartEvent.class);
        if (startEvent != null) {
            EventBus.getDefault().removeStickyEvent(startEvent);
        }
        UploadTask task = UploadManager.getInstance().getCurrent();
        if (task != null) {
            task.setRunning(true);
            task.release();
        }
        //找到卡片所在位置，移除
        int pos = adapter.findPublishPosition();
        // The card is removed only when the publish position holds an upload card. After a failed
        // or cancelled upload, a lone remaining -10100 card is also removed and state 3 shown,
        // unless hideLocation is true.
        if (pos > -1 && adapter.getCardCount() > pos
                && adapter.getCardTypeAt(pos) == -10098) {
            adapter.removeAt(pos);
            if (!isSuccess && adapter.getCardCount() == 1 && adapter.getCardTypeAt(0) == -10100 && !hideLocation()) {
                adapter.removeAt(0);
                showOnlyState(3);
            }
        }

    }

    /**
     * Progress is applied only while the publish position holds the upload card; the value is
     * stored on the card and also passed as the redraw payload.
     */
    @Override
    protected void onUploadProgress(int progress) {
        //更新进度
        if (adapter.getCardTypeAt(adapter.findPublishPosition()) == -10098) {
            FollowingCard card = (FollowingCard) adapter.getItemAt(adapter.findPublishPosition());
            if (card != null) {
                ((UploadCard) card.cardInfo).mProgress = progress;
            }
            adapter.updateCardWithPayload(adapter.findPublishPosition(), progress);
        }

    }

    /**
     * onCancelUpload(true) removes the upload card but leaves a lone -10100 card in place; the
     * publish position is read after that removal and before the new card is added, and the list
     * scrolls there.
     */
    @Override
    protected void onUploadSuccess(UploadSuccessEvent event) {
        showOnlyState(1);

        //把卡片移除
        onCancelUpload(true);

        //记录当前的位置，加入卡片
        int pos = adapter.findPublishPosition();
        adapter.addCard(event.getData());
        //滚动到发布成功的位置
        recyclerView.scrollToPosition(pos);
        // For type 4 the sticky success event is removed so later subscribers do not receive it
        // again.
        if (UploadManager.getInstance().getCurrent().getType() == 4) {
            UploadSuccessEvent startEvent = EventBus.getDefault().getStickyEvent(UploadSuccessEvent.class);
            if (startEvent != null) {
                EventBus.getDefault().removeStickyEvent(startEvent);
            }
        }
        FollowingCard card = event.getData();
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_publish_succeed")
                .origType(TraceTagMapper.typeToString(card.getOriginalType()))
                .origName(card.getTraceTitle())
                .origId(String.valueOf(card.getBusinessId()))
                .status("on")
                .build());
    }

    @Override
    protected void onUploadResult(UploadResultEvent.UploadResult result, String message) {
        // A non-empty message is shown whatever the result is.
        if (!TextUtils.isEmpty(message))
            onResultMessage(message);
        //更换卡片状态，替换卡片
        if (adapter.getCardTypeAt(adapter.findPublishPosition()) == -10098) {
            // A cancel removes the card through onCancelUpload; any other result marks the card
            // failed, removes it through removeItem and reports the failure.
            if (result == UploadResultEvent.UploadResult.CANCELED) {
                onCancelUpload(false);
                return;
            }
            ((UploadCard) ((FollowingCard) adapter.getItemAt(adapter.findPublishPosition())).cardInfo).isFailed = true;
            adapter.removeItem(adapter.findPublishPosition());

            // 失败上报
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_publish_fail")
                    .origType(UploadManager.getInstance().getTypeCode())
                    .build());
        }
    }

    @Override
    protected void removeItem(int position) {
        // removeAt tells whether the removed card was the publish card. With hideLocation, a
        // -10099 card that moves into that position gets an end card with the no-following texts,
        // and the item at the publish position is removed too; without it, a lone -10100 card is
        // removed and state 3 shown.
        boolean isPublishCard = adapter.removeAt(position);
        if (hideLocation()) {
            if (isPublishCard && adapter.getCardCount() > position
                    && adapter.getCardTypeAt(position) == -10099) {
                ((FollowingCard) adapter.getItemAt(position)).cardInfo = new EndCard(getString(R.string.no_following),
                        getString(R.string.to_following));
                adapter.removeItem(adapter.findPublishPosition());
            }
        } else {
            if (adapter.getCardCount() == 1 && adapter.getCardTypeAt(0) == -10100) {
                adapter.removeAt(0);
                showOnlyState(3);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 105 with RESULT_OK and key_is_changed set to true reloads the feed
        // ids.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            if (requestCode == 105) {
                boolean isChanged = extras != null
                        && extras.getBoolean("key_is_changed");
                if (isChanged) {
                    presenter.getFeedIds();
                }
            }
        }
    }

    @Override
    public void onCardsLoaded(List<FollowingCard> list) {
        // Null means there are no recommendations and the main list is shown again; any non-null
        // list, even an empty one, hides the main list and fills the recommendation list.
        if (list == null) {
            recyclerView.setVisibility(View.VISIBLE);
            recommendListView.setVisibility(View.GONE);
        } else {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_uprecommend_0_show")
                    .build());
            recommendListView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            SpecialCardAdapter adapter2;
            // Setup runs only the first time: layout manager, image scroll listener, adapter and a
            // data section sized from RCMD_CARDS_VALID_COUNT with a sub-section starting at 1.
            // Later calls reuse the existing adapter and only replace its data.
            if (recommendListView.getAdapter() == null) {
                recommendListView.setLayoutManager(
                        new SpeedyLinearLayoutManager(getContext()));
                recommendListView.addOnScrollListener(new ImageScrollListener());
                adapter2 = new SpecialCardAdapter(this, null);
                recommendListView.setAdapter(adapter2);

                DataSection dataSection = new DataSection(0, FollowingInfo.RCMD_CARDS_VALID_COUNT + 1);
                dataSection.setSubSection(new DataSection.Section(1, FollowingInfo.RCMD_CARDS_VALID_COUNT));
                adapter2.setSection(dataSection);
            } else {
                adapter2 = ((SpecialCardAdapter)recommendListView.getAdapter());
            }
            adapter2.setData(list);
        }
    }

    @Override
    public String getPageName() {
        return DynamicTraceReporter.buildDynamicKey("dt", "0.0.pv");
    }

    @Override
    public Bundle getPageParams() {
        // Each call builds a new bundle holding only the current login status under dt_status.
        Bundle args = new Bundle();
        args.putString("dt_status", FollowingTraceStatus.INSTANCE.getTraceLoginStatus());
        return args;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }

}
