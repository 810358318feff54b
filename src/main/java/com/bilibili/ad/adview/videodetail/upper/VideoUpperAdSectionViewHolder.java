/*
 * Base holder for the video-detail upper ad card. It turns clicks on the card, its download label
 * and its more button into jump, download or dislike actions, reports exposure, and formats price
 * and rank text for subclasses. Clicks pass through onClick to jump() or download(), which wrap
 * the stored touch coordinates in a Motion and hand it to the DownloadHelper built in the
 * constructor. Scroll-state events from VideoUpperAdapter reach onItemExposed, which reports
 * exposure at once and schedules a strict-show report that a later scroll can cancel. Whitelisted
 * APK downloads register this holder as a listener on the download URL, and the ON_DESTROY
 * callback removes it.
 */
package com.bilibili.ad.adview.videodetail.upper;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import app.player.AdCardProvider;
import app.player.AdUriHelper;
import app.player.DownloadHelper;
import app.player.FeedLayoutUtils;
import app.player.InfoListener;
import app.player.RecyclerScrollListener;
import app.ResourceIds;
import app.player.RecyclerAdapterBase;
import app.player.VisibilityUtil2;
import app.player.OpenWhitelist;

import com.bilibili.ad.adview.basic.AdEventListener;
import com.bilibili.ad.adview.basic.AdEventReporter;
import com.bilibili.ad.adview.basic.DislikeRequest;
import com.bilibili.ad.adview.feed.model.FeedExtraLayout;
import com.bilibili.adcommon.apkdownload.ADDownloadReporter;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.EnterType;
import com.bilibili.adcommon.basic.dislike.DislikeReason2;
import com.bilibili.adcommon.basic.dislike.DislikeMenuManager;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.DislikeReason;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.AdThreads;
import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.adcommon.event.UiEvents;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情页 - 头部广告卡片 ViewHolder 基类
 * <p>
 * 功能：
 * 1. 处理按钮点击事件(下载/跳转/更多)
 * 2. 上报曝光和点击事件
 * 3. 管理下载状态
 * 4. 格式化显示文本(价格、排名)
 * <p>
 * 子类必须实现 bindCms() 绑定卡片数据；销毁时 unBindDownloadListener() 取消下载监听
 **/
