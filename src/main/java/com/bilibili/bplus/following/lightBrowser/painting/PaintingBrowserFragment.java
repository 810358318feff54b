/*
 * Shows a painting card's pictures in a swipeable gallery, with an info layout over it that holds
 * the uploader, follow button, description and description switchers. newInstance packs the card
 * string, an optional extras bundle and the jump source into the arguments. parseArguments reads
 * the start page, origin rectangles and a prebuilt image list from those extras, and onViewCreated
 * wires the gallery callbacks, loads the images and asks the presenter to check follow state and
 * refresh. The presenter from createPresenter drives the view back through interface methods such
 * as showOrigin, setLoading and setOriginVisible. Closing runs the gallery, layout and
 * host-activity hide animators together and then finishes the activity, falling back to an
 * immediate finish. The options sheet opens only for a logged-in account, and onActivityResult
 * handles the login, follow, report and image-edit results.
 */
package com.bilibili.bplus.following.lightBrowser.painting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AccountLoginHelper;
import app.AppResources;
import app.player.AttentionLimitDialog;
import app.player.BarUtils;
import app.player.ErrorReporter2;
import app.player.CardRouter;
import app.player.TraceTitleUtil;

import com.bilibili.bplus.following.lightBrowser.ui.BaseLightBrowserFragment;
import com.bilibili.bplus.following.lightBrowser.ui.BrowserContracts;
import com.bilibili.bplus.following.lightBrowser.ui.LightBrowserActivity;
import com.bilibili.bplus.following.lightBrowser.ui.BrowserCardLayout;
import com.bilibili.bplus.following.publish.view.FollowingPublishActivity;
import com.bilibili.bplus.following.publish.view.ImageEditorLauncher;
import com.bilibili.bplus.following.widget.BrowserEllipsizeTextView;
import com.bilibili.bplus.following.widget.FollowingToast;
import com.bilibili.bplus.followingcard.CardActionHelper;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;
import com.bilibili.bplus.followingcard.helper.PictureUrls;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.imageviewer.ImageInfo;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PaintingBrowserFragment extends BaseLightBrowserFragment<PaintingCard> implements PaintingDragContract.PaintingDragView {
    /**
     * The jump source is set directly on the fragment and also stored under "key_from", which
     * parseArguments reads back. When extras is null, parseArguments leaves initialPage at 0 and
     * the rectangle and image lists null, so no enter animation plays and the images are built
     * from the card.
     */
    public static Fragment newInstance(String card, @Nullable Parcelable extras, int jumpFrom) {
        Bundle data = new Bundle();
        data.putString("card_string", card);
        if (extras != null) {
            data.putParcelable("extra", extras);
        }
        data.putInt("key_from", jumpFrom);
        PaintingBrowserFragment fragment = new PaintingBrowserFragment();
        fragment.setJumpFrom(jumpFrom);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Index of the picture the gallery opens on, taken from the extras key "current_page".
     */
    private int initialPage = 0;

    private PaintingBrowserView paintingLayout;
    private PaintingGalleryView galleryView;
    /**
     * Both rectangle lists go to galleryView.bind, and playEnterAnimation runs only when both of
     * them arrived in the extras.
     */
    private List<RectF> originRectsCropped;
    private List<RectF> originRectsFull;
    /**
     * When non-null, loadImages shows this list as given instead of building entries from the
     * card's pictures.
     */
    @Nullable
    private ArrayList<ImageInfo> images;

    private TextView counterView;
    private PaintingActionPresenter presenter;
    /**
     * Created on each showOptionDialog call; setDragEnabled forwards to it only once it exists.
     */
    private PaintingOptionDialog optionDialog;
    private ImageView descOpenButton, descCloseButton;

    /**
     * Installed on paintingLayout in onViewCreated. The profile and follow clicks are ignored
     * while interaction is locked, but the description toggle and the game message are not gated.
     */
    private PaintingBrowserView.PaintingBrowserCallback paintingCallback = new PaintingBrowserView.PaintingBrowserCallback() {
        @Override
        public void onProfileClick() {
            if (!isInteractionLocked())
                presenter.openUserSpace();
        }

        @Override
        public void onAttentionClick() {
            if (!isInteractionLocked()) {
                // The trace title is filled before the event is built so that the follow event
                // carries it.
                TraceTitleUtil.fillTraceTitle(card);
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                        .eventId("mini_browser_user_follow")
                        .followingCard(card)
                        .build());
                presenter.toggleFollow();
            }
        }

        @Override
        public void onDescToggle(boolean visual) {
            // The new visibility goes to the presenter first, then the event is reported with msg
            // "reveal" for visible or "hide" for hidden.
            presenter.onCollectChanged(visual);
            TraceTitleUtil.fillTraceTitle(card);
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                    .eventId("mini_browser_hide_info")
                    .followingCard(card)
                    .msg(visual ? "reveal" : "hide")
                    .build());
        }

        @Override
        public void onGameMsgClick() {
            // The first lambda returns null. The second receives the card's bottom details, opens
            // their jump URL and reports a game click; it also returns null.
            CardActionHelper.handleBottomDetails(card, () -> null, details -> {
                CardRouter.openUriFromCard(getContext(), details.jumpUrl, false);
                DynamicTraceReporter.reportEvent2("dt-minibrowser", "feed-card.game.click",
                        DynamicTraceReporter.buildTrackMap(card, true));

                return null;
            });
        }
    };

    /**
     * Passed to paintingLayout.bind in showOrigin; expanding the ellipsized text only reaches
     * onBrowserShown through dismissBrowser.
     */
    private BrowserEllipsizeTextView.ExpandClickListener ellipsizeCallback = new BrowserEllipsizeTextView.ExpandClickListener() {
        @Override
        public void onExpandClick() {
            dismissBrowser();
        }
    };

    @Override
    protected ViewGroup createBrowserView() {
        return new PaintingBrowserView(getContext());
    }

    @Override
    protected BrowserContracts.BrowserPageContract createPresenter() {
        // The presenter is kept in a typed field because the fragment calls methods the base
        // contract lacks, such as toggleFollow, setFollow, collected and shareListener.
        presenter = new PaintingActionPresenter(this, card, originalCard);
        return presenter;
    }

    @Override
    protected String getTypeName() {
        // The same string is written as the card's "minibrowser_type" track value in showOrigin
        // and sent with the topic-card event.
        return "ywh";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast depends on the base class returning the view from createBrowserView; a null
        // result throws here instead of failing on the lookups below.
        paintingLayout = (PaintingBrowserView) super.onCreateView(inflater, container, savedInstanceState);
        if (paintingLayout == null) {
            throw new IllegalArgumentException("getLayout == null");
        }

        galleryView = paintingLayout.findViewById(AppResources.IdRes.painting_container);
        // The counter is looked up inside the gallery, not the outer layout.
        counterView = galleryView.findViewById(AppResources.IdRes.counter);
        descOpenButton = paintingLayout.findViewById(AppResources.IdRes.desc_switcher_open);
        descCloseButton = paintingLayout.findViewById(AppResources.IdRes.desc_switcher_close);
        initViews();

        // setPaintingDragEnabled(true) shows the close switcher and hides the open one, unless
        // there is more data. Dragging on the host activity is turned off so that drag-to-close is
        // handled by the gallery's DragCloseListener. The cast fails if the host is not a
        // LightBrowserActivity.
        setPaintingDragEnabled(true);
        if (getActivity() != null) {
            (( LightBrowserActivity)getActivity()).setDragEnabled(false);
        }
        return paintingLayout;
    }

    /** The counter shows once the pictures are bound (PaintingGalleryView.bind). */
    private void initViews() {
        counterView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        paintingLayout.setBrowserPaintingContainerCallback(paintingCallback);
        super.onViewCreated(view, savedInstanceState);

        // A tap on an image goes through backHandler, the same path as the back key, so the
        // activity closes without a slide-close trace. backHandler is null until
        // createContainerCallback has run.
        galleryView.setOnImageClickListener(o -> {
            if (backHandler != null) {
                backHandler.onBackPressed();
            }
        });
        // A finished drag closes with report=true, so the slide close is traced. Drag progress is
        // mirrored on the host background, the layout and the gallery. When the drag ends, all
        // three animate back together over the duration the gallery passes in.
        galleryView.setDragCloseListener(new LightBrowserImageFragment.DragCloseListener() {
            @Override
            public void onDragClosed() {
                close(true);
            }

            @Override
            public void onDragProgress(float progress) {
                if (getHostActivity() != null) {
                    getHostActivity().setTransitionProgress(progress);
                    paintingLayout.setDragProgress(progress);
                    galleryView.setDragProgress(progress);
                }
            }

            @Override
            public void onDragEnd(int duration) {
                AnimatorSet set= new AnimatorSet();
                set.playTogether(paintingLayout.getReleaseAnimator(),
                        getHostActivity().createShowAnimator(),
                        galleryView.getReleaseAnimator());
                set.setDuration(duration);
                set.start();
            }
        });

        galleryView.setOnRetryListener(new PaintingGalleryView.OnRetryListener() {
        });
        // Hides the controls while a swipe is in progress and restores them afterwards.
        galleryView.setImageGestureListener(new DragStateListener());
        // Images are built from originalCard, while galleryView.bind also receives the fragment's
        // card field.
        loadImages(originalCard, initialPage);
        presenter.checkFollow();
        presenter.onPageRefresh();
        if (originRectsFull != null && originRectsCropped != null) {
            playEnterAnimation();
        }

        if (getActivity() != null) {
            applyStatusBarMargin(getActivity().getWindow());
        }
    }

    /**
     * On a window with a display cutout, the counter's top margin grows by the height of the first
     * cutout rectangle. For example, a margin of 24 and a cutout 80 high give 104. The margin is
     * added to rather than replaced, and the only caller is onViewCreated.
     */
    private void applyStatusBarMargin(@NotNull Window window) {
        if (BarUtils.hasDisplayCutout(window))
        {
            ViewGroup.MarginLayoutParams layoutParams= (ViewGroup.MarginLayoutParams) counterView.getLayoutParams();

            List<Rect> rects = BarUtils.getDisplayCutoutRects(window);
            if (rects.size() > 0)
            {
                layoutParams.topMargin += rects.get(0).height();
                counterView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected boolean isCommentEnabled() {
        return false;
    }

    /**
     * When interaction is locked, more data exists or the views are missing, the activity finishes
     * at once with no animation and no slide trace. Otherwise the gallery, layout and host hide
     * animators play together for 300 ms, and the activity finishes when they end. With
     * report=true the slide close is traced before finishing. If start throws, the error is
     * reported and the same trace-and-finish steps run immediately. overridePendingTransition(0,
     * 0) suppresses the window transition after finish.
     */
    public void close(boolean report) {
        if (isInteractionLocked() || hasMoreData() || paintingLayout == null || galleryView == null) {
            if (getActivity() != null) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }
            return;
        }

        Animator imageAnimator = galleryView.getCloseAnimator();

        AnimatorSet set = new AnimatorSet();
        set.playTogether(imageAnimator,
                paintingLayout.getCloseAnimator(),
                getHostActivity().createHideAnimator());

        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() != null) {
                    if (report) {
                        getHostActivity().traceSlideClose();
                    }

                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });

        try {
            set.start();
        } catch (Exception e) {
            ErrorReporter2.report(e);
            if (getActivity() != null) {
                if (report) {
                    getHostActivity().traceSlideClose();
                }

                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Only the host's background animator plays, for 300 ms; nothing runs when the host returns no
     * animator.
     */
    private void playEnterAnimation() {
        AnimatorSet set = new AnimatorSet();
        Animator ani = getHostActivity().createBackgroundAnimator();
        if (ani != null) {
            set.playTogether(ani);
            set.setDuration(300);
            set.start();
        }
    }

    private LightBrowserActivity getHostActivity() {
        return (LightBrowserActivity) getActivity();
    }

    @Override
    protected int getCommentType() {
        return 11;
    }

    /**
     * The base parsing runs first. jumpFrom is then re-read and becomes -1 when the key is absent.
     * When both cards have the needed parts, the original item's title is copied into
     * card.description.traceTitle for tracing.
     */
    @Override
    protected void parseArguments() {
        super.parseArguments();

        if (getArguments() != null) {
            jumpFrom = getArguments().getInt("key_from", -1);
            Bundle extraData = getArguments().getParcelable("extra");
            if (extraData != null) {
                initialPage = extraData.getInt("current_page", 0);
                originRectsCropped = extraData.getParcelableArrayList("origin_rects_cropped");
                originRectsFull = extraData.getParcelableArrayList("origin_rects_full");

                images = extraData.getParcelableArrayList("images");
            }
        }

        if (card != null && card.description != null) {
            if (originalCard != null && ((PaintingCard) originalCard).item != null) {
                card.description.traceTitle = ((PaintingCard) originalCard).item.title;
            }
        }
    }

    @Override
    protected String getMinibrowserType() {
        return "pic";
    }

    @Override
    protected long getDefaultReplyCount() {
        // Falls back to 0 when the original card has no item.
        return ((PaintingCard) originalCard).item != null ? ((PaintingCard) originalCard).item.reply : 0;
    }

    /**
     * Resets the layout and disables interaction before asking the gallery to retry; nothing
     * happens before the gallery exists.
     */
    @Override
    public void onSharePageRequested() {
        if (galleryView != null) {
            paintingLayout.resetViews();
            setInteractionEnabled(false);
            galleryView.retry();
        }
    }

    /**
     * Back closes with report=false. The close trace is sent only when there is no more data, and
     * true is always returned so the key is consumed.
     */
    class BackKeyHandler extends BrowserCallback {
        boolean onBackPressed() {
            close(false);

            if (!hasMoreData()) {
                getHostActivity().traceClose();
            }

            return true;
        }
    }

    /**
     * Repeated reports of the same state are ignored through lastState, which starts at 0, so a
     * first report of 0 does nothing. State 1 records whether descView was visible and then hides
     * the controls; state 0 restores that recorded visibility. For example, a visible description
     * followed by states 1 then 0 gives onFollowChanged(false) and then onFollowChanged(true).
     * Other states are ignored.
     */
    private class DragStateListener implements LightBrowserImageFragment.GestureCallback {
        private boolean dragging = false;

        private int lastState;

        private boolean infoVisible;

        @Override
        public void onSwipeDirection(int state) {
            if (lastState != state) {
                lastState = state;
                switch (state) {
                    case 0:
                        presenter.onFollowChanged(infoVisible);
                        break;
                    case 1:
                        // remember whether the controls were shown before hiding them
                        infoVisible = descView.getVisibility() == View.VISIBLE;
                        presenter.onFollowChanged(false);
                        break;
                }
            }
        }

        @Override
        public void onCloseRequest() {
            // A close request hides the controls without recording their visibility.
            presenter.onFollowChanged(false);
        }
    }

    @Override
    protected int getOid() {
        // The item id is narrowed to int; 0 when the original card or its item is missing.
        return originalCard != null && ((PaintingCard) originalCard).item != null ? (int) ((PaintingCard) originalCard).item.id : 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isToComment) {
            // With isToComment set, the presenter is told about a scroll to this card's oid once
            // the activity exists.
            presenter.onPageScrolled(getOid(), 3, false);
        }
    }

    /**
     * A logged-in account sees the options at once. Otherwise login starts with request code 100,
     * and a RESULT_OK for that code makes onActivityResult open the options.
     */
    @Override
    public void onReady() {
        if (originalCard == null || getActivity() == null)
            return;

        if (BiliAccount.getInstance(getActivity()).isLoggedIn()) {
            showOptionDialog();
        } else {
            AccountLoginHelper.startLoginFromFragment(this, 100);
        }
    }

    /**
     * Only the change to visible is reported. The report sends the operation-show event and
     * exposure, a topic-card show carrying the dynamic id and type name when the card has a topic,
     * and the game show.
     */
    @Override
    protected void onControlsVisibilityChanged(boolean visible) {
        if (visible) {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("mini_browser_operation_show")
                    .followingCard(card)
                    .build());

            DynamicTraceReporter.reportExposure(card, "dt-minibrowser", "operation.0.show");
            if (card.getLitteTopic() != null) {
                Map<String,String> extra = new HashMap<>();
                extra.put("dynamic_id", String.valueOf(card.getDynamicId()));
                extra.put("minibrowser_type", getTypeName());

                DynamicTraceReporter.reportEvent("dt-minibrowser", "feed-card.topic-card.show", extra);
            }

            traceGameShow();
        }
    }

    private void traceGameShow() {
        // Uses the same bottom-details pattern as onGameMsgClick but reports a show event instead
        // of opening the URL.
        CardActionHelper.handleBottomDetails(card, () -> null, details -> {
            DynamicTraceReporter.reportEvent("dt-minibrowser", "feed-card.game.show",
                    DynamicTraceReporter.buildTrackMap(card, true));

            return null;
        });
    }

    /**
     * After the base report, the presenter's collect state and the gallery's page-show state are
     * refreshed. Controls already visible are reported again as shown, and the presenter is told
     * to show the controls.
     */
    @Override
    protected void reportPageShow() {
        super.reportPageShow();

        presenter.toggleCollect();
        galleryView.onPageShow();
        onBrowserShown();
        if (descView.getVisibility() == View.VISIBLE) {
            onControlsVisibilityChanged(true);
        }

        presenter.onFollowChanged(true);
    }

    @Override
    protected void reportPageHide() {
        super.reportPageHide();
        galleryView.onPageHide();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onStop();
    }

    @Override
    public void showOrigin() {
        // Binds the info layout with both cards, the reply count and the expand callback, then
        // tags the card's track values with the browser type.
        paintingLayout.bind(card, originalCard, replyCount, ellipsizeCallback);
        card.putExtraTrackValue("minibrowser_type", "ywh");
    }

    @Override
    public void setOriginVisible(boolean visible) {
        // Re-enables the attention view before updating its button for the given state.
        paintingLayout.attentionView.setEnabled(true);
        paintingLayout.updateAttentionButton(visible);
    }

    @Override
    public void setLoading(boolean loading) {
        // Nothing changes when the original card or its uploader is missing.
        if (originalCard == null || ((PaintingCard) originalCard).user == null) {
            return;
        }

        // The follow button is hidden on the user's own post or while loading. For example, an
        // account mid of 5 and an uploader uid of 5 give GONE. Otherwise the button shows and the
        // follow-show trace may fire.
        if (BiliAccount.getInstance(getActivity()).getMid() == ((PaintingCard) originalCard).user.uid || loading) {
            paintingLayout.attentionView.setVisibility(View.GONE);
        } else {
            paintingLayout.attentionView.setVisibility(View.VISIBLE);
            showHeader();
        }
    }

    private void showHeader() {
        // The follow-show trace is sent only when there is no more data.
        if (!hasMoreData())
            getHostActivity().traceUserFollowShow();
    }

    @Override
    public void dismissBrowser() {
        onBrowserShown();
    }

    @Override
    public String bindCardData() {
        // Returns the current image's origin URL, or an empty string when no image is current.
        return galleryView.getCurrentImageInfo() != null ? galleryView.getCurrentImageInfo().getOriginUrl() : "";
    }

    @Override
    public void hideOrigin() {
        paintingLayout.attentionView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void retryLoad() {
        if (getActivity() != null) {
            new AttentionLimitDialog(getActivity()).show();
        }
    }

    @Override
    public boolean isOriginLoaded() {
        // Always false.
        return false;
    }

    @Override
    public void setDragEnabled(boolean enabled) {
        // A true value switches the open sheet's collect entry to "cancel"; with no sheet yet
        // created it does nothing.
        if (optionDialog != null) {
            optionDialog.updateCollectState(enabled);
        }
    }

    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a live context is handled. Code 104 shows the report-success toast.
        // Code 100, the login started from onReady, opens the options. Code 101 has the presenter
        // call setFollow(false) for the uploader. Code 102 forwards the edited images to the
        // publish screen. Any other code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && getContext() != null) {
            if (requestCode == 104) {
                FollowingToast.showToastRes(getContext(), AppResources.StringRes.following_report_success);
            } else if (requestCode == 100) {
                showOptionDialog();
            } else if (requestCode == 101) {
                if (originalCard != null && ((PaintingCard) originalCard).user != null) {
                    presenter.setFollow(false, ((PaintingCard) originalCard).user.uid);
                }
            } else if (requestCode == 102) {
                if (getActivity() != null) {
                    Intent intent = ImageEditorLauncher.withEditedImages(data);
                    intent.setClass(getActivity(), FollowingPublishActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    private void loadImages(PaintingCard card, int initialPage) {
        // Without pictures nothing is bound, and the counter stays invisible from initViews.
        if (card == null || card.item == null || card.item.pictures == null) {
            return;
        }

        ArrayList<ImageInfo> list = new ArrayList<>();
        if (images != null) {
            list.addAll(images);
        } else {
            for (int i = 0; i < card.item.pictures.size(); i++) {
                PictureItem pic = card.item.pictures.get(i);
                // imgSize is converted to int before it is multiplied by 1024, so 150 gives
                // 153600. PictureUrls chooses the third URL for the current activity.
                list.add(new ImageInfo(pic.webpSrc(), pic.imgSrc, PictureUrls.getPictureUrl(getActivity(), pic), (int) pic.imgSize * 1024, pic.getImgWidth(), pic.getImgHeight()));
            }
        }

        galleryView.bind(getChildFragmentManager(), list, initialPage, originRectsCropped, originRectsFull, this.card);
    }

    private void showOptionDialog() {
        // The sheet opens only when interaction is unlocked, the original card has an item,
        // uploader and picture list, and an activity exists.
        if (isInteractionLocked()
                || originalCard == null
                || ((PaintingCard) originalCard).item == null
                || ((PaintingCard) originalCard).user == null
                || ((PaintingCard) originalCard).item.pictures == null
                || getActivity() == null)
            return;

        onBrowserShown();
        // A card with fewer than 2 pictures uses the singular labels, and the collect entry starts
        // from the presenter's collected flag.
        optionDialog = new PaintingOptionDialog(getActivity(), (int) ((PaintingCard) originalCard).item.id,
                ((PaintingCard) originalCard).user.uid,
                presenter.collected,
                ((PaintingCard) originalCard).item.pictures.size() < 2,
                galleryView.getCurrentImageInfo());
        optionDialog.setListener(presenter.shareListener);
        // Closing the sheet without a share ready calls dismissBrowser. The sheet's own share
        // click clears this listener before dismissing.
        optionDialog.setOnDismissListener(dialog -> {
            if (!presenter.shareReady) {
                dismissBrowser();
            }
        });
        optionDialog.show();
    }

    /**
     * Created in createContainerCallback; the gallery's image-click listener calls it.
     */
    private BackKeyHandler backHandler;

    @Override
    protected BrowserCardLayout.ContainerCallback createContainerCallback() {
        backHandler = new BackKeyHandler();
        return backHandler;
    }

    @Override
    public void setPaintingDragEnabled(boolean enabled) {
        // With more data nothing changes and nothing is reported. Enabled shows the close switcher
        // and hides the open one, disabled the reverse, and the button-show event carries "0" for
        // enabled or "1" for disabled.
        if (!hasMoreData()) {
            descCloseButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            descOpenButton.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);

            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("mini_browser_button_show")
                    .followingCard(card)
                    .args(enabled ? "0" : "1")
                    .build());
        }
    }
}
