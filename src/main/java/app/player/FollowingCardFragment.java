/*
 * Provides an abstract fragment base that turns taps on feed cards (head, share, like, vote,
 * comment, pictures, video, the more-operations sheet) into navigation, tracking events and calls
 * to abstract hooks that subclasses implement. Taps that need login store a state code and the
 * card in actionState and start login; handlePendingAction later replays that action and resets
 * the state. openImageViewer and openVideo share a 500 ms debounce through lastActionTime, and
 * both publish cardHolder to the static FollowingCardStore.sInstance before routing. The
 * more-operations sheet is built as icon/label pairs, and OperationListener dispatches on the
 * label text, so each label added in showMoreOperations must match its switch case exactly.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.api.BiliApiException;
import com.bilibili.base.BiliContext;
import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FlagChecker;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardStore;
import com.bilibili.bplus.followingcard.api.entity.VoteExtend;
import com.bilibili.bplus.followingcard.api.entity.cardBean.ActivityCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.MusicCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener;
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardHelper;
import com.bilibili.bplus.followingcard.helper.PictureLayoutHelper;
import com.bilibili.bplus.followingcard.helper.PictureUrls;
import com.bilibili.bplus.followingcard.helper.TeenagersModeUtils;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.DeleteResult;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;
import com.bilibili.bplus.followingcard.trace.util.FollowingDuration;
import com.bilibili.bplus.followingcard.widget.BottomSheetItemAdapter;
import com.bilibili.bplus.followingcard.widget.MenuHelper;
import com.bilibili.bplus.followingcard.widget.recyclerView.DividerDecoration;
import com.bilibili.bplus.followingcard.widget.recyclerView.IndexListener;
import com.bilibili.bplus.imageviewer.ImageInfo;
import com.bilibili.bplus.imageviewer.ImagesViewerActivity;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.menu.MenuItem2;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.xpref.XprefManager;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.statefulbutton.StatefulButton;
import tv.danmaku.videoplayer.core.common.AudioFocusManager;
import app.BaseFragment;

public abstract class FollowingCardFragment extends BaseFragment {
    /**
     * Holds the action interrupted by login: onShareClick stores 2, onLikeClick 3 and onVoteClick
     * 4, each with its card. handlePendingAction reads it and resets it to -1 and null.
     */
    protected CardState actionState = new CardState();
    /**
     * Written into the static FollowingCardStore.sInstance just before the image viewer or the
     * light browser opens, replacing whatever store was there.
     */
    protected FollowingCardStore cardHolder = new FollowingCardStore();

    /**
     * Time in milliseconds of the last accepted image or video open. Both paths share it, so an
     * image opened at t=1000 makes a video tap at t=1300 return early, because 300 < 500.
     */
    private long lastActionTime;
    /**
     * Set once in onAttach from CardRouter.isNewVipLabel() and only read through
     * isAutoPlayEnabled().
     */
    private boolean autoPlayEnabled;

    /**
     * Starts as the page-tab config for "0" and is replaced in onAttach by createCardListener(),
     * so getCardListener() returns the initial value only before attach.
     */
    protected CardActionListener cardListener = PageTabRegistry.getPageTabConfig("0");

    public abstract void onFollowAction(FollowingCard card, long tabId, boolean clickFollow);

    protected abstract void onAbstractAction(long aid);

    protected abstract void onCardAction(View view, FollowingCard card);

    protected abstract void onRangeAction(long range, long id);

    public abstract void onMusicAction(FollowingCard card, MusicCard music);

    public abstract void onButtonAction(StatefulButton buttonView, @NonNull FollowingCard card, int pos);

    protected abstract void onVoteAction(FollowingCard card, @NonNull VoteExtend extend, @NonNull String vId, @NonNull String choice);

    protected abstract CardActionListener createCardListener();

    /**
     * No-op hook that openImageViewer and openVideo call after the debounce passes and before
     * routing.
     */
    public void onPreparePlay() {
    }

    public boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    public CardActionListener getCardListener() {
        return cardListener;
    }

    /**
     * Calls super first, then swaps in the subclass listener and caches the auto-play flag.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        cardListener = createCardListener();
        autoPlayEnabled = CardRouter.isNewVipLabel();
    }

    public void onCardClicked(FollowingCard card, View sharedView) {

    }

    protected void onCardAttached(FollowingCard card) {

    }

    /**
     * Used by handlePendingAction for state 0; it always passes tabId -1 and clickFollow false.
     */
    protected void onFollowCard(FollowingCard card) {
        onFollowAction(card, -1L, false);
    }

    public abstract void onCardDetailAction(FollowingCard card);

    public abstract void onCardMenuAction(FollowingCard card);

    /**
     * A null card does nothing. Otherwise it reports a head or nickname click, chosen by
     * isAuthorType, and then opens the author's space.
     */
    public void onHeadClick(FollowingCard card, boolean isAuthorType) {
        if (card != null) {
            FollowDynamicEvent event = FollowDynamicEvent.Builder.eventId(isAuthorType ? "dt_card_head_click" : "dt_card_nickname_click")
                    .followingCard(card)
                    .build();
            FollowingTraceReporter.reportDynamicEvent(event);
            openUserSpace(card.getUserId());
        }
    }

    /**
     * Also tells FollowingDuration that a sub-page is opening, as the other navigation methods
     * here do.
     */
    public void openUserSpace(long userId) {
        Context context = getContext();
        CardRouter.openAuthorSpace(context, userId);
        FollowingDuration.INSTANCE.onSubPage();
    }

    /**
     * The checks run in order and the first match wins. A logged-out user gets state 2 recorded
     * and login started with request code 0. Forbidden reposts, fake type-16 cards and reposts
     * whose original item has a nonzero miss only show a toast. Every other card opens the repost
     * editor with request code 101 and is then tracked.
     */
    public void onShareClick(FollowingCard card) {
        if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
            actionState.setState(2);
            actionState.setCard(card);
            AccountLoginHelper.startLoginFromFragment(this, 0);
        } else if (card.description != null && card.description.isForbidRepost()) {
            ToastHelper.show(getContext(), R.string.tip_card_forbid_repost, Toast.LENGTH_SHORT);
        } else if (card.isFake && card.getType() == 16) {
            ToastHelper.show(getContext(), R.string.tip_following_clip_encode, Toast.LENGTH_SHORT);
        } else if (card.isRepostCard() && card.cardInfo instanceof RepostFollowingCard && ((RepostFollowingCard) card.cardInfo).item != null
                && ((RepostFollowingCard) card.cardInfo).item.miss != 0) {
            ToastHelper.show(getContext(), R.string.tip_following_original_card_deleted, Toast.LENGTH_SHORT);
        } else {
            GoodsCardHelper.reportAdEvent(card, "dynamic_repost_click");
            CardRouter.openRepostEditor(FollowingCardFragment.this, card, 101);

            // Cards that carry a module_id extra track value report through DynamicTraceReporter.
            // All other cards report a dt_card_share_click event instead.
            if (card.getExtraTrackValues() != null && card.getExtraTrackValues().containsKey("module_id")) {
                DynamicTraceReporter.reportClick(card, "feed-card.share.click");
            } else {
                FollowDynamicEvent eventContent = FollowDynamicEvent.Builder.eventId("dt_card_share_click")
                        .followingCard(card)
                        .build();
                FollowingTraceReporter.reportDynamicEvent(eventContent);
            }

            FollowingDuration.INSTANCE.onSubPage();
        }
    }

    /**
     * Opens comments with no highlighted comment (id 0).
     */
    public void onCommentClick(FollowingCard card, boolean showInputDialog, int tabId) {
        openComments(card, showInputDialog, tabId, 0L);
    }

    /**
     * The forbid-comment block applies only when the input dialog is requested, so viewing
     * comments still works on such cards. dt_card_dt_click is reported on every open, and
     * dt_card_comment_click is added only when showInputDialog is true.
     */
    public void openComments(FollowingCard card, boolean showInputDialog, int tabId, long highlightCommentId) {
        if (card.description != null && showInputDialog && card.description.isForbidComment()) {
            ToastHelper.show(getContext(), R.string.tip_card_forbid_comment, Toast.LENGTH_SHORT);
        } else {
            if (showInputDialog) {
                GoodsCardHelper.reportAdEvent(card, "dynamic_comment_click");
            }
            CardRouter.openDynamicDetailWithPattern(this, card, showInputDialog, tabId, highlightCommentId, 0);
            FollowDynamicEvent eventContent = FollowDynamicEvent.Builder.eventId("dt_card_dt_click").followingCard(card).build();
            FollowingTraceReporter.reportDynamicEvent(eventContent);
            DynamicTraceReporter.reportLikeShow(card, "feed-card-dt.0.click");
            if (showInputDialog) {
                eventContent = FollowDynamicEvent.Builder.eventId("dt_card_comment_click").followingCard(card).build();
                FollowingTraceReporter.reportDynamicEvent(eventContent);
            }
            FollowingDuration.INSTANCE.onSubPage();
        }
    }

    public void onUnfoldChanged(boolean isUnfold, @NonNull FollowingCard item) {

    }

    /**
     * Unlike share, the logged-out path also clears card.isLiking before recording state 3.
     * buttonView is null when handlePendingAction replays this method, and it is passed on to
     * onCardAction unchanged.
     */
    public void onLikeClick(View buttonView, FollowingCard card) {
        if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
            actionState.setState(3);
            actionState.setCard(card);
            card.isLiking = false;
            AccountLoginHelper.startLoginFromFragment(this, 0);
        } else if (card.isFake && card.getType() == 16) {
            ToastHelper.show(getContext(), R.string.tip_following_clip_encode, Toast.LENGTH_SHORT);
        } else {
            onCardAction(buttonView, card);

            if (card.getExtraTrackValues() != null && card.getExtraTrackValues().containsKey("module_id")) {
                DynamicTraceReporter.reportClick(card, "feed-card.like.click");
            } else {
                FollowDynamicEvent event = FollowDynamicEvent.Builder.eventId("dt_card_like_click")
                        .followingCard(card)
                        .build();
                FollowingTraceReporter.reportDynamicEvent(event);
            }
        }
    }

    /**
     * Records state 4 when logged out. The vote arguments are not kept in actionState, so the
     * replay in handlePendingAction only calls onCardStatusAction, not onVoteAction.
     */
    public void onVoteClick(FollowingCard card, @NonNull VoteExtend extend, @NonNull String vId, @NonNull String choice)  {
        if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
            actionState.setState(4);
            actionState.setCard(card);
            AccountLoginHelper.startLoginFromFragment(this, 0);
        } else if (card.isFake && card.getType() == 16) {
            ToastHelper.show(getContext(), R.string.tip_following_clip_encode, Toast.LENGTH_SHORT);
        } else {
            onVoteAction(card, extend, vId, choice);
        }
    }

    /**
     * Overrides must call super, because the tracking event is sent here. Repost cards report the
     * share-unfold event and all other cards the video-unfold event.
     */
    @CallSuper
    public void trackUnfoldClick(FollowingCard card) {
        FollowDynamicEvent event;
        if (card.isRepostCard()) {
            event = FollowDynamicEvent.Builder.eventId("dt_card_share_unfold_click")
                    .followingCard(card)
                    .build();
        } else {
            event = FollowDynamicEvent.Builder.eventId("dt_card_video_unfold_click")
                    .followingCard(card)
                    .build();
        }
        FollowingTraceReporter.reportDynamicEvent(event);
    }

    /**
     * Starts login without recording a pending state, so the report is not replayed after login.
     */
    public void onReportClick(FollowingCard card) {
        if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
            AccountLoginHelper.startLoginFromFragment(this, 0);
        } else {
            onFollowStateAction(card);
        }
    }

    /**
     * Also stores no pending state when logged out. Sharing is refused for reposts whose original
     * item has a nonzero miss and for activity cards without a sketch.
     */
    public void onShareToImClick(FollowingCard card) {
        if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
            AccountLoginHelper.startLoginFromFragment(this, 0);
        } else if (card.isFake && card.getType() == 16) {
            ToastHelper.show(getContext(), R.string.tip_following_clip_encode, Toast.LENGTH_SHORT);
        } else if ((card.isRepostCard() && card.cardInfo instanceof RepostFollowingCard
                && ((RepostFollowingCard) card.cardInfo).item != null
                && ((RepostFollowingCard) card.cardInfo).item.miss != 0)
                || isActivityCardWithoutSketch(card)) {
            ToastHelper.show(getContext(), R.string.share_to_im_not_available, Toast.LENGTH_SHORT);
        } else {
            onShareImAction(card);
        }
    }

    /**
     * Returns true only for an ActivityCard whose sketch is null; any other card type gives false.
     */
    private boolean isActivityCardWithoutSketch(FollowingCard card) {
        if (card.cardInfo instanceof ActivityCard) {
            ActivityCard activityCard = (ActivityCard)card.cardInfo;
            if (activityCard.sketch == null) return true;
        }
        return false;
    }

    protected abstract void onUserAction(long spaceId);

    protected abstract void onUnfollowAction(FollowingCard card, long tabId, boolean dropFollow);

    protected abstract void onFollowStateAction(FollowingCard card);

    protected abstract void onShareImAction(FollowingCard card);

    public abstract void onRefreshAction();

    /**
     * The debounce and the tracking event run before the items are validated. A tap with null or
     * empty items, or a negative index, is still reported and still moves lastActionTime.
     */
    public void openImageViewer(FollowingCard card, List<PictureItem> items, int index, int tabId, int pattern, ImagesViewerActivity.CropType cropType) {
        if (System.currentTimeMillis() - lastActionTime < 500) {
            return;
        }

        lastActionTime = System.currentTimeMillis();

        FollowDynamicEvent event = FollowDynamicEvent.Builder.eventId("dt_card_ywh_bpm")
                .followingCard(card)
                .build();

        FollowingTraceReporter.reportDynamicEvent(event);
        FollowingDuration.INSTANCE.onSubPage();
        if (items == null || items.isEmpty() || index < 0) {
            return;
        }

        final Context context = getContext();

        List<Rect> pivotR = new ArrayList<>();
        ArrayList<ImageInfo> pics = new ArrayList<>();
        // The offset is the height of the first rect from BarUtils.getCutoutRects and stays 0 when
        // there are none. Each picture rect is shifted up by it: a picture at (10,300) sized
        // 200x150 with an 80-pixel offset gives Rect(10,220,210,370).
        int statusBarHeight = 0;
        if (getActivity() != null && getActivity().getWindow() != null) {
            List<Rect> rects = BarUtils.getCutoutRects(getActivity().getWindow());
            if(rects.size() > 0){
                statusBarHeight =  rects.get(0).height();
            }
        }
        for (int i = 0; i < items.size(); ++i) {
            PictureItem p = items.get(i);
            int width = p.mViewWidth;
            int height = p.mViewHeight;
            int x = p.mScreenLocationX;
            int y = p.mScreenLocationY;
            Rect r = new Rect();
            // Hidden pictures still add an empty Rect, so pivot positions stay aligned with
            // picture indexes.
            if (!p.isHide) {
                r.set(x, y - statusBarHeight, x + width, y + height - statusBarHeight);
            }
            pivotR.add(r);

            // 组装一个vivoer需要的数据
            pics.add(new ImageInfo(p.webpSrc(), p.imgSrc, PictureUrls.getPictureUrl(context, p),
                    (int)(p.imgSize * 1024f), p.getImgWidth(), p.getImgHeight()));
        }

        List<Rect> pivots = new ArrayList<>();
        // Only the first nine pivot rects are passed on, while pics keeps every picture. Twelve
        // pictures give twelve ImageInfo entries but nine pivots.
        if (pivotR.size() > 9) {
            for (int x = 0; x < 9; ++x) {
                pivots.add(pivotR.get(x));
            }
        } else {
            pivots = pivotR;
        }

        // When the caller gives no crop type, a single picture that PictureLayoutHelper does not
        // judge landscape gets START. Several pictures, or one landscape picture, get CENTER.
        if (cropType == null) {
            if (pics.size() == 1 && !PictureLayoutHelper.isLandscape(pics.get(0).getWidth(), pics.get(0).getHeight())) {
                cropType = ImagesViewerActivity.CropType.START;
            } else {
                cropType = ImagesViewerActivity.CropType.CENTER;
            }
        }

        onPreparePlay();

        FollowingCardStore.sInstance = cardHolder;

        CardRouter.openImageViewer(FollowingCardFragment.this, card, pics, tabId, index, pivots, cropType, pattern);

        // Disables the activity transition animation when the context is an AppCompatActivity.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Passes y straight through as the picture index and leaves the crop type null, so
     * openImageViewer chooses it.
     */
    public void openImageViewerAt(FollowingCard card, List<PictureItem> items, int y, int tabId, int pattern) {
        openImageViewer(card, items, y, tabId, pattern, null);
    }

    public void openVideo(FollowingCard card, int tabId, boolean autoPlay, int firstFrameHeight, int defaultProgress, long highlightId) {
        // The mini player gives up the audio focus before the debounce check, so this runs
        // even for dropped taps.
        AudioFocusManager.getInstance().abandonAudioFocus(MiniPlayerManager.getInstance().getAudioFocusListener());
        AudioFocusManager.getInstance().removeListener(MiniPlayerManager.getInstance().getAudioFocusListener());

        // Shares lastActionTime with openImageViewer, so a video tap within 500 ms of an image
        // open is dropped too.
        if (System.currentTimeMillis() - lastActionTime < 500) {
            return;
        }

        lastActionTime = System.currentTimeMillis();

        onPreparePlay();

        FollowingCardStore.sInstance = cardHolder;

        // The highlight id is forwarded only when autoPlay is true; otherwise 0 is sent.
        CardRouter.openLightBrowser(this, card, tabId, autoPlay, firstFrameHeight, null, defaultProgress, autoPlay ? highlightId : 0L);
    }

    /**
     * Declared final, so subclasses cannot turn the event bus back on.
     */
    @Override
    protected final boolean isEventBusEnabled() {
        return false;
    }

    /**
     * The card is null here. Only the event id differs between a hot-tag tap and a hot-button tap,
     * and both then call the onHotPageShown hook.
     */
    public void onHotEntranceClick(boolean fromHotTag) {
        FollowDynamicEvent event;
        if (fromHotTag) {
            event = FollowDynamicEvent.Builder.eventId("dt_hot_entrance_click").followingCard(null).build();
        } else {
            event = FollowDynamicEvent.Builder.eventId("dt_hot_button_click").followingCard(null).build();
        }
        FollowingTraceReporter.reportDynamicEvent(event);

        onHotPageShown();
    }

    protected void onHotPageShown() {
    }

    /**
     * Builds the sheet in a fixed order: watch later, the auto-play toggle, card background, share
     * to messages, follow or unfollow, report, delete. needFollow gates sharing, following,
     * reporting and deleting, and follow or unfollow also needs needUnlike, a card that is not a
     * big activity card, and a card the current user does not own. Report needs someone else's
     * card whose type is not 512. Delete needs the user's own card whose type is none of the
     * listed ones.
     */
    public void showMoreOperations(FollowingCard card, boolean needFollow, boolean needUnlike, int tabId) {
        List<Pair2<Integer, String>> items = new ArrayList<>();

        boolean videoCard = card.getOriginalType() == 8;

        if (videoCard) {
            items.add(Pair2.of(R.drawable.ic_following_watch_later, "稍后再看"));
        }
        if (tabId != 11 && FlagChecker.isPrimaryFlag(card.getOriginalType())) {
            // The label shows the stored preference, which reads as on when it has never been set,
            // because isWifiAutoPlayOn defaults to true.
            if (isWifiAutoPlayOn()) {
                items.add(Pair2.of(R.drawable.ic_cancel_auto_play, "关闭WiFi/免流环境下自动播放"));
            } else {
                items.add(Pair2.of(R.drawable.ic_open_auto_play, "开启WiFi/免流环境下自动播放"));
            }
        }
        if (card.getDescription() != null
                && card.getDescription().profile != null
                && card.getDescription().profile.decorateCard != null
                && !TextUtils.isEmpty(card.getDescription().profile.decorateCard.cardUrl)) {
            items.add(Pair2.of(R.drawable.ic_change_background, "使用此卡片背景"));
        }

        if (needFollow) {
            items.add(Pair2.of(R.drawable.ic_following_share, "分享至消息"));
        }

        // True only for original type 512 when the card is not a repost.
        boolean isBigActivityCard = card.getOriginalType() == 512
                && !card.isRepostCard();
        if (needUnlike && !isBigActivityCard && card.getUserId() != BiliAccount.getInstance(getContext()).getMid()) {
            if (needFollow && card.parseAttribute.isFollowed) {
                items.add(Pair2.of(R.drawable.ic_following_unfollowing, "取消关注"));
            } else if (needFollow) {
                items.add(Pair2.of(R.drawable.ic_following_following, "关注"));
            }
        }
        boolean canReport = needFollow &&
                card.getUserId() != BiliAccount.getInstance(getContext()).getMid() &&
                card.getCardType() != 512;
        if (canReport) {
            items.add(Pair2.of(R.drawable.ic_following_report, "举报"));
        }

        boolean canDelete = needFollow &&
                card.getUserId() == BiliAccount.getInstance(getContext()).getMid() &&
                card.getCardType() != 512 &&
                card.getCardType() != 8 &&
                card.getCardType() != 64 &&
                card.getCardType() != 256 &&
                card.getCardType() != 4097 &&
                card.getCardType() != 4098 &&
                card.getCardType() != 4099 &&
                card.getCardType() != 4100 &&
                card.getCardType() != 4101;
        if (canDelete) {
            addDeleteOperation(items);
        }

        showBottomSheet(items, card);

        FollowDynamicEvent event = FollowDynamicEvent.Builder.eventId("dt_card_moreoperations")
                .followingCard(card)
                .build();
        FollowingTraceReporter.reportDynamicEvent(event);
    }

    /**
     * Overridable insertion point. Any label it adds must still match the delete case in
     * OperationListener for a tap to do anything.
     */
    protected void addDeleteOperation(List<Pair2<Integer, String>> items) {
        items.add(Pair2.of(R.drawable.ic_following_delete, "删除"));
    }

    /**
     * Returns without a dialog when the fragment has no activity or is not added.
     */
    private void showBottomSheet(List<Pair2<Integer, String>> items, FollowingCard card) {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        BottomSheetItemAdapter adapter = new BottomSheetItemAdapter(getContext(), items);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_following_bottomsheet, null);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        DividerDecoration divider = new DividerDecoration(getContext());
        list.addItemDecoration(divider);
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);

        // Must follow setContentView, which gives the inflated view its parent inside the dialog.
        // Dismissing the dialog sets that behavior back to collapsed.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        dialog.setOnDismissListener(dialog1 -> behavior.setState(BottomSheetBehavior.STATE_COLLAPSED));

        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(view1 -> dialog.dismiss());

        // Each tap builds a fresh OperationListener over the same items and card, then dismisses
        // the sheet.
        adapter.setIndexListener(index -> {
            new OperationListener(items, card).onIndexChanged(index);
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Maps a tapped index back to its label and acts on the label text. Indexes past the end of
     * the list are ignored, and labels with no case fall through to default and do nothing.
     */
    class OperationListener implements IndexListener {
        private List<Pair2<Integer, String>> options;
        private FollowingCard card;

        OperationListener(List<Pair2<Integer, String>> items, FollowingCard card) {
            options = items;
            this.card = card;
        }

        @Override
        public void onIndexChanged(int index) {
            if (options != null && options.size() - 1 >= index) {
                FollowDynamicEvent event;
                switch (options.get(index).second) {
                    // Unfollow goes through a confirmation dialog, while follow below acts
                    // immediately and reports no event here.
                    case "取消关注":
                        confirmUnfollow(card, -1L, false);
                        event = FollowDynamicEvent.Builder.eventId("dt_card_moreoperations_follow_cancel")
                                .followingCard(card)
                                .build();
                        FollowingTraceReporter.reportDynamicEvent(event);
                        break;
                    case "关注":
                        onFollowAction(card, -1L, false);
                        break;
                    case "稍后再看": {
                        CardRouter.addToWatchLater(getContext(), (card).getBusinessId());
                        event = FollowDynamicEvent.Builder.eventId("dt_card_video_later_click")
                                .followingCard(card)
                                .build();
                        FollowingTraceReporter.reportDynamicEvent(event);

                        event = FollowDynamicEvent.Builder.eventId("dt_card_moreoperations_later")
                                .followingCard(card)
                                .build();
                        FollowingTraceReporter.reportDynamicEvent(event);
                        break;
                    }
                    case "使用小窗播放":
                        onAbstractAction(card.getBusinessId());
                        event = FollowDynamicEvent.Builder.eventId("dt_card_video_mini_click")
                                .followingCard(card)
                                .build();
                        FollowingTraceReporter.reportDynamicEvent(event);
                        event = FollowDynamicEvent.Builder.eventId("dt_card_moreoperations_mini")
                                .followingCard(card)
                                .build();
                        FollowingTraceReporter.reportDynamicEvent(event);
                        break;
                    case "分享至消息":
                        // Sharing and its tracking event go ahead only when handleTeenagersMode
                        // returns false.
                        if (!TeenagersModeUtils.INSTANCE.handleTeenagersMode(getContext(), "share", R.string.following_share_event_in_teenager_mode)) {
                            onShareToImClick(card);
                            event = FollowDynamicEvent.Builder.eventId("dt_card_moreoperations_share_to_im")
                                    .followingCard(card)
                                    .build();
                            FollowingTraceReporter.reportDynamicEvent(event);
                        }
                        break;
                    case "举报":
                        onReportClick(card);
                        break;
                    case "删除":
                        confirmDelete(card);
                        break;
                    // Turning auto-play off also stops the current auto-play fragment. Turning it
                    // on only saves the preference and shows a toast.
                    case "关闭WiFi/免流环境下自动播放":
                        setWifiAutoPlay(card, false);
                        ToastHelper.showShort(getContext(), R.string.following_close_auto_play);
                        // 如果自动播放需要暂停
                        AutoPlayFragmentHolder.getInstance().stop();
                        break;
                    case "开启WiFi/免流环境下自动播放":
                        setWifiAutoPlay(card, true);
                        ToastHelper.showShort(getContext(), R.string.following_wifi_auto_play_enable);
                        break;
                    case "使用此卡片背景":
                        onCardBackgroundClick(card);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The positive button calls onUnfollowAction with the given arguments; the negative button
     * only closes the dialog.
     */
    public void confirmUnfollow(FollowingCard card, long tabId, boolean dropFollow) {
        showConfirmDialog(
                getString(R.string.tip_cancel_follow_confirm),
                getString(R.string.cancel_follow_confirm_dialog_false),
                getString(R.string.unfollowing),
                (dialog, which) -> onUnfollowAction(card, tabId, dropFollow)
        );
    }

    /**
     * A fake type-16 card shows the encoding toast instead of the dialog. Otherwise confirming
     * starts the network delete.
     */
    private void confirmDelete(FollowingCard card) {
        if (card.isFake && card.getType() == 16) {
            ToastHelper.show(getContext(), R.string.tip_following_clip_encode, Toast.LENGTH_SHORT);
        } else {
            showConfirmDialog(
                    getString(R.string.tip_delete_confirm),
                    getString(R.string.cancel),
                    getString(R.string.ok),
                    (dialog, which) -> deleteCard(card));
        }
    }

    /**
     * The negative button has a null listener, so tapping it just closes the dialog.
     */
    private void showConfirmDialog(String msg, String cancel, String ok, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage(msg);
        dialog.setNegativeButton(cancel, null);
        dialog.setPositiveButton(ok, listener);
        dialog.show();
    }

    /**
     * isFollowing is captured when the menu is built, so the first item acts on that snapshot and
     * not on the card's state at tap time. Following reports dt_hot_follow, while unfollowing
     * calls onUnfollowAction directly with no dialog and no event.
     */
    protected List<MenuItem2> buildHotMenuItems(FollowingCard card, long topicId, long pageTabId) {
        List<MenuItem2> items = new ArrayList<>();

        boolean isFollowing = card.parseAttribute.isFollowed;
        int following = isFollowing ? R.string.unfollowing : R.string.following;
        int followingIcon = isFollowing ? R.drawable.ic_following_unfollowing : R.drawable.ic_following_following;
        items.add(MenuHelper.createMenuItem(getContext(), followingIcon, following, (item) -> {
            FollowDynamicEvent event;
            if (!isFollowing) {
                onFollowAction(card, -1L, false);
                event = FollowDynamicEvent.Builder.eventId("dt_hot_follow")
                        .followingCard(card)
                        .build();
                FollowingTraceReporter.reportDynamicEvent(event);
            } else {
                onUnfollowAction(card, -1L, false);
            }
        }));

        // Not interested calls onUserAction with the dynamic id, then onRangeAction with the topic
        // and page-tab ids, then reports dt_hot_close.
        items.add(MenuHelper.createMenuItem(getContext(), R.drawable.ic_following_unlike, R.string.not_interested, (item) -> {
            onUserAction(card.getDynamicId());
            onRangeAction(topicId, pageTabId);

            FollowDynamicEvent event = FollowDynamicEvent.Builder.eventId("dt_hot_close")
                    .followingCard(card)
                    .build();
            FollowingTraceReporter.reportDynamicEvent(event);
        }));

        return items;
    }

    /**
     * Reads the shared settings preference and treats a missing value as on.
     */
    private boolean isWifiAutoPlayOn() {
        return XprefManager.getSharedPreferences(BiliContext.getApplication(), "bili_main_settings_preferences")
                .getBoolean("pref_live_short_video_wifi_auto_play", true);
    }

    /**
     * apply() commits the change in memory at once and writes to disk in the background. The
     * tracking event carries "on" or "off" as its message.
     */
    private void setWifiAutoPlay(FollowingCard card, boolean isOn) {
        XprefManager.getSharedPreferences(BiliContext.getApplication(), "bili_main_settings_preferences")
                .edit()
                .putBoolean("pref_live_short_video_wifi_auto_play", isOn)
                .apply();

        String status = isOn ? "on" : "off";

        FollowDynamicEvent event = FollowDynamicEvent.Builder.eventId("dt_auto_play_ctrl")
                .followingCard(card)
                .msgAppend(status)
                .build();
        FollowingTraceReporter.reportDynamicEvent(event);
    }

    /**
     * Opens the decoration URL only when the card and its profile decorate card exist. The
     * tracking event is reported in every case, even for a null card.
     */
    private void onCardBackgroundClick(FollowingCard card) {
        if (card != null)
            if (card.description != null &&
                    card.description.profile != null &&
                    card.description.profile.decorateCard != null) {
                CardRouter.openUriResolver(getContext(), card.description.profile.decorateCard.decorationUrl, false);
            }
        FollowDynamicEvent event = FollowDynamicEvent.Builder.eventId("dt_card_moreoperations_cardbackground_click")
                .pageTab()
                .status()
                .build();
        FollowingTraceReporter.reportDynamicEvent(event);
    }

    public abstract void onCardRemoveAction(@Nullable FollowingCard card);

    protected abstract void onCardStatusAction(FollowingCard<Object> card);

    /**
     * The delete counts as successful only when the result is non-null with code 0; then
     * onUserAction receives the card's dynamic id. A BiliApiException shows its own message, and
     * any other failure or nonzero code shows the generic failure toast.
     */
    private void deleteCard(final FollowingCard card) {
        FollowingNetApi.deleteDynamic2(card.getDynamicId(), new ApiCallback<DeleteResult>() {
            @Override
            public void onDataSuccess(@Nullable DeleteResult result) {
                if (result != null && result.code == 0) {
                    ToastHelper.showShort(getContext(), R.string.delete_succ);
                    onUserAction(card.getDynamicId());
                } else {
                    ToastHelper.showShort(getContext(), R.string.delete_fail);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (t instanceof BiliApiException) {
                    BiliApiException exception = (BiliApiException) t;
                    ToastHelper.showShort(getContext(), exception.getMessage());
                } else {
                    ToastHelper.showShort(getContext(), R.string.delete_fail);
                }
            }

            @Override
            public boolean isCancel() {
                return FollowingCardFragment.this.getActivity() == null || FollowingCardFragment.this.getActivity().isFinishing();
            }
        });
    }


    /**
     * Does nothing when no card is pending. State 0 follows and 3 replays the like with a null
     * view, each followed by onCardStatusAction. State 2 replays the share, and state 4 only calls
     * onCardStatusAction. The reset runs after the switch, so anything a replayed call writes into
     * actionState is cleared as well.
     */
    public void handlePendingAction() {
        FollowingCard<Object> card = actionState.getCard();
        if (card != null) {
            switch (actionState.getState()) {
                case 0:
                    onFollowCard(card);
                    onCardStatusAction(card);
                    break;
                case 3:
                    onLikeClick(null, card);
                    onCardStatusAction(card);
                    break;
                case 2:
                    onShareClick(card);
                    break;
                case 4:
                    onCardStatusAction(card);
                    break;
            }
            actionState.setState(-1);
            actionState.setCard(null);
        }
    }


}
