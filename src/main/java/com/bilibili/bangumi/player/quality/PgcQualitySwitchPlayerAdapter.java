/*
 * Gates quality switching for PGC episodes. A VIP-gated quality is checked for login, VIP status
 * and per-episode contract, purchase and pack flags before the switch is allowed; when the user
 * lacks rights, a full-screen pay layout of one of four types is shown instead. Player events keep
 * those flags current as "1"/"" strings in the params bundle, and canSwitchTo1080 reads them back
 * through the isBangumi* helpers. initPayLayout, dismissCompletionLayout and
 * onConfigurationChanged share mCompletionPayLayout and mCompletionLayoutType, so a visible layout
 * can be rebuilt after a configuration change. Qualities that
 * DRMPrivilegeAdapter.isRootQualityLimit flags are lowered when playback is prepared and refused
 * on selection, each time with a toast.
 */
package com.bilibili.bangumi.player.quality;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import app.player.BangumiRouter;
import app.player.PlayerContext2;
import app.player.ResourceIds2;
import app.player.SystemUiHelper;

import com.bilibili.bangumi.player.privilege.DRMPrivilegeAdapter;
import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.VodIndex;

import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.biliplayer.event.DemandPlayerEvent;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.quality.BDQualitySwitchPlayerAdapter;
import tv.danmaku.biliplayer.features.quality.QualityAdapter;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.view.PlayerCompletionPayLayout;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * pgc 番剧的清晰度切换，VIP 清晰度不满足条件时弹出付费界面
 */
public class PgcQualitySwitchPlayerAdapter extends BDQualitySwitchPlayerAdapter {

    /**
     * Pay layout variants. initPayLayout uses them to choose the tips text, button text and
     * badges, and onPayClick uses them to choose the action; any other value falls to a VIP-main
     * default.
     */
    private static final int LAYOUT_TYPE_CONTRACT_OR_VIP = 1;
    private static final int LAYOUT_TYPE_BUY_OR_VIP = 2;
    private static final int LAYOUT_TYPE_VIP_ONLY = 3;
    private static final int LAYOUT_TYPE_BUY_ONLY = 4;

    /**
     * The pay layout currently attached, or null. initPayLayout builds a new one only while this
     * is null, so code that wants a fresh layout must clear it first.
     */
    private PlayerCompletionPayLayout mCompletionPayLayout;
    /**
     * Type of the last pay layout shown, so onConfigurationChanged can rebuild the same variant; 0
     * until a layout has been shown.
     */
    private int mCompletionLayoutType = 0;
    /**
     * Toast from showVipQualityTips, kept so it can be dismissed when the screen leaves landscape.
     */
    private PlayerToast mViewPlayerToast;
    private long mLastPayTime = 0;