public abstract class VideoUpperAdSectionViewHolder
        extends RecyclerAdapterBase.ViewHolderBase
        implements LifecycleObserver, View.OnClickListener, RecyclerScrollListener, InfoListener, AdCardProvider {

    /**
     * 下载相关
     */
    protected WhiteApk whiteApk;
    /**
     * 当前处理的头部广告数据
     */
    protected CM cm;
    /**
     * 广告额外信息布局
     */
    protected FeedExtraLayout extraLayout;
    /**
     * 广告事件监听器
     */
    protected AdEventListener basicListener;
    protected Context context;
    /**
     * The touch coordinates and view size start at -999 and change only when a subclass records a
     * click, so a Motion built before any recording carries -999 in every slot.
     */
    protected int downX = -999;
    protected int downY = -999;
    protected int upX = -999;
    protected int upY = -999;
    protected int width = -999;
    protected int height = -999;
    /**
     * 下载操作辅助类
     */
    protected DownloadHelper adActionHelper;
    /**
     * 关联的适配器，提供当前视频 avid
     */
    private VideoUpperAdapter adapter;
    /**
     * Set only in startApkDownload; while it is null or empty, unBindDownloadListener removes
     * nothing.
     */
    private String downloadUrl;

    public VideoUpperAdSectionViewHolder(View itemView, VideoUpperAdapter adapter) {
        super(itemView);
        // One helper per holder, built with this holder passed in; jump(), download() and the
        // subclasses' dynamic click paths all go through this instance.
        adActionHelper = DownloadHelper.create(this);
        context = itemView.getContext();
        this.adapter = adapter;
        // Taps anywhere on the item view reach the final branch of onClick, which starts the
        // download path.
        itemView.setOnClickListener(this);

        // 订阅生命周期
        if (context instanceof LifecycleOwner) {
            LifecycleOwner lifecycleOwner = (LifecycleOwner) context;
            lifecycleOwner.getLifecycle().addObserver(this);
        }
    }

    protected static void loadImage(String url, ImageView targetView) {
        ImageLoader.getInstance().loadImage(url, targetView);
    }

    /**
     * 设置基础事件监听器
     *
     * @param listener AdEventListener
     */
    public void setBasicListener(AdEventListener listener) {
        this.basicListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Routing example: a tap on the download label whose card button has a non-empty jumpUrl
        // goes to jump(), and the same tap with a missing button or empty jumpUrl goes to
        // download(). A tap anywhere else goes to download() once cm and its adInfo are set. If
        // any link from cm to its card is null, a label tap does nothing.
        if (v.getId() == ResourceIds.Id.more) {
            // 更多按钮
            showMoreMenu(v);
        } else if (v.getId() == ResourceIds.Id.download_label) {
            // 点击下载按钮
            if (cm != null
                    && cm.adInfo != null
                    && cm.adInfo.extra != null
                    && cm.adInfo.extra.card != null) {
                ButtonBean buttonBean = cm.adInfo.extra.card.button;
                if (buttonBean != null && !TextUtils.isEmpty(buttonBean.jumpUrl)) {
                    // 有跳转url,走跳转逻辑
                    jump();
                } else {
                    // 无跳转url,只走下载逻辑
                    download();
                }
            }
        } else {
            if (cm != null && cm.adInfo != null) {
                // 点击卡片等其他区域，走的也是下载逻辑
                download();
            }
        }
    }

    /**
     * 显示更多操作菜单
     * <p>
     * 菜单项：三种不感兴趣原因、投诉、为什么看到这条广告
     *
     * @param anchorView 被点击的 View
     */
    protected void showMoreMenu(View anchorView) {
        Context context = anchorView.getContext();
        // Entries appear in the order they are added: three dislike reasons that all go to
        // reportDislike, then report and why-ad, which open the entry's url.
        ArrayList<DislikeReason2> data = new ArrayList<>();
        DislikeReason2 notInteresting = DislikeReason2
                .createNotInterested(item -> reportDislike(context, item));
        DislikeReason2 useless = DislikeReason2
                .createSimilarContent(item -> reportDislike(context, item));
        DislikeReason2 hateThis = DislikeReason2
                .createIrrelevant(item -> reportDislike(context, item));
        DislikeReason2 tipOff = DislikeReason2.createReport(item -> {
            if (item != null) {
                // salesType stays 0 when the ad info or its extra is missing.
                long salesType = 0;
                if (cm.adInfo != null && cm.adInfo.extra != null) {
                    salesType = cm.adInfo.extra.salesType;
                }
                AdUriHelper.openAdPage(context, item.url, cm, salesType);
                UiEvents.reportEventWithUrl("cm_complaint_click", cm.getAdCb(), item.url);
                String accessKey = BiliAccount.getInstance(context).getAccessKey();
                // Without an adapter the avid sent is 0.
                long avid = adapter != null ? adapter.avid : 0;
                // 记录精准反馈
                DislikeRequest.videoDislikeByAvid(accessKey, cm, avid, item.id);
            }
        });
        DislikeReason2 whyAd = DislikeReason2.createWhyAd(item -> {
            if (item != null) {
                AdUriHelper.openUrl(context, item.url);
                UiEvents.reportEventWithUrl("cm_from", cm.getAdCb(), item.url);
            }
        });
        data.add(notInteresting);
        data.add(useless);
        data.add(hateThis);
        data.add(tipOff);
        // 为什么看到的
        data.add(whyAd);
        DislikeMenuManager.instance.show(context, data);
    }

    /**
     * 上报不喜欢事件
     * <p>
     * 上报内容： 1. 基础不喜欢事件（AdEventListener） 2. 精准反馈到服务器 3. 广告上报
     *
     * @param context Context
     * @param data    不喜欢原因数据
     */
    private void reportDislike(Context context, DislikeReason2 data) {
        // Each dislike sends three reports: the listener is told with a null DislikeReason, the
        // reason id goes to the server with the current avid (0 without an adapter), and the same
        // id goes out with the exposure-duration report.
        AdEventReporter.reportDislike(basicListener, (DislikeReason) null);
        String accessKey = BiliAccount.getInstance(context).getAccessKey();
        long avid = adapter != null ? adapter.avid : 0;
        DislikeRequest.videoDislikeByAvid(accessKey, cm, avid, data.id);
        AdReporter.reportExposeWithDuration(cm, data.id);
    }

    /**
     * 处理跳转逻辑
     * <p>
     * 构建 Motion 对象（包含点击坐标和尺寸），交由 DownloadHelper.handleCardClick() 处理
     */
    public void jump() {
        // 获取点击事件
        Motion motion = new Motion(width, height, downX, downY, upX, upY);
        // jump() uses handleCardClick while download() uses handleButtonClick with an identical
        // Motion, so the button's jumpUrl decides which helper path a label tap takes.
        adActionHelper.handleCardClick(context, motion);
    }

    /**
     * 处理下载逻辑
     * <p>
     * 构建 Motion 对象，交由 DownloadHelper.handleButtonClick() 处理
     */
    public void download() {
        // 获取点击事件
        Motion motion = new Motion(width, height, downX, downY, upX, upY);
        adActionHelper.handleButtonClick(context, motion);
    }

    /**
     * 非白名单链接的下载处理
     *
     * @param url 下载链接
     */
    private void startDownload(String url) {
        // Reached only when the url matches no whitelist entry. Nothing is downloaded; an
        // auth-failure report is sent with the url, the ad callback and type 1.
        ADDownloadInfo adDownloadInfo = new ADDownloadInfo();
        adDownloadInfo.url = url;
        adDownloadInfo.adcb = cm.getAdCb();
        adDownloadInfo.type = 1;
        ADDownloadReporter.reportAuthFail(adDownloadInfo);
    }


    /**
     * 上报卡片曝光事件
     */
    private void reportImpression() {
        // Sends the expose report for cm, then the show-URL list. cm must be non-null, which
        // scheduleCmReport checks before calling.
        String showUrl = getShowUrl();
        List<String> showUrlList = getShowUrls();
        AdReporter.reportExpose(cm);
        AdReporter.reportShowUrlList(cm.getIsAdLoc(),
                showUrl,
                cm.getSrcId(),
                cm.getIp(),
                cm.getRequestId(),
                cm.getCreativeId(),
                showUrlList);
    }

    protected boolean needsDownloadDialog() {
        return VisibilityUtil2.isButtonValid(cm.adInfo.extra);
    }

    /**
     * Returns show url
     */
    @Nullable
    String getShowUrl() {
        // Worked cases: with a valid extra layout, "#abc#" is dropped and "" is returned, while
        // "#abc" and "abc#" are kept. A valid layout does not fall back to cm's show url; only an
        // invalid layout uses cm.getShowUrl(), and with no cm the result stays "".
        String showUrl = "";
        if (isExtraLayoutReady()) {
            if (!TextUtils.isEmpty(extraLayout.showUrl)
                    && (!extraLayout.showUrl.startsWith("#") || !extraLayout.showUrl.endsWith("#"))) {
                showUrl = extraLayout.showUrl;
            }
        } else if (cm != null) {
            showUrl = cm.getShowUrl();
        }

        return showUrl;
    }

    @Nullable
    List<String> getShowUrls() {
        if (cm != null && cm.adInfo != null && cm.adInfo.extra != null) {
            return cm.adInfo.extra.showUrls;
        }

        return null;
    }

    /**
     * Returns download white list
     */
    @Nullable
    List<WhiteApk> getDownloadWhitelist() {
        if (cm != null && cm.adInfo != null && cm.adInfo.extra != null) {
            return cm.adInfo.extra.downloadWhitelist;
        }

        return null;
    }

    /**
     * Applies abstract method to bind cms.
     */
    protected abstract void bindCms(List<CM> uppers);

    /**
     * 格式化价格显示
     * <p>
     * 格式：¥x.x（元）
     *
     * @param price 价格（分为单位）
     * @return 格式化后的 SpannableString
     */
    protected SpannableString formatPrice(double price) {
        // Example: a price of 1250 gives 12.5 and "¥12.5"; a price of 1200 gives 12.0, which the
        // optional "#" digit prints as "¥12".
        double newPrice = price / 100;
        //新建一个DecimalFormat来格式化，保留一位小数点
        DecimalFormat df = new DecimalFormat("##.#");
        String rs = "¥" + df.format(newPrice);
        //将rs中 ¥ 变成小的字体
        SpannableString mSpaneableString = new SpannableString(rs);
        int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
        AbsoluteSizeSpan mSpanSize = new AbsoluteSizeSpan(fontSize);
        // The span covers index 0 to 1, which is only the "¥" sign, and sizes it at 12sp converted
        // to pixels for this display.
        mSpaneableString.setSpan(mSpanSize, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return mSpaneableString;
    }

    /**
     * 格式化排名显示
     * <p>
     * 仅当 0 <= rank <= 100 时显示，数值除以 10 后保留一位小数
     *
     * @param rank 排名值
     * @return 格式化后的 String
     */
    protected String formatRank(double rank) {
        String rankStr = "";
        NumberFormat numberFormat = NumberFormat.getInstance();
        // Example: rank 45 becomes 4.5 and rank 100 becomes 10, each inserted into the
        // ad_upper_rank string; rank 101 or -1 returns "". The decimal separator follows the
        // default locale.
        numberFormat.setMaximumFractionDigits(1);
        if (rank >= 0 && rank <= 100) {
            rankStr = context.getString(ResourceIds.StringRes.ad_upper_rank, numberFormat.format(rank / 10));
        }
        return TextUtils.isEmpty(rankStr) ? "" : rankStr;
    }

    @Override
    public void onItemExposed(RecyclerView recyclerView, int position) {
        // 滚动停止时上报曝光，滚动中取消延迟上报
        switch (position) {
            case 0:
                scheduleCmReport();
                break;
            case 1:
            case 2:
                // removeCallbacksAndMessages(null) clears every pending task on handler 4,
                // including tasks posted by other holders, so a drag or settle within one second
                // of an idle event cancels the strict-show report.
                AdThreads.getHandler(4)
                        .removeCallbacksAndMessages(null);
                break;
        }
    }

    protected void scheduleCmReport() {
        if (cm != null) {
            // Exposure is reported at once on each idle event, while the strict-show report waits
            // 1000 ms on handler 4 and runs only if nothing clears it first.
            reportImpression();
            CmReportTask cmReportPort = new CmReportTask();
            cmReportPort.setCm(cm);
            AdThreads.postDelayed(4, cmReportPort, 1000);
        }
    }

    public boolean isExtraLayoutReady() {
        return FeedLayoutUtils.isValidLayout(extraLayout);
    }

    @Override
    public AdClickSource getClickSource() {
        Card card = null;
        if (cm != null) {
            FeedExtra feedExtra = null;

            if (cm.adInfo != null && cm.adInfo.extra != null && cm.adInfo.extra.card != null) {
                card = cm.adInfo.extra.card;
            }

            FeedExtraLayout layout = extraLayout;
            // For a V2 layout the card's jumpUrl is written into extraLayout itself, not a copy,
            // before the layout goes into the click source.
            if (layout != null && card != null && FeedLayoutUtils.isV2Layout(extraLayout)) {
                layout.jumpUrl = card.jumpUrl;
            }

            CM feedAdInfo = cm;
            if (cm.adInfo != null) {
                feedExtra = cm.adInfo.getExtra();
            }

            // Returns null when no cm is bound. Otherwise the source holds cm, its extra (null
            // without adInfo) and the layout, which may be null.
            AdClickSource clickSource = new AdClickSource(feedExtra, feedAdInfo);
            clickSource.setLayout(layout);

            return clickSource;
        }

        return null;
    }

    @Override
    public EnterType getEnterType() {
        return EnterType.VIDEO_DETAIL;
    }

    public void startApkDownload(@Nullable String url) {
        // The listener is registered on the whitelist entry's download URL, not on the URL passed
        // in. The stored downloadUrl is that entry's URL, so unBindDownloadListener can remove it;
        // the listener of an earlier bind is removed first. This path reads cm.adInfo.extra
        // without null checks.
        WhiteApk whiteApk = OpenWhitelist.findWhiteApk(url, getDownloadWhitelist());
        if (whiteApk != null) {
            // 白名单下载
            unBindDownloadListener();
            this.downloadUrl = whiteApk.getDownloadURL();
            ApkDownloadManager.getInstance().addListener(whiteApk.getDownloadURL(), this);
            ApkDownloadManager.getInstance().startDownloadByUrl(
                    context,
                    whiteApk.apkName,
                    whiteApk.getDownloadURL(),
                    1,
                    cm.adInfo.extra.enableDownloadDialog);
        } else {
            // Taken whenever findWhiteApk returns null for this url and the current whitelist.
            startDownload(url);
        }
    }

    @Override
    public void bindData(Object data) {
        // 空实现，子类可覆写
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo downloadInfo) {
        // 空实现，子类可覆写
    }

    /**
     * Runs on ON_DESTROY through the observer added in the constructor, and before each new
     * whitelist registration in startApkDownload.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unBindDownloadListener() {
        if (!TextUtils.isEmpty(downloadUrl)) {
            // The listener is removed from the URL it was registered on, whatever cm is bound now.
            ApkDownloadManager.getInstance().removeListener(downloadUrl, this);
        }
    }

    /**
     * CM 延迟上报任务
     * <p>
     * 延迟一段时间后执行 strict show 上报
     *
     * @see #scheduleCmReport()  创建
     * @see AdReporter#reportStrictShow(CM)
     */
    static class CmReportTask implements Runnable {

        /**
         * The class is static, so a pending task holds only the cm it was given and not the
         * holder.
         */
        CM cm;

        private void setCm(CM cm) {
            this.cm = cm;
        }

        @Override
        public void run() {
            if (null != cm) {
                AdReporter.reportStrictShow(cm);
            }
        }
    }
}
