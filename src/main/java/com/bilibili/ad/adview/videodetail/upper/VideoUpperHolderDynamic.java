/*
 * Holder for the upper ad card in its V1 dynamic layout. bindCms takes the first group of dynamic
 * views from extraLayout and builds it with DynamicViewFactory into a container sized to the
 * screen width by 60dp. Touch coordinates are copied from the tint frame into the base fields
 * before each click, so the Motion given to the DownloadHelper reflects the last tap. Plain clicks
 * from the built views go to the base onClick, element actions go to handleDynamicViewClick, and
 * download info updates are passed to the listeners held in downloadListeners.
 */
package com.bilibili.ad.adview.videodetail.upper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.player.BundleParams;
import app.player.DimensionUtils3;
import app.player.DynamicViewCallback;
import app.player.DynamicViewFactory;
import app.player.InfoListener;
import app.ResourceIds;

import com.bilibili.ad.dynamiclayout.v1.bean.DynamicViewBean;
import com.bilibili.adcommon.apkdownload.ApkDownloadManager;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.AdDownloadListener;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.commercial.Motion;
import com.bilibili.adcommon.widget.AdTintFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情页 - 头部广告卡片 动态布局 ViewHolder
 *
 * @see VideoUpperAdSectionViewHolder
 **/

public class VideoUpperHolderDynamic extends VideoUpperAdSectionViewHolder implements InfoListener {

    AdTintFrameLayout tintLayout;

    /**
     * 广告容器
     */
    protected FrameLayout adContainer;

    View moreView;

    /**
     * 动态布局容器的尺寸
     */
    protected int screenWidth;

    protected int containerHeight;

    protected Context dynamicContext;

    protected DynamicViewCallback dynamicListener;

    protected List<DynamicViewBean> dynamicViews;

    /**
     * Handed to DynamicViewFactory.buildViews; onInfoLoaded notifies each listener in it.
     */
    private List<AdDownloadListener> downloadListeners;

    public VideoUpperHolderDynamic(View itemView, VideoUpperAdapter adapter) {
        super(itemView, adapter);
        dynamicContext = itemView.getContext();
        tintLayout = itemView.findViewById(ResourceIds.Id.ad_tint_frame);
        moreView = itemView.findViewById(ResourceIds.Id.more);
        adContainer = itemView.findViewById(ResourceIds.Id.frame_ad);

        // The more view is optional in the layout; when present, its clicks go through onClick to
        // the dislike menu.
        if (moreView != null) {
            moreView.setOnClickListener(this);
        }

        // 针对动态加载,初始化变量
        this.screenWidth = DimensionUtils3.getScreenWidth(dynamicContext);
        // The container height is fixed at 60dp converted to pixels; the width is the full screen
        // width.
        this.containerHeight = DimensionUtils3.dpToPxWithContext(dynamicContext, 60f);
        this.downloadListeners = new ArrayList<>();


        initDynamicListener();
    }

    private void initDynamicListener() {
        this.dynamicListener = new DynamicViewCallback() {
            @Override
            public void onViewReady() {
            }

            @Override
            public void onClick(View view) {
                // Routed through this holder's onClick so coordinates are recorded before the base
                // routing runs.
                VideoUpperHolderDynamic.this.onClick(view);
            }

            @Override
            public void onBind(DynamicViewBean bean) {
                // Coordinates are recorded here because a bound element action does not pass
                // through onClick.
                recordClickPosition();
                // 获取点击事件
                Motion motion = new Motion(width, height, downX, downY, upX, upY);
                adActionHelper.handleDynamicViewClick(dynamicContext, bean, motion);
            }

            @Override
            public boolean shouldIntercept(View view) {
                return false;
            }
        };
    }

    /**
     * 绑定数据
     * <p>
     * 取第一组动态视图，构建动态布局并放入广告容器
     */
    @Override
    protected void bindCms(List<CM> data) {
        // Binding stops unless extraLayout.dynamics holds at least two groups; only the group at
        // index 0 is rendered.
        if (adContainer == null || extraLayout == null || extraLayout.dynamics == null
                || extraLayout.dynamics.size() < 2) {
            return;
        }
        dynamicViews = extraLayout.dynamics.get(0);

        // Posted to the container's message queue, so the build runs after the current pass and
        // reads dynamicViews and cm as they are at that time.
        adContainer.post(() -> {
            boolean showButton = false;

            ButtonBean btn = BundleParams.toButtonBean(dynamicViews);
            if (btn != null) {
                // 动态加载器 绑定下载情况
                showButton = true;
                // When there is a download button and whiteApk is set, this holder also listens on
                // that entry's download URL, which feeds onInfoLoaded.
                if (whiteApk != null) {
                    ApkDownloadManager.getInstance().addListener(whiteApk.getDownloadURL(), VideoUpperHolderDynamic.this);
                }
            }

            // The container is measured and given layout params of exactly screen width by 60dp
            // before the factory builds into it.
            adContainer.measure(
                    View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(containerHeight, View.MeasureSpec.EXACTLY)
            );
            adContainer.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, containerHeight));

            // 动态加载器
            ADDownloadInfo adDownloadInfo = null;
            if (btn != null) {
                // Any existing download info for the button's jumpUrl is passed in, so the built
                // button can start in its current download state.
                adDownloadInfo = ApkDownloadManager.getInstance().getDownloadInfo(btn.jumpUrl);
            }
            View dynamicView = new DynamicViewFactory().buildViews(dynamicContext, dynamicViews, downloadListeners, adContainer, dynamicListener, adDownloadInfo);
            // Old views are replaced and cm.buttonShow is set only when the factory returns a
            // view; otherwise the previous content stays.
            if (dynamicView != null) {
                adContainer.removeAllViews();
                adContainer.addView(dynamicView);
                cm.buttonShow = showButton;
            }
        });

    }

    /**
     * 工厂静态方法：创建 ViewHolder
     * <p>
     * 布局为 bili_ad_fragment_video_page_list_ad_type_dynamic_upper
     *
     * @param parent  父容器
     * @param adapter VideoUpperAdapter
     * @return VideoUpperHolderDynamic 实例
     */
    public static VideoUpperHolderDynamic create(ViewGroup parent, VideoUpperAdapter adapter) {
        return new VideoUpperHolderDynamic(LayoutInflater.from(parent.getContext()).inflate(
                ResourceIds.Layout.bili_ad_fragment_video_page_list_ad_type_dynamic_upper, parent, false), adapter);
    }

    @Override
    public void onClick(View v) {
        recordClickPosition();
        super.onClick(v);
    }

    /**
     * 记录点击坐标(downX, downY, upX, upY)和 View 尺寸(width, height)，用于后续点击事件的坐标传递
     */
    public void recordClickPosition() {
        // tintLayout must be present; it supplies the last down and up points and its own size,
        // which later Motions use.
        downX = tintLayout.getCurrentDownX();
        downY = tintLayout.getCurrentDownY();
        upX = tintLayout.getCurrentUpX();
        upY = tintLayout.getCurrentUpY();
        width = tintLayout.getCurrentWidth();
        height = tintLayout.getCurrentHeight();
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo downloadInfo) {
        for (AdDownloadListener listener : downloadListeners) {
            // Each update is passed to every listener as finished, with an empty second argument.
            listener.onDownloadFinished(downloadInfo, "");
        }
    }


}
