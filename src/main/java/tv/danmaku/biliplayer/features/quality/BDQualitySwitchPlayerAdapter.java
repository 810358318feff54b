/*
 * Player adapter that gates quality switches behind a VIP check and shows a pay layout filling a
 * container when the check fails. beforeQualitySelected judges each chosen quality: for bangumi or
 * movie content, qualities flagged by isPgcVipItem need VIP; for other content, downloaded
 * qualities need VIP or the viewer being the uploader. A denial pauses playback and adds the pay
 * layout, whose buttons dismiss it and route to VIP pages or resume. An allowed gated switch sets
 * mSwitchingToVip so the next onPrepared calls showVipQualityTips once. The layout is rebuilt on a
 * screen mode change and dismissed on a page change.
 */
package tv.danmaku.biliplayer.features.quality;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources14;
import app.player.CodecSupport;
import app.player.PlayerRouting;
import app.player.PlayerContext2;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.media.resource.PlayIndex;

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.view.PlayerCompletionPayLayout;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class BDQualitySwitchPlayerAdapter extends BufferingRecordPlayerAdapter {
    private static final String APP_ID_UGC_60 = "9";
    /**
     * Set when a gated switch is allowed; read and cleared in onPrepared so the tip shows once per
     * switch.
     */
    protected boolean mSwitchingToVip = false;
    private PlayerCompletionPayLayout mCompletionPayLayout;

    private PlayerToast mViewPlayerToast;
    private static final int LAYOUT_TYPE_VIP = 3;
    /**
     * Type of the last shown pay layout, so a screen mode change can rebuild the same kind; 0
     * until one is shown.
     */
    private int mCompletionLayoutType = 0;

    public BDQualitySwitchPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Page changes dismiss the pay layout; popup queries are answered in onEvent.
        registerEvent(this, "BasePlayerEventPlayingPageChanged", "DemandPlayerEventIsHigherPopupShown");
    }


    @Override
    public void onPrepared(IMediaPlayer player) {
        super.onPrepared(player);

        if (mSwitchingToVip) {
            showVipQualityTips();
            mSwitchingToVip = false;
        }
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldScreenMode, PlayerScreenMode screenMode) {
        // In landscape any pending view toast is dismissed and dropped.
        if (screenMode == PlayerScreenMode.LANDSCAPE && mViewPlayerToast != null) {
            PlayerToastFactory.postDismiss(this, mViewPlayerToast);
            mViewPlayerToast = null;
        }
        final ViewGroup containerView = getControllerContainer();
        // A showing layout was built for the old screen mode, so it is hidden, detached and
        // rebuilt with the same type; clearing the field first makes initPayLayout create a new
        // one instead of reusing the old view.
        if (mCompletionPayLayout != null && mCompletionPayLayout.isShowing()) {
            mCompletionPayLayout.hide();
            if (containerView != null && containerView.indexOfChild(mCompletionPayLayout) != -1) {
                containerView.removeView(mCompletionPayLayout);
            }
            mCompletionPayLayout = null;
            initPayLayout(getActivity(), containerView, mCompletionLayoutType);
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if ("BasePlayerEventPlayingPageChanged".equals(event)) {
            dismissMovieCompletionLayout();
        } else if (event.equals("DemandPlayerEventIsHigherPopupShown")) {
            // Answers only while the pay layout is showing and both the popup and the result
            // arguments are present.
            if (mCompletionPayLayout == null || !mCompletionPayLayout.isShowing() || args.length <= 1) {
                return;
            }
            if (args[0] instanceof DemandPlayerEvent.DemandPopupWindows && args[1] instanceof DemandPlayerEvent.PopupQueryResult) {
                DemandPlayerEvent.PopupQueryResult result = (DemandPlayerEvent.PopupQueryResult) args[1];
                DemandPlayerEvent.DemandPopupWindows requestPopup = (DemandPlayerEvent.DemandPopupWindows) args[0];
                // Appends true when the requested popup has a lower priority number than Q1080,
                // false otherwise; the result list collects one answer per responder.
                result.items.add(requestPopup.priority < DemandPlayerEvent.DemandPopupWindows.Q1080.priority);
            }

        }
    }

    private void dismissMovieCompletionLayout() {
        // The controller flag is cleared even when no layout is showing.
        mPlayerController.setPayLayoutShowing(false);
        if (mCompletionPayLayout != null && mCompletionPayLayout.isShowing()) {
            mCompletionPayLayout.hide();
            tryRemoveCompletionPayLayout();
            mCompletionPayLayout = null;
        }
    }

    /**
     * Returns whether the switch to quality may go ahead. Missing context or params deny it
     * without any layout; a failed VIP gate denies it and shows the pay layout.
     */
    @Override
    protected boolean beforeQualitySelected(int quality, PlayIndex playIndex) {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        PlayerParams params = getPlayerParams();
        if (params == null) {
            return false;
        }

        if (PlayerAdapterHelper.isBangumiOrMovie(this)) {
            // Only qualities flagged by isPgcVipItem are gated here; other qualities fall through
            // to true.
            if (isPgcVipItem(playIndex)) {
                // checkVip may also post a login request when the user is logged out.
                if (!checkVip()) {
                    initPayLayout(getContext(), getControllerContainer(), LAYOUT_TYPE_VIP);
                    return false;
                } else {
                    mSwitchingToVip = true;
                    return true;
                }
            }
        } else if (PlayerAdapterHelper.isQualityDownloaded(playIndex)) {
            ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
            long authorId = bundle.getValue("bundle_key_player_params_author_mid", 0L);
            boolean isVip = checkVip();
            // An author mid of 0 is treated as unknown, so it never grants access; only a nonzero
            // mid equal to the logged-in account's mid counts.
            boolean isAuthor = authorId != 0 && BiliAccount.getInstance(context).isLoggedIn() && BiliAccount.getInstance(context).getMid() == authorId;
            if (!isVip && !isAuthor) {
                // Here the layout goes into the root view, while the bangumi or movie path uses
                // the controller container.
                initPayLayout(getContext(), getRootView(), LAYOUT_TYPE_VIP);
                return false;
            }
            mSwitchingToVip = true;
            return true;
        }

        return true;
    }

    /**
     * Builds the pay layout once and reuses it while the field is set. Each call hides the
     * controllers, pauses playback, moves the layout into container, shows it and records type.
     * Only the VIP type reads the activity tag used for the badge.
     */
    private void initPayLayout(Context context, final ViewGroup container, int type) {
        PlayerParams params = getPlayerParams();
        String tag = null;
        if (params != null && type == LAYOUT_TYPE_VIP) {
            ParamsBundle bundle = ParamsBundle.fromParams(params);
            tag = bundle.getValue("bundle_key_player_vip_activity_tag", null);
        }
        @StringRes
        int previewTip;
        switch (type) {
            case LAYOUT_TYPE_VIP:
                previewTip = AppResources14.Strings.PlayerChargeTips_preview_vip_1080;
                break;
            default:
                previewTip = AppResources14.Strings.PlayerChargeTips_preview_vip_1080;
                break;
        }
        @StringRes
        int payText;
        switch (type) {
            case LAYOUT_TYPE_VIP:
                payText = AppResources14.Strings.PlayerChargeTips_pay_now_vip;
                break;
            default:
                payText = AppResources14.Strings.PlayerChargeTips_pay_now_vip;
                break;
        }
        final int lineSpacing = (int) context.getResources().getDimension(AppResources14.Dimens.text_line_spacing_large);
        final int buttonHeight = (int) context.getResources().getDimension(AppResources14.Dimens.player_button_height_normal);
        // A negative margin of 5 dp converted to pixels for this display; at density 2.0 it
        // becomes -10 px.
        final int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -5, context.getResources().getDisplayMetrics());
        // Built only when absent, so text, background and listener from the first build stay in
        // use until the field is cleared.
        if (mCompletionPayLayout == null) {

            // Only the VIP type gets the pink background; any other type gets the dark yellow one.
            boolean isVipDrawable = (type == LAYOUT_TYPE_VIP);
            mCompletionPayLayout = PlayerCompletionPayLayout.create(context, container, getCurrentScreenMode())
                    .setPayButtonText(payText)
                    .setPayButtonBackground(isVipDrawable ? AppResources14.DrawableIds.shape_roundrect_pink : AppResources14.DrawableIds.shape_roundrect_yellow_dark_4)
                    .setPayButtonSize(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight)
                    .setLeftVipBadge(TextUtils.isEmpty(tag) ? View.GONE : View.VISIBLE, tag)
                    .setTipsLineSpacing(lineSpacing)
                    .setTipsText(previewTip)
                    .setContentBottomMargin(bottomMargin)
                    .setListener(new PlayerCompletionPayLayout.EmptyListener() {
                        @Override
                        public void onBeVipClick(View v) {
                            // Clicks are ignored once the player params or the activity are gone.
                            if (getPlayerParams() == null || getActivity() == null) return;

                            switch (type) {
                                case LAYOUT_TYPE_VIP:
                                    dismissMovieCompletionLayout();
                                    // Bangumi or movie content opens the VIP main page; other
                                    // content opens VIP purchase with app id "9" and the current
                                    // avid.
                                    if (PlayerAdapterHelper.isBangumiOrMovie(BDQualitySwitchPlayerAdapter.this)) {
                                        goToVipMain();
                                    } else {
                                        buyVip("9", getAvid());
                                    }
                                    break;
                                default:
                                    dismissMovieCompletionLayout();
                                    goToVipMain();
                                    break;
                            }
                        }

                        @Override
                        public void onPayClick() {
                            dismissMovieCompletionLayout();
                            goToVipMain();
                        }

                        @Override
                        public void onBackClick() {
                            dismissMovieCompletionLayout();
                            // Resumes the playback that was paused when the layout was shown.
                            resume();
                        }
                    });
        }

        hideMediaControllers();
        if (this.isPlaying()) {
            this.pause();
        }
        // Detaches the reused layout from any earlier parent first, since addView throws if the
        // view already has a parent.
        if (mCompletionPayLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCompletionPayLayout.getParent()).removeView(mCompletionPayLayout);
        }
        // -1 is MATCH_PARENT, so the layout fills the container in both width and height.
        container.addView(mCompletionPayLayout, -1, -1);

        mCompletionPayLayout.show(true);
        mCompletionLayoutType = type;
        // Tells the controller a pay layout is up; dismissMovieCompletionLayout clears this flag.
        mPlayerController.setPayLayoutShowing(true);
    }

    /**
     * True only for a logged-in VIP who is not banned. A logged-out user also causes a login
     * request event carrying 2336.
     */
    protected boolean checkVip() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        if (!BiliAccount.getInstance(context).isLoggedIn()) {
            postEvent("DemandPlayerEventRequestLogin", 2336);
            return false;
        }
        if (VipBannedChecker.checkVipBanned(this)) {
            return false;
        }
        return BiliAccount.getInstance(context).isVip();
    }

    /**
     * Empty hook called from onPrepared after an allowed gated switch; subclasses can override it
     * to show a tip.
     */
    protected void showVipQualityTips() {
    }

    protected void goToVipMain() {
        Activity activity = getActivity();
        if (activity != null) {
            PlayerRouting.CommonRouter.openVipMain(activity, 2360);
        }
    }

    protected void buyVip(String appId, String aid) {
        PlayerRouting.CommonRouter.openVipBuy(getActivity(), appId, aid);
    }

    /**
     * Gives an empty string when params are missing, otherwise the avid as decimal text.
     */
    protected String getAvid() {
        PlayerParams params = getPlayerParams();
        return params == null ? "" : String.valueOf(params.getAvid());
    }

    /**
     * Removes the layout from its current parent, then also from the root view if it is still a
     * child there.
     */
    private void tryRemoveCompletionPayLayout() {
        if (mCompletionPayLayout != null) {
            ViewGroup parent = (ViewGroup) mCompletionPayLayout.getParent();
            if (parent != null) {
                parent.removeView(mCompletionPayLayout);
            }

            ViewGroup containerView = getRootView();
            if (containerView != null && containerView.indexOfChild(mCompletionPayLayout) >= 0) {
                containerView.removeView(mCompletionPayLayout);
            }
        }
    }

    /**
     * A quality counts as VIP-gated when CodecSupport reports remote support for it; false when no
     * application or no index is available.
     */
    @Deprecated
    protected static boolean isPgcVipItem(PlayIndex index) {
        Application application = BiliContext.getApplication();
        return application != null && index != null && CodecSupport.isRemoteSupportedByQuality(application, index.quality);
    }
}
