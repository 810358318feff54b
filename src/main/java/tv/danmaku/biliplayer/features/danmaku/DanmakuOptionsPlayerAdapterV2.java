/*
 * Adds a danmaku options panel to the player. When the controller's settings button is tapped, or
 * a show-popup event names DanmakuSettings, it inflates a scrolling list of editable sections and
 * shows it in a PopupWindow: docked right in landscape, at the bottom in vertical fullscreen. The
 * content view and popup are built lazily and reused until the media controller changes, which
 * clears both so the next show rebuilds them. Every section gets the shared DanmakuHost delegate
 * for params, config and event posting, and on dismiss each built section is detached and an
 * options-commit event is posted. A sign-in subscription opened on first show and closed on
 * activity stop can dismiss the panel after login.
 */
package tv.danmaku.biliplayer.features.danmaku;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.player.EventHub;
import app.player.NeuronsEventReporter;
import app.player.OverlayController;
import app.player.PlayerContext2;
import app.player.PlayerRouting;
import app.player.PlayerSettings;
import player.R;

import bolts.Continuation;
import bolts.Task;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.commons.ArrayUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController;
import tv.danmaku.biliplayer.context.controller.DemandVerticalController;
import tv.danmaku.biliplayer.context.controller.PlayerControllerView;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.danmaku.view.DanmakuCheckSection;
import tv.danmaku.biliplayer.features.danmaku.view.DanmakuMaskSection;
import tv.danmaku.biliplayer.features.danmaku.view.DanmakuRecommendSection;
import tv.danmaku.biliplayer.features.danmaku.view.DanmakuSettingsPanel;
import tv.danmaku.biliplayer.features.danmaku.view.DividerSection;
import tv.danmaku.biliplayer.features.danmaku.view.EditableSectionHeader;
import tv.danmaku.biliplayer.features.danmaku.view.EditableSectionHolder;
import tv.danmaku.biliplayer.features.danmaku.view.KeywordsBlockSection;
import tv.danmaku.biliplayer.features.danmaku.view.SectionNestedScrollView;
import tv.danmaku.biliplayer.features.danmaku.view.SubtitleBlockSection;
import tv.danmaku.biliplayer.features.danmaku.view.TypeBlockSection;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;

public final class DanmakuOptionsPlayerAdapterV2 extends PlayerAdapter implements EventHub.EventListener {

