/*
 * A bottom sheet from which the user picks a download quality and enqueues episodes of a video,
 * while it also shows a badge of finished downloads and the free space on the chosen storage. bind
 * wires in the DownloadHost, with its download client and episodes container, plus the video
 * detail, and it fills the views and starts the quality loading spinner. onShow registers for
 * download updates and resolves the available qualities in a background Bolts task;
 * QualityAdapter's pick then becomes selectedQuality, which every enqueue uses. A download request
 * passes checks for network, login, vip quality and a network warning before it reaches
 * downloadTo. The CancellationTokenSource used by the storage-text tasks is cancelled on dismiss
 * and replaced on the next show.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import com.bilibili.app.preferences.PreferenceHelper;
import com.bilibili.bangumi.service.videodownload.utils.VideoDownloadNetworkHelper;
import com.bilibili.bangumi.ui.page.detail.download.NetworkWarningDialog;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.homepage.widget.badge.NumberBadgeView;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.ui.BottomSheetLayout;
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.CancellationTokenSource;
import bolts.Task;
import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.services.videodownload.utils.VideoDownloadUtils;
import tv.danmaku.bili.ui.video.VideoDetailsActivity;
import tv.danmaku.bili.ui.video.VideoReporter;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.video.helper.LoginNavigator;
import tv.danmaku.bili.ui.videodownload.VideoDownloadListActivity;
import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.PinnedBottomSheetBehavior;

public class VideoDownloadSheet extends BottomSheetLayout<VideoDownloadSheet.SheetListener>
        implements View.OnClickListener, SheetAttachCallback, QualityAdapter.QualityClickListener {
    private BiliVideoDetail videoDetail;

    private NumberBadgeView badgeView;
    private TextView storageText;
    private View dividerTop;
    private LoadingImageView loadingView;

    private View dividerMiddle;
    private TextView qualityTipsView;
    private TextView downloadAllButton;

    private ViewStub episodesStub;

    private RecyclerView qualityRecycler;
    private QualityAdapter qualityAdapter;

    /**
     * Passed on to the episodes container's bindViews from showControls.
     */
    private int sheetMode;

    /**
     * Stays null until bind, which is why the listener callbacks and onDismiss check it before
     * use.
     */
    private DownloadHost dataHost;

    /**
     * Cancelled in onDismiss, which stops pending storage-text work from touching views after the
     * sheet goes away.
     */
    private CancellationTokenSource taskSource;
    /**
     * When false, startDownload checks codec support for the selected quality and vip status
     * before it downloads anything.
     */
    private boolean supportFullHdQuality;
    private VipQualityDialog.OnVipActionListener vipBuyListener;
    // 根据上次退出时用户选择更新
    private int selectedQuality = getDefaultSelectedQuality();

    /**
     * Only refreshQualityState sets this to true. Because bind calls showControls first, the
     * download-all button stays disabled until the qualities have loaded.
     */
    private boolean downloadEnabled;
    /**
     * Picking one episode wraps it in a one-item list and sends it through the same startDownload
     * path as download-all.
     */
    private PageSelectListener pageSelectListener = new PageSelectListener() {
        @Override
        public void onDismissed() {}

        @Override
        public void onPageSelected(SeasonEpisodeItem pv) {
            if (pv != null) {
                List<SeasonEpisodeItem> items = new ArrayList<>();
                items.add(pv);
                startDownload(items);
                VideoReporter.reportDownloadAction(pv.getTotalBytes(), 2, selectedQuality);
            }
        }
    };

    public VideoDownloadSheet(Context context, int mode) {
        super(context, null, 0);
        taskSource = new CancellationTokenSource();
        sheetMode = mode;
    }

    @Override
    protected void inflateFixedView(ViewGroup container) {
        View fixedView = LayoutInflater.from(container.getContext()).inflate(
                AppResources.LayoutRes2.bili_app_layout_video_download_sheet_ugc_fixed_view,
                container,
                true
        );

        badgeView = (NumberBadgeView) fixedView.findViewById(AppResources.AppId.badge);

        storageText = (TextView) fixedView.findViewById(AppResources.AppId.storage);

        dividerMiddle = fixedView.findViewById(AppResources.AppId.divider_middle);
        downloadAllButton = (TextView) fixedView.findViewById(AppResources.AppId.download_all);

        View managerLayout = fixedView.findViewById(AppResources.AppId.download_manager_layout);

        downloadAllButton.setOnClickListener(this);
        managerLayout.setOnClickListener(this);
    }

    @Override
    protected void inflateFlexibleView(ViewGroup container) {
        View flexibleView = LayoutInflater.from(container.getContext()).inflate(
                AppResources.LayoutRes2.bili_app_layout_video_download_sheet_ugc_flexible_view,
                container,
                true
        );
        dividerTop = flexibleView.findViewById(AppResources.AppId.divider_top);

        qualityTipsView = (TextView) flexibleView.findViewById(AppResources.AppId.quality_tips);
        qualityTipsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.AppDrawable.ic_video_quality_arrow_gray_down, 0);
        episodesStub = (ViewStub) flexibleView.findViewById(AppResources.AppId.vs_episodes);
        qualityRecycler = (RecyclerView) flexibleView.findViewById(AppResources.AppId.quality_recycler);
        qualityRecycler.setVisibility(View.GONE);
        qualityRecycler.setHorizontalScrollBarEnabled(false);
        loadingView = (LoadingImageView) flexibleView.findViewById(com.bilibili.lib.ui.R.id.loading);

        qualityAdapter = new QualityAdapter(this);

        View closeButton = flexibleView.findViewById(AppResources.AppId.close);
        closeButton.setOnClickListener(this);
        qualityTipsView.setOnClickListener(this);
    }

    @Override
    protected int getPeekHeight() {
        // Converts 355dp to pixels; for example, a density of 2 gives a peek height of 710px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                355,
                getContext().getResources().getDisplayMetrics()
        );
    }

    @Override
    public final void onClick(View v) {
        // Each branch reports the action with its own numeric code together with the current
        // selectedQuality.
        int id = v.getId();
        if (id == AppResources.AppId.close) {
            onDismiss();

        } else if (id == AppResources.AppId.download_manager_layout) {
            getContext().startActivity(VideoDownloadListActivity.newIntent(getContext()));
            VideoReporter.reportDownloadAction(getDefaultCid(), 4, selectedQuality);

        } else if (id == AppResources.AppId.download_all) {
            // Sends every selectable episode through startDownload in one call.
            startDownload(dataHost.getEpisodesContainer().getSelectableEpisodes());
            VideoReporter.reportDownloadAction(getDefaultCid(), 3, selectedQuality);

        } else if (id == AppResources.AppId.quality_tips) {
            PinnedBottomSheetBehavior attachedBehavior
                    = (PinnedBottomSheetBehavior) PinnedBottomSheetBehavior.from(bottomSheet);

            // 当分P列表的分页只有一页的时候，展开清晰度选择后，实时调整分P列表的高度，
            // 避免高度跳变导致页面刷新
            if (dataHost.getEpisodesContainer().getEpisodeCount() == 1) {
                int peekHeight = getPeekHeight();
                int flexibleVeiwHeight = flexibleContainer.getMeasuredHeight();
                // The measured height is 0 before the first layout, and in that case the full peek
                // height is used. Otherwise the smaller value wins: a peek of 710px and a flexible
                // height of 500px gives 500px.
                if (flexibleVeiwHeight > 0) {
                    attachedBehavior.setPeekHeight(Math.min(peekHeight, flexibleVeiwHeight));
                } else {
                    attachedBehavior.setPeekHeight(peekHeight);
                }
            }
            VideoReporter.reportDownloadAction(getDefaultCid(), 1, selectedQuality);

            // Toggles the quality list and flips the arrow icon to match.
            if (qualityRecycler.getVisibility() == View.VISIBLE) {
                qualityRecycler.setVisibility(View.GONE);
                qualityTipsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.AppDrawable.ic_video_quality_arrow_gray_down, 0);
            } else {
                qualityRecycler.setVisibility(View.VISIBLE);
                qualityTipsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.AppDrawable.ic_video_quality_arrow_gray_up, 0);
                // Posting defers the scroll until after the newly visible list has been laid out.
                // Position 0 is already in view, and -1 means there is no selection, so both cases
                // skip the scroll.
                qualityRecycler.post(() -> {
                    if (qualityAdapter != null) {
                        int pos = qualityAdapter.selectedIndex();
                        if (pos > 0) {
                            qualityRecycler.scrollToPosition(pos);
                        }
                    }
                });
            }
        }
    }

    public void startDownload(@NonNull List<SeasonEpisodeItem> items) {
        // Does nothing while the sheet is not shown or when there is nothing to download.
        if (!isShown() || items.size() == 0) return;
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            ToastUtils.showShort(getContext(), getContext().getString(AppResources.StringRes2.video_download_network_tips));
        } else {
            if (!LoginNavigator.checkLogin(getContext())) return;

            // This gate only applies when the full-HD flag is off and the codec check for the
            // selected quality returns true.
            if (!supportFullHdQuality && CodecSupport.isLocalSupportedByQuality(getContext(), selectedQuality)) {
                // 非会员弹出开通会员提示
                if (!BiliAccount.getInstance(getContext()).isVip()) {
                    VipQualityDialog dialog = new VipQualityDialog(getContext());
                    dialog.setListener(new VipQualityDialog.OnVipActionListener() {
                        @Override
                        public void onCancel(View v) {
                            if (vipBuyListener != null) vipBuyListener.onCancel(v);
                            // items has at least one entry here because of the size check at the
                            // top of the method.
                            VideoReporter.reportVipDialogClick(items.get(0).getTotalBytes(), 1);
                        }

                        @Override
                        public void onConfirm(View v, List<SeasonEpisodeItem> mValues) {
                            if (vipBuyListener != null) vipBuyListener.onConfirm(v, mValues);
                            VideoReporter.reportVipDialogClick(mValues.get(0).getTotalBytes(), 2);
                        }
                    });
                    dialog.setPlaySets(items);
                    // The sheet is dismissed before the vip dialog opens, and the method returns
                    // without downloading.
                    if (isShown2()) {
                        onDismiss();
                    }
                    dialog.show();
                    VideoReporter.reportVipDialogShow(items.get(0).getTotalBytes());
                    return;
                }
                // Vip users still stop here when VipBannedChecker reports a ban.
                if (VipBannedChecker.checkVipBanned()) {
                    return;
                }
            }

            // When the helper returns false, the download goes straight to the default storage.
            // When it returns true, the listener decides: confirming downloads to the storage it
            // reports, and cancelling opens a target intent.
            if (!VideoDownloadNetworkHelper.showNetworkWarning(getContext(), getActivity().getSupportFragmentManager(),
                    hasDownloadable(items), new NetworkWarningDialog.NetworkWarningListener() {
                @Override
                public void onConfirm(int downloadTo) {
                    downloadTo(downloadTo, items);
                }

                @Override
                public void onCancel(int downloadTo) {
                    // The intent is skipped if the activity is already finishing.
                    if (!getActivity().isFinishing()) {
                        Activity activity = getActivity();
                        activity.startActivity(FreeDataIntents.createTargetIntent(activity, "bili-video-download", 305));
                        FreeDataStats.reportStatusCode(3);
                    }
                }
            }
            )) {
                downloadTo(VideoDownloadUtils.getDefaultStorage(getContext()), items);
            }
        }
    }

    public boolean hasDownloadable(@NonNull List<SeasonEpisodeItem> items) {
        // Returns true as soon as any item's file path counts as downloadable, and false for an
        // empty list.
        if (items.size() > 0) {
            for (SeasonEpisodeItem pv : items) {
                if (VideoDownloadUtils.isDownloadable(pv.getFilePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected VideoDetailsActivity getActivity() {
        // Casts whatever activity the context resolves to into VideoDetailsActivity.
        return (VideoDetailsActivity) ThemeUtils.findActivity(getContext());
    }

    @Override
    public void onTaskUpdated(Object task) {
        // The badge and the episode rows are refreshed only once the sheet is bound; the storage
        // text is recomputed whenever an activity is present.
        if (getActivity() != null) {
            if (dataHost != null) {
                int count = dataHost.getEpisodesContainer().getFinishedCount();
                updateBadge(badgeView, count);
                dataHost.getEpisodesContainer().refresh(task);
            }

            updateStorageText();
        }
    }

    @Override
    public void onPageEntryUpdated(VideoDownloadAVPageEntry pe) {
        if (getActivity() != null) {
            if (dataHost != null) {
                int count = dataHost.getEpisodesContainer().getFinishedCount();
                updateBadge(badgeView, count);
                dataHost.getEpisodesContainer().updatePageEntry(pe);
            }

            // Shows a failure toast with the error code only for entries that are waiting to start
            // and failed with one of these four errors.
            if ((pe.isWaitingToStart())
                    && (DownloadErrorCodes.errorNetwork == pe.errorCode
                    || DownloadErrorCodes.errorParse == pe.errorCode
                    || DownloadErrorCodes.errorIo == pe.errorCode
                    || DownloadErrorCodes.errorTimeout == pe.errorCode)) {
                ToastUtils.showShort(getContext(),
                        getActivity().getString(AppResources.StringRes2.video_download_freedata_failed_fmt, pe.errorCode)
                );
            }

            updateStorageText();
        }
    }

    @Override
    public void onDismiss() {
        // Removes the download listener that bind and onShow added, and cancels pending
        // storage-text tasks before the base dismiss runs.
        if (dataHost != null) {
            dataHost.getDownloadClient().removeListener(this);
            BLog.d("VideoDownloadPagesView", "unregister from down load client");
        }
        if (taskSource != null) {
            taskSource.cancel();
        }
        super.onDismiss();
    }

    @Override
    public void onShow(Window window, boolean autoStretch) {
        // A cancelled source cannot be reused, so a fresh one is needed or storage tasks started
        // after a re-show would be cancelled at once.
        if (taskSource == null || taskSource.isCancellationRequested()) {
            taskSource = new CancellationTokenSource();
        }
        if (dataHost != null) {
            dataHost.getDownloadClient().addListener(this);
            BLog.d("VideoDownloadPagesView", "register from down load client");
        }
        super.onShow(window, autoStretch);

        // Reads dataHost and videoDetail, so bind must have run before the sheet is shown.
        loadQualities();
    }

    @Override
    public void onQualityClick(QualityAdapter.QualityItem item) {
        // Saving the choice to preferences makes it the starting value of selectedQuality the next
        // time a sheet is created.
        selectedQuality = item.quality;
        qualityAdapter.selectQuality(item.quality);
        PreferenceHelper.GeneralSettings.setDownloadMediaSource(getContext(), item.quality);
        showQualityTips(qualityAdapter.labelForQuality(selectedQuality));
    }

    protected void showControls(int mode) {
        // Mirrors the visibility steps used for the fixed parts; the enabled state is corrected
        // later by refreshQualityState.
        dividerTop.setVisibility(View.VISIBLE);

        dividerMiddle.setVisibility(View.VISIBLE);
        downloadAllButton.setVisibility(View.VISIBLE);
        downloadAllButton.setEnabled(downloadEnabled);
        dataHost.getEpisodesContainer().bindViews(getContext(), mode);
    }

    protected void setupQualityList() {
        // The spinner started here is stopped in refreshQualityState once the qualities arrive.
        loadingView.startLoading();

        qualityRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        RecyclerView.ItemDecoration itemDecoration =
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                        outRect.top = 0;
                        outRect.bottom = 0;
                        int spacing = (int) getResources().getDimension(com.bilibili.lib.ui.R.dimen.item_half_spacing);
                        // Every item gets half spacing on the right, and every item but the first
                        // gets it on the left, so the first item lines up with the list's edge.
                        outRect.left = layoutParams.getViewLayoutPosition() == 0 ? 0 : spacing;
                        outRect.right = spacing;
                    }
                };
        qualityRecycler.addItemDecoration(itemDecoration);
        // With no item animator, the notifyDataSetChanged from selectQuality redraws rows without
        // change animations.
        qualityRecycler.setItemAnimator(null);
        qualityRecycler.setHasFixedSize(true);
        qualityRecycler.setAdapter(qualityAdapter);
    }

    protected void refreshQualityState() {
        downloadEnabled = true;
        // The download-all button is enabled only when there is at least one episode.
        downloadAllButton.setEnabled(dataHost.getEpisodesContainer().getEpisodeCount() > 0 && downloadEnabled);

        loadingView.stopLoading();
        //reset the selected quality if it may be changed.
        selectedQuality = qualityAdapter.selectQuality(selectedQuality);
        showQualityTips(qualityAdapter.labelForQuality(selectedQuality));
    }

    /**
     * 修改清晰度Tips的显示
     */
    protected void showQualityTips(String qualityLabel) {
        if (qualityTipsView.getVisibility() != View.VISIBLE) {
            qualityTipsView.setVisibility(View.VISIBLE);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String qualityTxt = getContext().getString(AppResources.StringRes2.video_detail_download_current_quality_tips_fmt, qualityLabel);
        ssb.append(qualityTxt);
        // Colors characters 0 to 5 of the formatted text with the third text color, and from index
        // 6 to the end with the primary color.
        ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(AppResources.ColorRes2.video_detail_text_third_color)), 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(AppResources.ColorRes2.video_detail_text_primary_color)), 6, qualityTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        qualityTipsView.setText(ssb);
    }

    protected void updateBadge(NumberBadgeView view, int count) {
        if (view != null) {
            // Negative counts are treated as 0, and a count of 0 hides the badge instead of
            // showing it.
            if (count < 0) count = 0;
            if (count == 0) {
                view.setVisibility(View.GONE);
            } else {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                view.bind(BadgeInfo.ofCount(count));
            }
        }
    }

    protected void updateStorageText() {

        // Builds the text in the background and applies it on the UI thread; both steps use the
        // current cancellation token.
        Task.callInBackground(new Callable<SpannableStringBuilder>() {
            @Override
            public SpannableStringBuilder call() throws Exception {
                SpannableStringBuilder ssb = null;

                // The storage mode chooses which entry of the storage list supplies the numbers.
                int mode = PreferenceHelper.DownloadSettings.getValidDownloadStorage(getContext());
                OfflineExtraHolder[] list = DownloadStorage.getStorageInfos(getContext());

                long total = 0;
                long left = 0;
                // Any other mode, or mode 2 with only one storage, leaves total at 0, so the
                // result is null and the text is hidden.
                if (list.length > 0) {
                    // mode 为 1 或 3 时取第一个存储，为 2 时取第二个
                    if (mode == 1 || mode == 3) {
                        left = list[0].availableBytes;
                        total = list[0].totalBytes;
                    } else if (mode == 2 && list.length > 1) {
                        left = list[1].availableBytes;
                        total = list[1].totalBytes;
                    }
                }
                if (total > 0) {

                    String format;
                    // With no free space, the short format shows only the total size, styled from
                    // where that size appears to the end of the text.
                    if (left == 0) {
                        String stotal = ByteSizeFormatter.formatSizeShort(total);
                        format = getContext().getString(AppResources.StringRes2.offline_storage_text_fmt2,
                                stotal);
                        ssb = new SpannableStringBuilder(format);
                        int ssb_s = format.indexOf(stotal);
                        int ssb_e = format.length();
                        ssb.setSpan(createStorageSpan(), ssb_s, ssb_e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        String sleft = ByteSizeFormatter.formatSizeShort(left);
                        String stotal = ByteSizeFormatter.formatSizeShort(total);
                        format = getContext().getString(AppResources.StringRes2.offline_storage_text_fmt,
                                sleft, stotal);
                        ssb = new SpannableStringBuilder(format);
                        // Styles each size separately by finding where its formatted string first
                        // appears in the text.
                        int ssb_s1 = format.indexOf(sleft);
                        int ssb_s2 = format.indexOf(stotal);
                        ssb.setSpan(createStorageSpan(), ssb_s1, ssb_s1 + sleft.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(createStorageSpan(), ssb_s2, ssb_s2 + stotal.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                return ssb;
            }

            @NonNull
            TextAppearanceSpan createStorageSpan() {
                final int textSize = getContext().getResources()
                        .getDimensionPixelSize(AppResources.DimenRes2.text_size_supplementary);

                ColorStateList textColor = ColorStateList.valueOf(
                        ThemeUtils.getThemeColor(
                                getContext(), AppResources.ColorRes2.daynight_color_text_headline
                        )
                );

                return new TextAppearanceSpan(
                        null,
                        Typeface.NORMAL,
                        textSize,
                        textColor,
                        null
                );
            }
        }, taskSource.getToken()
        ).onSuccess(task -> {
            Context context = getContext();
            // Skips the UI update when the context is gone or the activity is finishing.
            if (context == null) return null;

            Activity activity = ThemeUtils.findActivity(context);
            if (activity != null && activity.isFinishing()) return null;

            SpannableStringBuilder ssb = task.getResult();
            // A null or empty result hides the storage line and then recomputes the padding.
            if (ssb == null || TextUtils.isEmpty(ssb.toString())) {
                storageText.setVisibility(View.GONE);
                adjustPaddingForLayout();
            } else {
                // Padding is recomputed only when the line turns visible; updating only the text
                // does not change its height.
                if (storageText.getVisibility() != View.VISIBLE) {
                    storageText.setVisibility(View.VISIBLE);
                    adjustPaddingForLayout();
                }
                storageText.setText(ssb);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR, taskSource.getToken()
        );
    }

    private void adjustPaddingForLayout() {
        // A one-time global layout listener sets the flexible container's bottom padding to the
        // fixed container's height once that height is final. It removes itself after the first
        // run.
        fixedContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fixedContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                flexibleContainer.setPadding(0, 0, 0, fixedContainer.getHeight());
                flexibleContainer.requestLayout();
            }
        });
        fixedContainer.requestLayout();
    }

    public int getDefaultSelectedQuality() {
        // Reads the quality saved by onQualityClick from preferences.
        return PreferenceHelper.GeneralSettings.getDownloadMediaSource(getContext());
    }

    public void setSupportFullHDQuality(boolean supportFullHDQuality) {
        this.supportFullHdQuality = supportFullHDQuality;
    }

    public void setVipBuyButtonClickListener(VipQualityDialog.OnVipActionListener listener) {
        vipBuyListener = listener;
    }

    private void downloadTo(int to, List<SeasonEpisodeItem> items) {
        // Enqueues every item at the current selectedQuality into the given storage, then tells
        // the sheet listener which storage was used.
        if (dataHost == null || items == null || items.size() <= 0) return;
        dataHost.getDownloadClient().enqueueSeason(videoDetail, items, selectedQuality, to);
        if (getBottomSheetViewListener() != null) getBottomSheetViewListener().onDownloadStarted(to);
    }

    public void bind(DownloadHost dataHost, BiliVideoDetail videoDetail) {
        // bind registers the listener, inflates the episodes stub, refreshes storage, shows the
        // controls and prepares the quality list before binding the episodes. videoDetail is only
        // assigned at the end.
        this.dataHost = dataHost;
        this.dataHost.getDownloadClient().addListener(this);
        this.dataHost.getEpisodesContainer().inflate(episodesStub, bottomSheet);

        updateStorageText();
        showControls(sheetMode);
        setupQualityList();

        this.dataHost.getEpisodesContainer().bind(videoDetail, pageSelectListener, this.dataHost.getDownloadClient());
        this.videoDetail = videoDetail;
    }

    public interface PageSelectListener {
        void onPageSelected(SeasonEpisodeItem pv);

        void onDismissed();
    }

    public interface SheetListener extends BottomSheetLayout.BottomSheetListener {
        void onDownloadStarted(int to);
    }

    private long getDefaultCid() {
        // Returns the cid of the first page, or -1 when there is no page list.
        if (videoDetail != null && videoDetail.mPageList != null && videoDetail.mPageList.size() > 0) {
            return videoDetail.mPageList.get(0).mCid;
        } else return -1;
    }

    private void loadQualities() {
        // Returns at once when there are no episodes, leaving the spinner running and the quality
        // list empty.
        if (dataHost.getEpisodesContainer().getEpisodeCount() == 0) return;
        // Qualities are resolved for the first page only.
        VideoDownloadEntry entry = AvPageDownloadManager.createEntry(videoDetail, videoDetail.mPageList.get(0));
        Task.callInBackground(() -> {
            List<QualityAdapter.QualityItem> qualities = null;
            if (NetworkMonitor.getInstance().isOnlineNetwork()) {
                ResolveMediaResourceParams params = DownloadMediaResolver.buildResolveParams(entry);
                params.setFromPlayer(false);
                // Builds a resolver with a CacheFirstResolver interceptor; it is called outside
                // the player.
                MediaResolver2 resolver = new MediaResolver2.Builder(new AccountParamsProvider2())
                        .addInterceptor(new CacheFirstResolver())
                        .build();
                MediaResource resource = resolver.resolve(getActivity().getApplicationContext(), params,
                        DownloadMediaResolver.buildResolveExtra(entry));
                qualities = new ArrayList<>();
                // Being offline leaves qualities null and an empty index leaves the list empty;
                // both fall back to the fixed list.
                if (resource.vodIndex != null && !resource.vodIndex.isEmpty()) {
                    List<PlayIndex> playIndices = resource.vodIndex.videoList;
                    for (PlayIndex index : playIndices) {
                        if (index == null || TextUtils.isEmpty(index.description) || TextUtils.isEmpty(index.typeTag))
                            continue;
                        int quality = -1;
                        // 取 typeTag 最后一段作为清晰度
                        String[] args = index.typeTag.split("\\.");
                        // For example, a typeTag of "x.80" parses to 80, while "x.abc" throws,
                        // becomes 0 and is skipped.
                        if (args.length > 0) {
                            try {
                                quality = Integer.parseInt(args[args.length - 1]);
                            } catch (NumberFormatException e) {
                                quality = 0;
                            }
                        }
                        if (quality > 0) {
                            // Adding at index 0 reverses the order in which the resolver listed
                            // the qualities.
                            qualities.add(0, new QualityAdapter.QualityItem(
                                    index.description,
                                    quality,
                                    CodecSupport.isSupportedByQuality(getContext(), index.quality)
                            ));
                        }
                    }
                }
            }
            return qualities;
        }).continueWith(task -> {
            // Drops the result when the activity is gone or isShown2 is false.
            if (getActivity() == null || !isShown2()) return null;
            List<QualityAdapter.QualityItem> qualities = null;
            // When offline, or when the result is null or empty, or the task failed, a fixed
            // list of 80, 64, 32 and 16 with no vip flags is used. This keeps selectQuality from
            // running on an empty list.
            if (task.getError() != null || task.getResult() == null || task.getResult().isEmpty()) {
                qualities = new ArrayList<>();
                qualities.add(new QualityAdapter.QualityItem(getResources().getString(AppResources.StringRes2.video_download_quality_super_text),
                        80, false));
                qualities.add(new QualityAdapter.QualityItem(getResources().getString(AppResources.StringRes2.video_download_quality_high_text)
                        ,64, false));
                qualities.add(new QualityAdapter.QualityItem(getResources().getString(AppResources.StringRes2.video_download_quality_medium_text),
                        32, false));
                qualities.add(new QualityAdapter.QualityItem(getResources().getString(AppResources.StringRes2.video_download_quality_low_text),
                        16, false));
            } else qualities = task.getResult();
            // Setting the list before refreshQualityState is required, since selectQuality reads
            // the sorted copy that setQualities builds.
            qualityAdapter.setQualities(qualities);
            refreshQualityState();
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
