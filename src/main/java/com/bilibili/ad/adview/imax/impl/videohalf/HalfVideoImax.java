/*
 * Shows a half-screen video ad with an info block under the player: an icon, title and
 * description, plus an optional action button, all taken from the ad's first config. onCreateView
 * inflates the layout and finds the views. playerContent is handed to the base pager through
 * initHelpers as the player's container, and createPresenter builds a PagePlayerProvider over the
 * same activity, video data and this pager. initViews binds the first ConfigBean and keeps the
 * button text and jump URL in fields that onInfoLoaded reuses when download info arrives.
 */
package com.bilibili.ad.adview.imax.impl.videohalf;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.AdVideoFocusManager;
import app.player.AdFragmentFactory;
import app.player.DimensionUtils3;
import app.player.InfoListener;
import app.player.PagePlayerProvider;
import app.ResourceIds;

import com.bilibili.ad.adview.imax.BaseVideoIMaxPager;
import com.bilibili.ad.adview.imax.model.ConfigBean;
import com.bilibili.ad.adview.widget.AdHollowDownloadButton;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.CircleImageView;

import tv.danmaku.videoplayer.core.videoview.AspectRatio;

public class HalfVideoImax extends BaseVideoIMaxPager implements InfoListener {

    private FrameLayout playerContent;
    private ViewGroup extraContent;//扩展布局

    //Ad info
    private CircleImageView icon;
    private TextView title;
    private AdHollowDownloadButton downloadButton;
    private TextView desc;

    /**
     * Set only by bindConfig when the config has a button with text, and null until then.
     * onInfoLoaded passes it back to the download button, so the label shown during a download
     * matches the bound one.
     */
    private String buttonText;
    private String jumpUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.Layout.bili_app_fragment_half_video_imax_v1, container, false);
        playerContent = view.findViewById(ResourceIds.Id.player_content);
        // Close and the download button both go to the onClick this class inherits, because this
        // class does not override it.
        view.findViewById(ResourceIds.Id.close).setOnClickListener(this);

        extraContent = view.findViewById(ResourceIds.Id.extra_content);
        icon = view.findViewById(ResourceIds.Id.icon);
        title = view.findViewById(ResourceIds.Id.title);
        downloadButton = view.findViewById(ResourceIds.Id.download_tag_text);
        downloadButton.setOnClickListener(this);
        desc = view.findViewById(ResourceIds.Id.desc);

        // The margin is set in a posted task rather than inline. The cast requires playerContent's
        // parent in this layout to be a RelativeLayout, or it throws ClassCastException.
        playerContent.post(() -> {
            //calculate the player content top margin
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerContent.getLayoutParams();
            // The top margin is a fraction of the screen height minus a fixed 105 dp. For example,
            // on a 2000 px screen with 105 dp = 315 px, it is (int)(764 − 315) = 449 px. On short
            // screens the result can be negative.
            params.topMargin = (int) ((DimensionUtils3.getScreenHeight(inflater.getContext()) * 0.382f)
                    - DimensionUtils3.dpToPxWithContext(inflater.getContext(), 105.0f));
            playerContent.setLayoutParams(params);
        });

        return view;
    }

    @NonNull
    @Override
    public ViewGroup initHelpers() {
        return playerContent;
    }

    @NonNull
    @Override
    public AdFragmentFactory createPresenter() {
        // The provider gets this pager and the inherited mVideoBean, so the player shown inside
        // playerContent plays this ad's video.
        return new PagePlayerProvider(getActivity(), mVideoBean, this);
    }

    @Override
    protected void initViews() {
        // With no configs, or an empty list, nothing is bound. The views keep their layout
        // defaults and setButonShow is never called, so the bean's button flag stays unchanged.
        ConfigBean config = adBean.getFirstConfigBean();
        if (config != null) {
            bindConfig(config);
        }
    }

    /**
     * @param config 信息 布局
     */
    private void bindConfig(ConfigBean config) {
        // An empty or null icon URL falls back to the default avatar placeholder instead of being
        // passed to the loader.
        if (!TextUtils.isEmpty(config.icon)) {
            ImageLoader.getInstance().loadImage(config.icon, icon);
        } else {
            ImageLoader.getInstance().setPlaceholder(ResourceIds.Drawable.bili_default_avatar, icon);
        }
        title.setText(config.title);
        desc.setText(config.desc);
        // This flag records whether a button was shown, and it is reported to the bean on every
        // bind, including false.
        boolean adShow = false;

        ButtonBean button = config.button;
        // A button counts only when it is non-null and hasButtonText accepts it. Otherwise the
        // button view is removed from the layout with GONE, not just hidden.
        if (button != null && hasButtonText(button)) {
            adShow = true;
            buttonText = button.text;
            jumpUrl = button.jumpUrl;
            downloadButton.setButtonText(buttonText);
            downloadButton.setVisibility(View.VISIBLE);

            // Only type 3 starts downloadApkFile with the jump URL straight away. Every other type
            // just shows the labelled button.
            if (button.type == 3) {//安装包
                downloadApkFile(jumpUrl);
            }
        } else {//没有推广按钮
            downloadButton.setVisibility(View.GONE);
        }
        adBean.setButonShow(adShow);// 设置是否展示广告按钮
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        // This is the InfoListener callback. It uses the stored buttonText, which is null if
        // bindConfig never found a button.
        downloadButton.onDownloadStarted(info, buttonText);
    }


    @Override
    protected void configureAspectRatio() {
        super.configureAspectRatio();
        // Runs after the base configuration, so centre-crop replaces whatever ratio super set on
        // the shared focus manager.
        AdVideoFocusManager.getInstance().setAspectRatio(AspectRatio.RATIO_CENTER_CROP);
    }
}