    /**
     * True while mPassportObserver is subscribed to SIGN_IN. It stops repeated shows from
     * subscribing twice and tells onActivityStop whether there is anything to unsubscribe.
     */
    private boolean isSubscribeSignIn = false;
    /**
     * Screen mode sampled by showDanmaku. initPopupWindow reads it to pick the popup's size and
     * animation, so it must be set before the popup is first created.
     */
    private PlayerScreenMode mCurrentScreenMode = null;
    /**
     * Installed on landscape and PlayerControllerView controllers. It stores the tapped top view,
     * which is the popup anchor on API M and below, then opens the panel. Nothing happens while
     * getPrefAccessor returns null.
     */
    private DemandLandscapeController.DanmakuSettingListener mSettingActionCallback = new DemandLandscapeController.DanmakuSettingListener() {
        @Override
        public void onDanmakuSettingClick(View rootView, View topView) {
            if (getPrefAccessor() != null) {
                mTopView = topView;
                showDanmaku();
            }
        }
    };
    /**
     * Runs on every dismissal, whatever caused it. It removes this popup's hash from the
     * shown-set, hides the controllers only if showDanmaku set the flag, and leaves edit mode. It
     * then detaches each section that was built and posts the commit event plus a mask-click
     * report whose value is "1" when masking is on and "2" when off.
     */
    private PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {

            if (mPopupWindow != null) {
                mDanmakuPlayerDelegate.setDanmakuState(false, mPopupWindow.hashCode());
                // The flag is cleared before acting, so a later dismiss without a new show skips
                // hideMediaControllers.
                if (mDanmakuPannelShown) {
                    mDanmakuPannelShown = false;
                    hideMediaControllers();
                }

                // Leaving edit mode here means the next show opens in the normal, non-edit list.
                if (mRecyclerView != null && mRecyclerView.isInEditMode()) {
                    mRecyclerView.hide();
                }

                if (mDanmakuRecommendSection != null) {
                    mDanmakuRecommendSection.onDetach();
                }
                if (mDanmakuMaskSection != null) {
                    mDanmakuMaskSection.onDetach();
                }
                if (mDanmakuBlockSectionSettings != null) {
                    mDanmakuBlockSectionSettings.onDetach();
                }
                if (mDanmakuBlockSectionBySubtitle != null) {
                    mDanmakuBlockSectionBySubtitle.onDetach();
                }
                if (mDanmakuCheckSection != null) {
                    mDanmakuCheckSection.onDetach();
                }
                if (mDanmakuBlockSectionByType != null) {
                    mDanmakuBlockSectionByType.onDetach();
                }
                if (mDanmakuBlockSectionByKeywords != null) {
                    mDanmakuBlockSectionByKeywords.onDetach();
                }

                // Posted only after every built section has detached.
                postEvent("DemandPlayerEventKVOOptionsCommit");
                postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                        "vplayer_danmaku_set_mask_click", "click",
                        PlayerSettings.DanmakuSettings.isMaskEnabled()? "1": "2", "");
            }

        }
    };

    private static final String DANMAKU_SETTING_TIPS = "danmaku_setting_tips_display";

    /**
     * Controller view that hosted the tapped settings button. On API M and below it anchors the
     * popup; when null, the root view is used instead.
     */
    protected View mTopView;
    /**
     * Inflated panel layout, built once by initView and reused until onMediaControllerChanged
     * nulls it.
     */
    private View mContentView;

    /**
     * Created lazily by initPopupWindow and kept across shows. It is nulled on controller change
     * so a new one wraps the newly inflated content.
     */
    protected PopupWindow mPopupWindow;

    /**
     * Set when showDanmaku hides the controllers, so the dismiss listener knows to run
     * hideMediaControllers again.
     */
    private boolean mDanmakuPannelShown;
    /**
     * Hash codes of popups currently on screen, kept by setDanmakuState. It is a
     * CopyOnWriteArrayList created on first use.
     */
    private List<Integer> mPopupWindowsShown;
    /**
     * Host shared by every section. It forwards params, config reader, player controller, activity
     * and root view to this adapter; logInfo goes to postEvent and logDebug discards its input.
     */
    private DanmakuHost mDanmakuPlayerDelegate = new DanmakuHost() {

        @Override
        public PlayerParams getPlayerParams() {
            return DanmakuOptionsPlayerAdapterV2.this.getPlayerParams();
        }

        @Override
        public IDanmakuParams getDanmakuParams() {
            // Requires player params to be present, as it reads danmakuParams without a check.
            return getPlayerParams().danmakuParams;
        }

        @Override
        public ConfigReader getPlayerContext() {
            return getPrefAccessor();
        }

        @Override
        public PlayerContext2 getDanmakuConfig() {
            // Hands back mPlayerController itself.
            return mPlayerController;
        }

        @Override
        public PlayerAdapter getAdapter() {
            return DanmakuOptionsPlayerAdapterV2.this;
        }

        @Override
        public void logInfo(String type, Object... params) {
            postEvent(type, params);
        }

        @Override
        public void logDebug(String type, Object... params) {
        }

        @Override
        public Activity getActivity() {
            return DanmakuOptionsPlayerAdapterV2.this.getActivity();
        }


        @Override
        public void setDanmakuState(boolean show, int hashCode) {
            if (mPopupWindowsShown == null) {
                mPopupWindowsShown = new CopyOnWriteArrayList<Integer>();
            }
            boolean hashCodeExist = mPopupWindowsShown.contains(hashCode);
            if (show) {
                if (!hashCodeExist)
                    mPopupWindowsShown.add(hashCode);
            } else {
                if (hashCodeExist)
                    mPopupWindowsShown.remove((Integer) hashCode);
            }

        }

        @Override
        public View getDanmakuView() {
            return getRootView();
        }
    };
    /**
     * Groups the mask divider and mask holder so both panel builders can show or hide them as a
     * pair.
     */
    private SectionViewRegistry mDanmakuMaskSectionHolder;
    private DanmakuMaskSection mDanmakuMaskSection;
    private SubtitleBlockSection mDanmakuBlockSectionBySubtitle;
    private TypeBlockSection mDanmakuBlockSectionByType;
    private KeywordsBlockSection mDanmakuBlockSectionByKeywords;
    private DanmakuRecommendSection mDanmakuRecommendSection;
    private DanmakuSettingsPanel mDanmakuBlockSectionSettings;
    /**
     * Scroll container that owns every section. show enters edit mode and hide leaves it.
     */
    private SectionNestedScrollView mRecyclerView;
    private DanmakuCheckSection mDanmakuCheckSection;

    public DanmakuOptionsPlayerAdapterV2(@NonNull PlayerContext2 playerController) {
        super(playerController);
    }

    /**
     * Decides the mask state once per activity creation. A stored user choice wins; otherwise the
     * routing config default is used, chosen by whether playback is an episode. The result is
     * stored in PlayerSettings and also sets looping on the danmaku params. For example, with no
     * stored choice on an episode, isDanmakuMaskEnabled(true) decides.
     */
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);

        Context context = getContext();
        if (context != null) {
            PlayerParams playerParams = getPlayerParams();
            boolean isEpisode = playerParams != null && playerParams.isEpisode();
            boolean maskEnabled;
            if (PlayerSettings.DanmakuSettings.isMask(context)) {
                maskEnabled = PlayerSettings.DanmakuSettings.getMask(context, false);
            } else {
                maskEnabled = PlayerRouting.PlayerConfig.isDanmakuMaskEnabled(isEpisode);
            }
            PlayerSettings.DanmakuSettings.setMaskEnabled(maskEnabled);
            if (playerParams != null) playerParams.danmakuParams.setLooping(maskEnabled);
        }


    }

    /**
     * Dismisses the panel before the base class stops, then drops the sign-in subscription. The
     * flag is cleared even when unsubscribe throws, so the next show subscribes again.
     */
    @Override
    public void onActivityStop() {
        hideDanmakuPannel();
        super.onActivityStop();
        if (isSubscribeSignIn) {
            Context context = getContext();
            try {
                BiliAccount.getInstance(context).unsubscribe(Topic.SIGN_IN, mPassportObserver);
            } catch (Exception exp) {
                // unsubscribing may fail; ignored
            }
            isSubscribeSignIn = false;
        }
    }

    /**
     * Points the settings button of the new controller at this adapter and adjusts the text-size
     * scale for some controller switches. A new PlayerControllerView (not a
     * DemandLandscapeController) gets size times speed. A move from PlayerControllerView to
     * DemandVerticalController gets the 0.83 scaling. Every change then drops the cached popup and
     * content.
     */
    @Override
    public void onMediaControllerChanged(OverlayController oldController,
                                         OverlayController newController) {
        super.onMediaControllerChanged(oldController, newController);
        if (newController instanceof DemandLandscapeController) {
            ((DemandLandscapeController) newController).setDanmakuSettingListener(mSettingActionCallback);
        } else if (newController instanceof PlayerControllerView) {
            ((PlayerControllerView) newController).setDanmakuSettingListener(mSettingActionCallback);
            initVerticalDanmakuSize();
        } else if (newController instanceof DemandVerticalController) {
            if (oldController instanceof PlayerControllerView) {
                initStartOfDanmakuSize();
            }
        }

        // Dropping both references forces initView and initPopupWindow to build fresh ones on the
        // next show.
        mPopupWindow = null;
        mContentView = null;
    }

    /**
     * Subscribes to four event names; onEvent acts only on the dismiss-all and show-popup ones.
     */
    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this,
                "DemandPlayerEventDismissAllPopupWindow",
                "DemandPlayerEventShowPopupWindow",
                "DemandPlayerEventFeedback",
                "DemandPlayerEventDanmakuGetId"
        );
    }

    /**
     * Show-popup opens the panel only when its params include DanmakuSettings, and dismiss-all
     * hides it only if it is on screen. Feedback and DanmakuGetId events fall through with no
     * action here.
     */
    @Override
    public void onEvent(String event, Object... params) {
        if ("DemandPlayerEventDismissAllPopupWindow".equals(event)) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                hideDanmakuPannel();
            }
        } else if ("DemandPlayerEventShowPopupWindow".equals(event)
                && ArrayUtils.contains(params, DemandPlayerEvent.DemandPopupWindows.DanmakuSettings)) {
            showDanmaku();
        }
    }

    /**
     * Marks the panel as shown and hides the controllers before choosing a layout by screen mode.
     * Only LANDSCAPE and VERTICAL_FULLSCREEN open a panel.
     */
    private void showDanmaku() {
        if (mPlayerController != null) {
            mDanmakuPannelShown = true;
            hideMediaControllers();
            // Kept in the field because initPopupWindow reads it rather than taking it as an
            // argument.
            mCurrentScreenMode = getCurrentScreenMode();
            if (mCurrentScreenMode == PlayerScreenMode.LANDSCAPE) {
                showLandscapeDanmakuPanel();
            } else if (mCurrentScreenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
                showVerticalDanmakuPanel();
            }
        }
    }

    /**
     * Builds the side panel. It subscribes to sign-in once, inflates or reuses the content, and
     * wraps it in the popup. Measuring and showing are deferred to a runnable posted on the root
     * view, which re-checks the popup for null because a controller change may clear it meanwhile.
     */
    private void showLandscapeDanmakuPanel() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (!isSubscribeSignIn) {
                BiliAccount.getInstance(activity).subscribe(Topic.SIGN_IN, mPassportObserver);
                isSubscribeSignIn = true;
            }

            initView(activity, getLandscapeLayoutId());
            initPopupWindow(mContentView);

            mPopupWindow.setContentView(mContentView);
            mContentView.requestFocus();

            getRootView().post(new Runnable() {
                @Override
                public void run() {
                    if (mPopupWindow != null) {
                        View contentView = mPopupWindow.getContentView();
                        if (contentView != null) {
                            // Measures with no width limit, so the popup takes the content's
                            // natural width.
                            contentView.measure(
                                    View.MeasureSpec.UNSPECIFIED, ViewGroup.LayoutParams.MATCH_PARENT);
                            int width = contentView.getMeasuredWidth();
                            mPopupWindow.setWidth(width);
                            // Above API M the popup drops down from the root view, right-aligned.
                            // On M and below it is placed with showAtLocation against mTopView
                            // when known, else against the root view offset by its width.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                PopupWindowCompat.showAsDropDown(mPopupWindow, getRootView(), 0, 0, Gravity.RIGHT);
                            } else {
                                if (mTopView == null) {
                                    mPopupWindow.showAtLocation(getRootView(), Gravity.RIGHT, getRootView().getWidth(), 0);
                                } else {
                                    mPopupWindow.showAtLocation(mTopView, Gravity.RIGHT, 0, 0);
                                }
                            }
                            // The hash is recorded only once the popup has actually been shown.
                            mDanmakuPlayerDelegate.setDanmakuState(true, mPopupWindow.hashCode());
                        }
                    }
                }
            });

            PlayerParams playerParams = getPlayerParams();
            // mask sections are shown only when the video has mask params
            if (playerParams != null && playerParams.danmakuParams.getMaskParams() != null) {
                mDanmakuMaskSectionHolder.setSectionsVisibility(View.VISIBLE);
            } else {
                mDanmakuMaskSectionHolder.setSectionsVisibility(View.GONE);
            }

        }
    }

    /**
     * Same flow as the landscape panel, but full width and sized to the content's natural height,
     * docked at the bottom.
     */
    private void showVerticalDanmakuPanel() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (!isSubscribeSignIn) {
                BiliAccount.getInstance(activity).subscribe(Topic.SIGN_IN, mPassportObserver);
                isSubscribeSignIn = true;
            }

            initView(activity, getVerticalLayoutId());
            initPopupWindow(mContentView);

            mPopupWindow.setContentView(mContentView);
            mContentView.requestFocus();
            getRootView().post(new Runnable() {
                @Override
                public void run() {
                    if (mPopupWindow != null) {
                        View contentView = mPopupWindow.getContentView();
                        // Height is measured unconstrained, so the popup fits the full height of
                        // its content.
                        contentView.measure(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.UNSPECIFIED);
                        int height = contentView.getMeasuredHeight();
                        mPopupWindow.setHeight(height);
                        // Above API M it drops down from the root view with bottom gravity; on M
                        // and below showAtLocation is used, as in the landscape panel.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            PopupWindowCompat.showAsDropDown(mPopupWindow, getRootView(), 0, 0, Gravity.BOTTOM);
                        } else {
                            if (mTopView == null) {
                                mPopupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, getRootView().getWidth(), 0);
                            } else {
                                mPopupWindow.showAtLocation(mTopView, Gravity.BOTTOM, 0, 0);
                            }
                        }
                        // The hash is recorded only once the popup has actually been shown.
                        mDanmakuPlayerDelegate.setDanmakuState(true, mPopupWindow.hashCode());
                    }
                }
            });

            PlayerParams playerParams = getPlayerParams();
            // mask sections are shown only when the video has mask params
            if (playerParams != null && playerParams.danmakuParams.getMaskParams() != null) {
                mDanmakuMaskSectionHolder.setSectionsVisibility(View.VISIBLE);
            } else {
                mDanmakuMaskSectionHolder.setSectionsVisibility(View.GONE);
            }

        }
    }

    /**
     * Creates the popup once per content view, sized and animated by mCurrentScreenMode. Landscape
     * is wrap-width and full-height with the side animation; vertical fullscreen is full-width and
     * wrap-height with the bottom animation. The transparent background plus outside-touchable
     * lets a tap outside dismiss it, which runs mOnDismissListener.
     */
    private void initPopupWindow(View contentView) {
        if (mPopupWindow == null) {
            if (mCurrentScreenMode == PlayerScreenMode.LANDSCAPE) {
                mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mPopupWindow.setAnimationStyle(R.style.BPlayer_Animation_SidePannel);
            } else if (mCurrentScreenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
                mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setAnimationStyle(R.style.BPlayer_Animation_SidePannel_Bottom);
            }
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(mOnDismissListener);
            // The input-method settings, with the focus set below, let the soft keyboard open for
            // text fields inside the panel. The pan mode is used from Lollipop on and the resize
            // mode before it.
            mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
        // Set on every show, as hideDanmakuPannel drops it.
        mPopupWindow.setFocusable(true);
        // Posted on every show, including when an existing popup is reused.
        postEvent("BasePlayerEventPopupWindow");
    }

    /**
     * Clears view focus and popup focusability before dismissing, and initPopupWindow restores
     * focusability on the next show. Nothing happens when the popup is absent or already hidden.
     */
    private void hideDanmakuPannel() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            if (mContentView != null) mContentView.clearFocus();

            mPopupWindow.setFocusable(false);
            mPopupWindow.dismiss();
        }
    }

    /**
     * Any screen-mode change dismisses the panel, because its size and docking side were fixed for
     * the old mode.
     */
    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode currentScreenMode, PlayerScreenMode targetMode) {
        super.onPlayerScreenModeChanged(currentScreenMode, targetMode);
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * On sign-in, refreshes account info in the background when none is cached. Back on the UI
     * thread it dismisses the panel if isPlayerAuthor holds for the current params. Per bolts
     * continueWith, the continuation runs even when the background step threw.
     */
    private AccountListener mPassportObserver = new AccountListener() {
        @Override
        public void onChange(Topic topic) {
            if (topic == Topic.SIGN_IN) {
                Task.callInBackground(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        BiliAccount passport = BiliAccount.getInstance(getContext());
                        if (passport.getAccountInfo2() == null)
                            passport.refreshAccountInfo();
                        return null;
                    }
                }).continueWith(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        if (DanmakuCommentUtils.isPlayerAuthor(getContext(), getPlayerParams())) {
                            changeBlock2Up();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    };

    /**
     * Only dismisses; the dismiss listener then performs the usual teardown.
     */
    private void changeBlock2Up() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Sends a feedback report for the current video through the routing layer. It carries the
     * avid, cid and season id from resolveParams, the play index description as quality when
     * present (else null), and both jump spmids from the params bundle (else empty). Nothing
     * happens unless the activity is a FragmentActivity and resolve params exist.
     */
    protected void feedback() {
        Activity activity = getActivity();
        PlayerParams playerParams = getPlayerParams();
        if (activity instanceof FragmentActivity && playerParams != null && playerParams.videoParams != null
                && playerParams.videoParams.resolveParams != null) {
            long mAvid = playerParams.videoParams.resolveParams.mAvid;
            long mCid = playerParams.videoParams.resolveParams.mCid;
            long mSeasonId = playerParams.videoParams.resolveParams.getSeasonId();
            String mQuality = null;

            MediaResource mediaResource = playerParams.videoParams.getMediaResource();
            if (mediaResource != null) {
                PlayIndex playIndex = mediaResource.getPlayIndex();
                if (playIndex != null) {
                    mQuality = playIndex.description;
                }
            }

            ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
            String jumpSpmid = bundle.getValue("bundle_key_player_params_jump_spmid", "");
            String jumpFromSpmid = bundle.getValue("bundle_key_player_params_jump_from_spmid", "");

            PlayerRouting.ReportRouter.reportFeedback(activity,
                    mAvid,
                    mCid,
                    mSeasonId,
                    playerParams.isEpisode(),
                    true,
                    mQuality, jumpSpmid, jumpFromSpmid);
        }
    }

    /**
     * Builds the section list once per content view, in this order: edit header, recommend section
     * only for new-style danmaku, mask divider and holder in the registry, subtitle block only
     * when the bundle flag is set, then type, settings, keywords and check sections, each after a
     * divider. Every call rebinds recommend listeners and scrolls to the top.
     */
    private void initView(Context context, int layoutId) {
        if (mContentView == null) {
            ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
            mContentView = LayoutInflater.from(context).inflate(layoutId, null, false);
            mRecyclerView = (SectionNestedScrollView) mContentView.findViewById(R.id.recycler);
            EditableSectionHeader header = new EditableSectionHeader();
            // Toggles edit mode and reports each built section's state. A span size of 2 maps to 0
            // in ReprotInfo and 2 in the neurons report, and any other size maps to 1 in both. For
            // example, a type section with span 2 gives filtertype 0 and setFilterType(2).
            // Sections that were not built keep the default 1.
            header.setOnEditStateListener(new EditableSectionHeader.EditStateListener() {
                @Override
                public void onEditStateChanged() {
                    if (mRecyclerView != null) {
                        NeuronsEventReporter.DanmakuSetReportInfo reportinfo
                                = new NeuronsEventReporter.DanmakuSetReportInfo();

                        int CloudFilterState = 1;
                        int FilterTypeState = 1;
                        int SafeTitleState = 1;
                        int DanmakuSetState = 1;
                        int OpenFilterState = 1;
                        int DanmakuButtonState = 1;
                        if (mDanmakuRecommendSection != null) {
                            int recommendState = mDanmakuRecommendSection.getSpanSize();
                            CloudFilterState = (recommendState == 2) ? 0 : 1;
                            reportinfo.setAiFilter((recommendState == 2) ? 2 : 1);
                        }
                        if (mDanmakuMaskSection != null) {
                            int maskVisibility = mDanmakuMaskSection.getSpanSize();
                            PlayerParams playerParams = getPlayerParams();
                            // The mask field is reported only when the video has mask params, the
                            // same condition that makes its sections visible.
                            if (playerParams != null && playerParams.danmakuParams.getMaskParams() != null) {
                                reportinfo.setDanmakuMask((maskVisibility == 2) ? 2 : 1);
                            }
                        }
                        if (mDanmakuBlockSectionByType != null) {
                            int typeState = mDanmakuBlockSectionByType.getSpanSize();
                            FilterTypeState = (typeState == 2) ? 0 : 1;
                            reportinfo.setFilterType((typeState == 2) ? 2 : 1);
                        }
                        if (mDanmakuBlockSectionBySubtitle != null) {
                            int subtitleState = mDanmakuBlockSectionBySubtitle.getSpanSize();
                            SafeTitleState = (subtitleState == 2) ? 0 : 1;
                            reportinfo.setSafeSubtitle((subtitleState == 2) ? 2 : 1);
                        }
                        if (mDanmakuBlockSectionSettings != null) {
                            int settingsState = mDanmakuBlockSectionSettings.getSpanSize();
                            DanmakuSetState = (settingsState == 2) ? 0 : 1;
                            reportinfo.setAttributeSet((settingsState == 2) ? 2 : 1);
                        }
                        if (mDanmakuBlockSectionByKeywords != null) {
                            int keywordsState = mDanmakuBlockSectionByKeywords.getSpanSize();
                            OpenFilterState = (keywordsState == 2) ? 0 : 1;
                            reportinfo.setDanmakuListFlag((keywordsState == 2) ? 2 : 1);
                        }
                        if (mDanmakuCheckSection != null) {
                            int checkState = mDanmakuCheckSection.getSpanSize();
                            DanmakuButtonState = (checkState == 2) ? 0 : 1;
                            reportinfo.setDanmakuList((checkState == 2) ? 2 : 1);
                        }

                        ReprotInfo info = new ReprotInfo();
                        info.cloudfilter = CloudFilterState;
                        info.filtertype = FilterTypeState;
                        info.safetitle = SafeTitleState;
                        info.danmakuset = DanmakuSetState;
                        info.openfilter = OpenFilterState;
                        info.danmakubutton = DanmakuButtonState;

                        Object jsonObject = JSONObject.toJSON(info);

                        if (jsonObject != null) {
                            // Leaving edit mode saves the scroll offset before hide and restores
                            // it after, then reports edit-finish. Entering edit mode posts the
                            // edit neurons event instead.
                            if (mRecyclerView.isInEditMode()) {
                                int x = mRecyclerView.getScrollX();
                                int y = mRecyclerView.getScrollY();
                                mRecyclerView.hide();
                                mRecyclerView.scrollTo(x, y);
                                NeuronsEventReporter.reportDanmakuSetEditFinish(DanmakuOptionsPlayerAdapterV2.this, reportinfo);
                            } else {
                                mRecyclerView.show();
                                postEvent("BasePlayerEventNeuronsReportEvent",
                                        new NeuronsEvents.NeuronsEvent("player.player.danmaku-set.edit.player"));
                            }
                        }
                    }

                    // Reloads on every toggle so all sections redraw for the new mode.
                    if (mRecyclerView != null) mRecyclerView.reloadSections();
                }
            });
            mRecyclerView.addSection(header);

            PlayerParams playerParams = getPlayerParams();
            if (playerParams != null) {
                if (playerParams.isNewDanmaku()) {
                    mDanmakuRecommendSection = new DanmakuRecommendSection(context, mDanmakuPlayerDelegate);
                    mRecyclerView.addSection(new EditableSectionHolder(mDanmakuRecommendSection));
                }
            }

            // The registry holds the mask divider and holder, so each show can switch their
            // visibility together.
            mDanmakuMaskSectionHolder = new SectionViewRegistry();
            mDanmakuMaskSection = new DanmakuMaskSection(mDanmakuPlayerDelegate);
            mRecyclerView.addSection(mDanmakuMaskSectionHolder.addSection(new DividerSection(mDanmakuMaskSection)));
            mRecyclerView.addSection(mDanmakuMaskSectionHolder.addSection(new EditableSectionHolder(mDanmakuMaskSection)));

            // Subtitle blocking is offered only when the player bundle asks for it; otherwise that
            // section is not built.
            boolean needAvoidDanmakuOnSub = bundle.getValue("bundle_key_player_params_controller_avoid_danmaku_on_sub_trigger", false);
            if (needAvoidDanmakuOnSub) {
                mDanmakuBlockSectionBySubtitle = new SubtitleBlockSection(context, mDanmakuPlayerDelegate);
                mRecyclerView.addSection(new DividerSection(mDanmakuBlockSectionBySubtitle));
                mRecyclerView.addSection(new EditableSectionHolder(mDanmakuBlockSectionBySubtitle));
            }

            mDanmakuBlockSectionByType = new TypeBlockSection(context, mDanmakuPlayerDelegate);
            mRecyclerView.addSection(new DividerSection(mDanmakuBlockSectionByType));
            mRecyclerView.addSection(new EditableSectionHolder(mDanmakuBlockSectionByType));

            // Receives the screen mode current at build time.
            mDanmakuBlockSectionSettings = new DanmakuSettingsPanel(context, mDanmakuPlayerDelegate, getCurrentScreenMode());
            mRecyclerView.addSection(new DividerSection(mDanmakuBlockSectionSettings));
            mRecyclerView.addSection(new EditableSectionHolder(mDanmakuBlockSectionSettings));

            mDanmakuBlockSectionByKeywords = new KeywordsBlockSection(context, mDanmakuPlayerDelegate, this);
            mRecyclerView.addSection(new DividerSection(mDanmakuBlockSectionByKeywords));
            mRecyclerView.addSection(new EditableSectionHolder(mDanmakuBlockSectionByKeywords));

            mDanmakuCheckSection = new DanmakuCheckSection(mDanmakuPlayerDelegate);
            mRecyclerView.addSection(new DividerSection(mDanmakuCheckSection));
            mRecyclerView.addSection(new EditableSectionHolder(mDanmakuCheckSection));
        }

        // Runs on every show, including reuse, so listeners are bound again after the previous
        // dismissal detached the section.
        if (mDanmakuRecommendSection != null) mDanmakuRecommendSection.bindListeners();

        // Each show starts at the top of the list.
        mRecyclerView.scrollTo(0, 0);

    }

    private int getLandscapeLayoutId() {
        return R.layout.bili_app_player_block_pannel_danmaku_new;
    }

    private int getVerticalLayoutId() {
        return R.layout.bili_app_vertical_player_block_pannel_danmaku_new;
    }

    /**
     * Text size scale is the text size times the scroll speed. For example, 0.8 × 1.5 gives 1.2.
     */
    private void initVerticalDanmakuSize() {
        if (mDanmakuPlayerDelegate != null) {
            float danmakuScaleOrigin = mDanmakuPlayerDelegate.getDanmakuParams().getTextSize();
            float danmakuSpeedOrigin = mDanmakuPlayerDelegate.getDanmakuParams().getScrollSpeed();
            float danmakuScale = danmakuScaleOrigin * danmakuSpeedOrigin;
            mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.TEXTSIZE_SCALE, danmakuScale);
        }
    }

    /**
     * Scale is 0.83 of the text size with a floor of 0.40. For example, 1.0 gives 0.83, and 0.4
     * gives 0.332, which is raised to 0.40.
     */
    private void initStartOfDanmakuSize() {
        if (mDanmakuPlayerDelegate != null) {
            float danmakuScaleOrigin = mDanmakuPlayerDelegate.getDanmakuParams().getTextSize();
            float max = Math.max(danmakuScaleOrigin * 0.83f, 0.40f);
            mPlayerController.setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.TEXTSIZE_SCALE, max);
        }
    }

    @Keep
    static private class ReprotInfo {
        public int cloudfilter;
        public int filtertype;
        public int safetitle;
        public int danmakuset;
        public int openfilter;
        public int danmakubutton;
    }
}