    public PgcQualitySwitchPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Every event registered here is handled in onEvent, which first passes it to the base
        // class.
        registerEvent(
                this,
                "BasePlayerEventPlayingPageChanged",
                "PgcPlayerEventContractStateChanged",
                "PgcPlayerEventBangumiGetCurrentQuality",
                "PgcPlayerEventBangumiPayStateChanged",
                "PgcPlayerEventBangumiPackStateChanged",
                "DemandPlayerEventIsHigherPopupShown");
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        super.onPrepared(iMediaPlayer);
        // Any missing link in params, video params or media resource skips the quality check
        // entirely.
        if (getPlayerParams() == null
                || getPlayerParams().videoParams == null
                || getPlayerParams().videoParams.getMediaResource() == null) {
            return;
        }
        final PlayIndex playIndex = getPlayerParams().videoParams.getMediaResource().getPlayIndex();
        if (playIndex == null) {
            return;
        }
        // If the prepared quality is limited, playback moves to the index getRootCanPlayIndex
        // returns. An out-of-range result falls back to 0; for example, -1 with a three-item list
        // selects 0. A missing vodIndex or list also selects 0.
        if (DRMPrivilegeAdapter.isRootQualityLimit(playIndex, getPlayerParams())) {
            VodIndex vodIndex = getPlayerParams().videoParams.getMediaResource().vodIndex;
            if (vodIndex != null && vodIndex.videoList != null) {
                int index = DRMPrivilegeAdapter.getRootCanPlayIndex(vodIndex.videoList);
                if (index >= 0 && index < vodIndex.videoList.size()) {
                    changePlayIndex(index);
                } else {
                    changePlayIndex(0);
                }
            } else {
                changePlayIndex(0);
            }
            // The failure toast is shown whichever index was chosen.
            PlayerToastFactory.postShow(this,
                    PlayerToastFactory.createLeftToastFromRes(
                            ResourceIds2.Strings.bangumi_root_check_switch_quality_fail));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The quality toast is dropped on any orientation other than landscape; in landscape it
        // stays.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mViewPlayerToast != null) {
                PlayerToastFactory.postDismiss(this, mViewPlayerToast);
                mViewPlayerToast = null;
            }
        }
        final ViewGroup rootView = getRootView();
        // The layout was built with the screen mode at creation time. A visible one is hidden,
        // detached and nulled, so initPayLayout creates a new one for the new configuration with
        // the same layout type. Without the null, the old view would be reattached.
        if (mCompletionPayLayout != null && mCompletionPayLayout.isShowing()) {
            mCompletionPayLayout.hide();
            if (rootView != null && rootView.indexOfChild(mCompletionPayLayout) != -1) {

                rootView.removeView(mCompletionPayLayout);
            }
            mCompletionPayLayout = null;
            initPayLayout(getActivity(), rootView, mCompletionLayoutType);
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if ("BasePlayerEventPlayingPageChanged".equals(event)) {
            // A page change always closes the pay layout, even if none is showing.
            dismissCompletionLayout();
        } else if ("PgcPlayerEventContractStateChanged".equals(event)) {
            // With no arguments the user counts as contracted; only a first argument that is not
            // Boolean.TRUE sets false. The flag is stored as "1" or "" because isBangumiContracted
            // only matches "1".
            boolean isContracted = true; //默认签约了
            if (args.length > 0 && !Boolean.TRUE.equals(args[0])) {
                isContracted = false;
            }
            getParamsAccessor()
                    .putSerializable(
                            "bundle_key_bangumi_contracted", isContracted ? "1" : "");
        } else if ("PgcPlayerEventBangumiPayStateChanged".equals(event)) {
            boolean paid = true;
            // A missing argument or TRUE counts as paid; any other first argument, including null
            // or FALSE, marks the episode unpaid in the bundle.
            if (args.length <= 0 || Boolean.TRUE.equals(args[0])) {
                //默认购买了
                paid = true;
            } else {
                paid = false;
            }
            getParamsAccessor().putSerializable("bundle_key_bangumi_buy_status",
                    paid ? "1" : "");
        } else if ("PgcPlayerEventBangumiPackStateChanged".equals(event)) {
            boolean paid = true;
            // Same defaulting as the episode pay state, but it writes the season pack flag that
            // case 12 of canSwitchTo1080 reads.
            if (args.length <= 0 || Boolean.TRUE.equals(args[0])) {
                //默认购买了
                paid = true;
            } else {
                paid = false;
            }
            getParamsAccessor().putSerializable("bundle_key_season_pay_pack_paid",
                    paid ? "1" : "");
        } else if (event.equals("DemandPlayerEventIsHigherPopupShown")) {
            // Answers only while the pay layout is showing and both arguments have the expected
            // types. It appends whether the asking popup's priority is below the 1080 popup's
            // priority, which the existing comment reads as that popup being blocked.
            if (mCompletionPayLayout != null && mCompletionPayLayout.isShowing()
                    && args.length > 1
                    && args[0] instanceof DemandPlayerEvent.DemandPopupWindows
                    && args[1] instanceof DemandPlayerEvent.PopupQueryResult) {
                DemandPlayerEvent.PopupQueryResult result = (DemandPlayerEvent.PopupQueryResult) args[1];
                DemandPlayerEvent.DemandPopupWindows request = (DemandPlayerEvent.DemandPopupWindows) args[0];
                //付费界面显示时，优先级低于 1080 的弹窗被挡住
                result.items.add(request.priority < DemandPlayerEvent.DemandPopupWindows.Q1080.priority);
            }
        } else if ("PgcPlayerEventBangumiGetCurrentQuality".equals(event)) {
            // Replies to the quality query with extra event 50005, carrying the current quality id
            // and its description.
            int quality = PlayerAdapterHelper.getQualityId(this);
            String desc = PlayerAdapterHelper.getQualityDescription(this, quality);
            feedExtraEvent(50005, quality, desc);
        }
    }

    protected void dismissCompletionLayout() {
        // The controller flag is cleared even when no layout is showing, so it cannot stay stuck
        // true.
        mPlayerController.setPayLayoutShowing(false);
        if (mCompletionPayLayout != null && mCompletionPayLayout.isShowing()) {
            mCompletionPayLayout.hide();
            // After removal the field is nulled, so the next initPayLayout builds a fresh layout
            // with new text instead of reusing this one.
            tryRemoveCompletionPayLayout(); //移除掉
            mCompletionPayLayout = null;
        }
    }

    @Override
    protected boolean beforeQualitySelected(int qn, PlayIndex quality) {
        // Returning false cancels the switch. Checks run in order: context, login (a logged-out
        // user triggers a login request), params, then the episode pay rules. A VIP item that is
        // not an episode passes once the user is logged in.
        if (isPgcVipItem(quality)) {
            final Context context = getContext();
            if (context == null) {
                return false;
            }
            BiliAccount account = BiliAccount.getInstance(context);
            if (!account.isLoggedIn()) {
                postEvent("DemandPlayerEventRequestLogin");
                return false;
            }
            final PlayerParams playerParams = getPlayerParams();
            if (playerParams == null) {
                return false;
            }
            boolean isVip = checkVip();
            if (playerParams.isEpisode()) {
                // 用户是大会员、或者已付费的用户支持播放对应清晰度
                VideoViewParams videoViewParams = playerParams.videoParams;
                // ep_status defaults to 0 when video params are missing. For a non-VIP user,
                // status 0 reaches the default branch of canSwitchTo1080 and is rejected without a
                // layout.
                int status = videoViewParams != null ? videoViewParams.getResolveParams().mExtraParams.get("ep_status", 0) : 0;
                if (!canSwitchTo1080(playerParams, status, isVip)) {
                    return false;
                }
            }
            // Set only after every check has passed, so a refused switch leaves the flag
            // unchanged.
            mSwitchingToVip = true; //切换vip前，设为true
        } else if (DRMPrivilegeAdapter.isRootQualityLimit(quality, getPlayerParams())) {
            PlayerToastFactory.postShow(this,
                    PlayerToastFactory.createLeftToastFromRes(
                            ResourceIds2.Strings.bangumi_root_check_switch_quality_fail));
            return false;
        }
        return true;
    }

    @Override
    @NonNull
    protected QualityAdapter getQualityAdapter() {
        // A new adapter is returned on every call.
        return new PgcVipQualityAdapter();
    }

    /**
     * Bangumi 切换到1080的条件检查，不满足时弹出付费界面
     *
     * @param playerParams 播放器参数
     * @param status       当前播放item出现付费条款
     * @param isVip        是否是 大会员
     * @return true 则符合条件，可以播放1080
     */
    private boolean canSwitchTo1080(@NonNull PlayerParams playerParams, int status, boolean isVip) {
        // VIP users return before any flag is read and before the system UI is hidden.
        if (isVip) { //vip一直给放行
            return true;
        }
        boolean itemIsLicensed = isBangumiContracted(playerParams);
        boolean seasonHasContract = isBangumiCanContract(playerParams);
        boolean episodeIsBuyed = isBangumiPaid(playerParams);
        boolean packIsBuyed = isBangumiPackPaid(playerParams);
        boolean episodeIsPayPackage = isBangumiCanBuy(playerParams);
        boolean isSetVipOnly = isBangumiOnlyVip(playerParams);
        boolean isNoneFirst = isBangumiStatusNoneFirst(playerParams);

        // System UI is hidden on every non-VIP path, including paths that return true, such as
        // status 12 with the pack bought.
        SystemUiHelper.hideSystemUi(getActivity());

        // 购买界面是否同时提供 VIP 选项
        boolean allowVipOption = false;
        // Statuses 2, 6, 7 and 13 allow a VIP option on the buy layout; 8 and 9 do not; 12 uses
        // pack logic. Any other status is refused with no layout. Status 2 first shows buy-only
        // when the season is none-first and the episode is neither contracted nor bought.
        switch (status) {
            case 2:
                if (isNoneFirst && !itemIsLicensed && !episodeIsBuyed) {
                    initPayLayout(getContext(), getRootView(),
                            LAYOUT_TYPE_BUY_ONLY);
                    return false;
                }
                // fall through
            case 6:
            case 7:
            case 13:
                allowVipOption = true;
                break;
            case 8:
            case 9:
                break;
            case 12:
                // Pack purchase decides alone: if the pack is not bought, the buy-or-VIP layout is
                // shown; otherwise the switch is allowed without the contract or purchase checks
                // below.
                if (!packIsBuyed) { //组合支付的逻辑需要单独处理
                    initPayLayout(getContext(), getRootView(),
                            LAYOUT_TYPE_BUY_OR_VIP);
                    return false;
                }
                return true;
            default:
                return false;
        }
        // Contract or purchase unlocks 1080. Otherwise the layout is chosen in this order:
        // contract if the season can be contracted, then VIP-only, then buy or VIP. For example,
        // status 8 with the episode buyable gives buy-only, because allowVipOption stayed false.
        if (!itemIsLicensed && !episodeIsBuyed) {
            if (seasonHasContract) {
                initPayLayout(getContext(), getRootView(),
                        LAYOUT_TYPE_CONTRACT_OR_VIP);
            } else if (isSetVipOnly) {
                //vip的pgc剧单，普通用户
                initPayLayout(getContext(), getRootView(),
                        LAYOUT_TYPE_VIP_ONLY);
            } else {
                if (episodeIsPayPackage) {
                    //剧集维度的购买
                    int layoutType = allowVipOption ? LAYOUT_TYPE_BUY_OR_VIP : LAYOUT_TYPE_BUY_ONLY;
                    initPayLayout(getContext(), getRootView(), layoutType);
                } else {
                    initPayLayout(getContext(), getRootView(),
                            LAYOUT_TYPE_VIP_ONLY);
                }
            }
            return false;
        } else {
            //已经付费,允许播放1080
            return true;
        }
    }

    /**
     * Builds the layout when none exists, sets badges, pauses playback and attaches it over the
     * container. Each variant fills in text, button and visibility; the price line and VIP badge
     * start visible and are turned off per variant.
     */
    private void initPayLayout(Context context, ViewGroup container, int layoutType) {
        String tipsText = "";
        int btnTextRes = 0;
        int priceVisibility = View.VISIBLE;
        int vipBadgeVisibility = View.VISIBLE;
        switch (layoutType) {
            case LAYOUT_TYPE_CONTRACT_OR_VIP:
                tipsText = context.getString(
                        ResourceIds2.Strings.PlayerChargeTips_preview_contracted_1080_bangumi);
                btnTextRes = ResourceIds2.Strings.PlayerChargeTips_pay_now_contracted_1080;
                break;
            case LAYOUT_TYPE_BUY_OR_VIP:
                // The price comes from the bundle; with no params the unformatted text is used,
                // and getParamsAccessor is not called.
                if (getPlayerParams() != null) {
                    String price = getParamsAccessor().getValue(
                            "bundle_key_bangumi_buy_price", "");
                    tipsText = context.getString(
                            ResourceIds2.Strings.PlayerChargeTips_preview_pay_1080_fmt, price);
                } else {
                    tipsText = context.getString(ResourceIds2.Strings.PlayerChargeTips_preview_pay_1080);
                }
                btnTextRes = ResourceIds2.Strings.PlayerChargeTips_pay_now_pay_1080;
                break;
            case LAYOUT_TYPE_VIP_ONLY:
                tipsText = context.getString(
                        ResourceIds2.Strings.PlayerChargeTips_preview_vip_1080_bangumi);
                btnTextRes = ResourceIds2.Strings.PlayerChargeTips_pay_now_vip;
                vipBadgeVisibility = View.GONE;
                break;
            // Buy-only hides both the VIP badge and the price line, keeping only the priced tips
            // text.
            case LAYOUT_TYPE_BUY_ONLY:
                vipBadgeVisibility = View.GONE;
                if (getPlayerParams() != null) {
                    String price = getParamsAccessor().getValue(
                            "bundle_key_bangumi_buy_price", "");
                    tipsText = context.getString(ResourceIds2.Strings.PlayerChargeTips_preview_movie_pay_1080_bangumi, price);
                } else {
                    tipsText = context.getString(
                            ResourceIds2.Strings.PlayerChargeTips_preview_movie_pay_1080_bangumi1);
                }
                priceVisibility = View.GONE;
                btnTextRes = ResourceIds2.Strings.PlayerChargeTips_pay_now_pay_1080;
                break;
            default:
                tipsText = context.getString(
                        ResourceIds2.Strings.PlayerChargeTips_preview_vip_1080_bangumi);
                vipBadgeVisibility = View.GONE;
                priceVisibility = View.GONE;
                btnTextRes = ResourceIds2.Strings.PlayerChargeTips_pay_now_vip;
                break;
        }
        //得到文本的行间值
        int sapce = (int) context.getResources().getDimension(
                ResourceIds2.Dimen.text_line_spacing_large);
        // The builder settings apply only when a new layout is created; an existing layout keeps
        // its text and only has its badges and button background updated below.
        if (mCompletionPayLayout == null) {
            mCompletionPayLayout = PlayerCompletionPayLayout.create(context, container, getCurrentScreenMode())
                    .setPriceVisibility(priceVisibility)
                    .setPayButtonText(btnTextRes)
                    .setVipBadge(vipBadgeVisibility, getParamsAccessor().getValue("bundle_key_promotion_badge", ""))
                    .setTipsLineSpacing(sapce)
                    .setTipsText(tipsText)
                    .setListener(new PlayerCompletionPayLayout.EmptyListener() {
                        @Override
                        public void onBackClick() {
                            // Back closes the layout and resumes the playback that initPayLayout
                            // paused.
                            dismissCompletionLayout();
                            resume();
                        }

                        @Override
                        public void onPayClick() {
                            // The action follows the layoutType this layout was built with. Each
                            // branch closes the layout before starting the action, and nothing
                            // happens without params or an activity.
                            if (getPlayerParams() != null && getActivity() != null) {
                                switch (layoutType) {
                                    case LAYOUT_TYPE_CONTRACT_OR_VIP:
                                        dismissCompletionLayout();
                                        contractBangumi();
                                        break;
                                    case LAYOUT_TYPE_BUY_OR_VIP:
                                        dismissCompletionLayout();
                                        buyBangumi();
                                        break;
                                    case LAYOUT_TYPE_VIP_ONLY:
                                        dismissCompletionLayout();
                                        goToBuyVip();
                                        break;
                                    case LAYOUT_TYPE_BUY_ONLY:
                                        dismissCompletionLayout();
                                        buyBangumi();
                                        break;
                                    default:
                                        dismissCompletionLayout();
                                        goToVipMain();
                                        break;
                                }
                            }
                        }

                        @Override
                        public void onPriceClick() {
                            dismissCompletionLayout();
                            goToVipMain();
                        }

                        @Override
                        public void onBeVipClick(View view) {
                            goToBuyVip();
                        }
                    });
        }
        // The left badge appears only for VIP-only, on a pink button. Buy-only and the default get
        // a dark yellow button with no left badge. Variants that keep the VIP badge visible hide
        // the left badge.
        if (vipBadgeVisibility == View.GONE) {
            boolean isVipOnlyLayout = (layoutType == LAYOUT_TYPE_VIP_ONLY);
            if (isVipOnlyLayout) {
                mCompletionPayLayout.setPayButtonBackground(ResourceIds2.Drawable2.shape_roundrect_pink_4);
            } else {
                mCompletionPayLayout.setPayButtonBackground(ResourceIds2.Drawable2.shape_roundrect_yellow_dark_4);
            }
            mCompletionPayLayout.setLeftVipBadge(isVipOnlyLayout ? View.VISIBLE : View.GONE,
                    isVipOnlyLayout ? getParamsAccessor().getValue("bundle_key_promotion_badge", "") : "");

        } else {
            mCompletionPayLayout.setLeftVipBadge(View.GONE, "");
        }
        // Controllers are hidden and playback paused so the layout covers a still video.
        hideMediaControllers();
        if (isPlaying()) {
            pause();
        }
        // A view can have only one parent, and addView throws if it still has one, so any previous
        // parent is detached first.
        if (mCompletionPayLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCompletionPayLayout.getParent()).removeView(mCompletionPayLayout);
        }
        container.addView(mCompletionPayLayout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCompletionPayLayout.show(true);
        // The type and the controller flag are recorded only after the layout is shown, for
        // rebuild on configuration change and for dismissal.
        mCompletionLayoutType = layoutType;
        mPlayerController.setPayLayoutShowing(true);
    }

    @NonNull
    private ParamsBundle getParamsAccessor() {
        // A new wrapper over the current params is made on every call; the values themselves live
        // in the params.
        return ParamsBundle.fromParams(getPlayerParams());
    }

    @Override
    protected void showVipQualityTips() {
        PlayerParams params = getPlayerParams();
        if (getContext() == null || params == null) {
            return;
        }

        // The tip is shown only for a PGC VIP item, never for ordinary qualities.
        final PlayIndex playIndex = params.videoParams.getMediaResource().getPlayIndex();
        if (isPgcVipItem(playIndex)) {
            int status = params.videoParams.getResolveParams().mExtraParams.get("ep_status", 0);
            int resId;
            // Picks the 1080 or 4K family by isFourK. With status 2, VIP wins over contracted. For
            // example, a 4K item with status 2 for a contracted non-VIP user gives
            // quality_switched_to_4k_for_bangumi; any other status keeps the normal text.
            if (!PlayerAdapterHelper.isFourK(playIndex)) {

                resId = ResourceIds2.Strings.quality_switched_to_1080_normal;
                if (status == 2) {

                    if (BiliAccount.getInstance(getContext()).isVip()) {
                        resId = ResourceIds2.Strings.quality_switched_to_1080_for_vip;
                    } else if (isBangumiContracted(params)) {
                        resId = ResourceIds2.Strings.quality_switched_to_1080_for_bangumi;
                    }
                }
            } else {
                resId = ResourceIds2.Strings.quality_switched_to_4k_normal;
                if (status == 2) {
                    if (BiliAccount.getInstance(getContext()).isVip()) {
                        resId = ResourceIds2.Strings.quality_switched_to_4k_for_vip_bangumi;
                    } else if (isBangumiContracted(params)) {
                        resId = ResourceIds2.Strings.quality_switched_to_4k_for_bangumi;
                    }
                }
            }

            // 弹出清晰度切换提示
            final CharSequence toastText = Html.fromHtml(AppHolder.getApplication().getString(resId));
            // The toast is stored so onConfigurationChanged can dismiss it.
            mViewPlayerToast = PlayerToastFactory.createLeftToast(toastText);
            PlayerToastFactory.postShow(this, mViewPlayerToast);
        }
    }

    private void goToBuyVip() {
        Activity activity = getActivity();
        if (activity != null) {
            // Opens the VIP purchase page with a sub id built from the current episode; it is
            // skipped with no activity.
            BangumiRouter.openVipBuy(activity, "7", getVipBuySubId());
        }
    }

    private String getVipBuySubId() {
        String subId = "";
        PlayerParams playerParams = getPlayerParams();
        if (playerParams != null && playerParams.videoParams != null) {
            ResolveResourceParams extras = playerParams.videoParams.getResolveParams();
            // Builds "seasonType-seasonId-episodeId", where season type defaults to 1; for
            // example, season 100 and episode 200 give "1-100-200". It returns "" when params or
            // video params are missing.
            subId = "" + extras.mExtraParams.get("season_type", 1)
                    + "-" + extras.mSeasonId + "-" + extras.mEpisodeId;
        }
        return subId;
    }

    /**
     * 对指定的剧集签约
     */
    private void contractBangumi() {
        // Portrait playing is requested first; extra event 30002 is then queued through post
        // rather than sent inline.
        postEvent("BasePlayerEventRequestPortraitPlaying");
        post(new Runnable() {
            @Override
            public void run() {
                feedExtraEvent(30002);
            }
        });
    }

    /**
     * 对指定的剧集购买
     */
    private void buyBangumi() {
        // Purchase is handed off as extra event 30001; this class only emits it.
        feedExtraEvent(30001);
    }

    /**
     * 尝试移除付费界面
     */
    private void tryRemoveCompletionPayLayout() {
        if (mCompletionPayLayout != null) {
            // Detaches from whatever parent holds the layout, then checks the root view again in
            // case it is still listed there.
            ViewGroup parent = (ViewGroup) mCompletionPayLayout.getParent();
            if (parent != null) {
                parent.removeView(mCompletionPayLayout);
            }
            ViewGroup rootView = getRootView();
            if (rootView != null && rootView.indexOfChild(mCompletionPayLayout) >= 0) {
                rootView.removeView(mCompletionPayLayout);
            }
        }
    }

    //番剧是否可以签约
    private boolean isBangumiCanContract(@NonNull PlayerParams playerParams) {
        // Each helper is true only for an episode whose bundle value is exactly "1". Defaults of
        // "0" or "" both give false, so a missing key never unlocks anything.
        return playerParams.isEpisode() && ("1").equals(ParamsBundle.fromParams(playerParams).getValue("bundle_key_bangumi_can_contracted", "0"));
    }

    //用户是否签约
    private boolean isBangumiContracted(@NonNull PlayerParams playerParams) {
        ParamsBundle params = ParamsBundle.fromParams(playerParams);
        return playerParams.isEpisode() && ("1").equals(params.getValue("bundle_key_bangumi_contracted", ""));
    }

    //番剧是否可以购买(不能签约的情况下才用到)
    private boolean isBangumiCanBuy(PlayerParams playerParams) {
        ParamsBundle params = ParamsBundle.fromParams(playerParams);
        return playerParams.isEpisode() && ("1").equals(params.getValue("bundle_key_bangumi_can_buy", "0"));
    }

    //用户是否购买(是否支付过)
    private boolean isBangumiPaid(PlayerParams playerParams) {
        ParamsBundle params = ParamsBundle.fromParams(playerParams);
        return playerParams.isEpisode() && ("1").equals(params.getValue("bundle_key_bangumi_buy_status", ""));
    }

    //系列是否开通了组合支付,同时用户是否购买(是否支付过)
    private boolean isBangumiPackPaid(PlayerParams playerParams) {
        ParamsBundle params = ParamsBundle.fromParams(playerParams);
        return playerParams.isEpisode() && ("1").equals(params.getValue("bundle_key_season_pay_pack_paid", ""));
    }

    //系列是否为仅大会员
    private boolean isBangumiOnlyVip(PlayerParams playerParams) {
        ParamsBundle params = ParamsBundle.fromParams(playerParams);
        return playerParams.isEpisode() && ("1").equals(params.getValue("bundle_key_season_vip_only", ""));
    }

    //系列状态是否为 none_first
    private boolean isBangumiStatusNoneFirst(PlayerParams playerParams) {
        ParamsBundle params = ParamsBundle.fromParams(playerParams);
        return playerParams.isEpisode() && ("1").equals(params.getValue("bundle_key_status_none_first", ""));
    }

    private static class PgcVipQualityAdapter extends QualityAdapter {

        PgcVipQualityAdapter() {
            super();
        }

        @Override
        public boolean isIndexAvailable(PlayIndex playIndex) {
            // A quality counts as available only when isPgcVipItem accepts it.
            return isPgcVipItem(playIndex);
        }
    }
}
