/*
 * Half-screen image ad page: a pager of HalfImgFragment images sits under a header with an icon,
 * title, description and optional action button, and the header follows the page being shown.
 * initViews builds the pager adapter from the ad's config list and binds the first config. Each
 * later page selection calls loadConfig, which maps the page position to its config and rebinds
 * the header through bindConfig. The button's text and URL are kept in fields so the download
 * callback can update the button later. A toolbar close ends the activity, while the web back and
 * close events do nothing here.
 */
package com.bilibili.ad.adview.imax.impl.imagehalf;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.InfoListener;
import app.player.R;

import com.bilibili.ad.adview.imax.BaseIMaxImagePager;
import com.bilibili.ad.adview.imax.model.ConfigBean;
import com.bilibili.ad.adview.imax.widget.ImaxToolBar;
import com.bilibili.ad.adview.widget.AdHollowDownloadButton;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.CircleImageView;

import java.util.List;
import java.util.Locale;

public class HalfImgTextImax extends BaseIMaxImagePager implements View.OnClickListener, InfoListener, ImaxToolBar.OnEventListener {


    private ViewPager viewPager;

    private HalfImgPagerAdapter pagerAdapter;
    private CircleImageView icon;
    private TextView title;
    private TextView guide;
    private TextView desc;
    private AdHollowDownloadButton downloadButton;


    /**
     * List index of the shown page's config, used in the header counter and returned by
     * getCurrentIndex().
     */
    private int currentIndex = 0;
    private ImaxToolBar toolBar;
    /**
     * Text of the most recently bound button, reused in onInfoLoaded when download info arrives.
     */
    private String buttonText;
    private String jumpUrl;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_fragment_half_imgtext_imax, container, false);
        toolBar = (ImaxToolBar) view.findViewById(R.id.imax_toolbar);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        icon = (CircleImageView) view.findViewById(R.id.icon);
        title = (TextView) view.findViewById(R.id.title);
        guide = (TextView) view.findViewById(R.id.guide);

        downloadButton = (AdHollowDownloadButton) view.findViewById(R.id.download_tag_text);
        downloadButton.setOnClickListener(this);
        desc = (TextView) view.findViewById(R.id.desc);
        toolBar.setOnEventListener(this);
        return view;
    }


    @Override
    public void onWebBack(Context context) {

    }

    @Override
    public void onWebClose(Context context) {

    }


    private void loadConfig(int position) {
        List<ConfigBean> configBeans = adBean.configs;
        // The pager skips null configs, so page n shows the n-th non-null config, and currentIndex
        // becomes its list index. Positions past the end keep the header's previous content.
        for (int i = 0, page = 0; i < configBeans.size(); i++) {
            if (configBeans.get(i) != null && page++ == position) {
                currentIndex = i;
                bindConfig(configBeans.get(i));
                return;
            }
        }
    }

    private void bindConfig(ConfigBean configBean) {
        // Starts true and is cleared when there is no button or the button has no text; the result
        // is stored on adBean at the end.
        boolean buttonShow = true;
        //配置封面图标
        if (!TextUtils.isEmpty(configBean.icon)) {
            ImageLoader.getInstance().loadImage(configBean.icon, icon);
        } else {
            // Without an icon URL the default avatar is set, which replaces an icon left from a
            // previous page.
            ImageLoader.getInstance().setPlaceholder(R.drawable.bili_default_avatar, icon);
        }
        //title
        title.setText(configBean.title);

        //desc
        if (getConfigCount() <= 1) {
            // A single config shows its description alone. With several configs a position counter
            // comes first; for example, currentIndex 1 of 3 configs gives "2/3 " followed by the
            // description.
            desc.setText(configBean.desc);
        } else {
            String formatIndex = String.format(Locale.getDefault(), "%d/%d", currentIndex + 1, getConfigCount());
            desc.setText(formatIndex + " " + configBean.desc);
        }
        //button
        if (configBean.button != null) {
            final ButtonBean button = configBean.button;
            if (!hasButtonText(button)) {
                buttonShow = false;
                // Hiding the button here also covers the case where an earlier page showed one.
                downloadButton.setVisibility(View.GONE);
            } else {
                // Both values are kept for later: buttonText for onInfoLoaded, and jumpUrl for the
                // APK download below.
                buttonText = button.text;
                jumpUrl = button.jumpUrl;
                downloadButton.setButtonText(buttonText);
                downloadButton.setVisibility(View.VISIBLE);
                // 3: apk download button
                if (button.type == 3) {
                    downloadApkFile(jumpUrl);
                }
            }
        } else {
            buttonShow = false;
            downloadButton.setVisibility(View.GONE);
        }
        adBean.setButonShow(buttonShow);
    }


    @Override
    protected void initViews() {

        // The adapter constructor iterates adBean.configs, so that list must already be non-null
        // here, before the null check below.
        pagerAdapter = new HalfImgPagerAdapter(getChildFragmentManager(), adBean.configs, adBean.getAdCb());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageListener);
        if (adBean.configs != null && adBean.configs.size() > 0) {
            // Page 0 is bound directly because adding the listener does not fire onPageSelected
            // for the initial page.
            loadConfig(0);
            // The swipe hint appears only when there is more than one config to page through.
            if (getConfigCount() <= 1) {
                guide.setVisibility(View.GONE);
            } else {
                guide.setVisibility(View.VISIBLE);
            }
        }
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The hint is hidden on the first page change and is never shown again.
            guide.setVisibility(View.GONE);
            loadConfig(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onClose() {
        closeActivity();
    }

    @Override
    public void onInfoLoaded(ADDownloadInfo adDownloadInfo) {
        // Passes the download state to the button together with the text bound for the current
        // page.
        downloadButton.onDownloadStarted(adDownloadInfo, buttonText);
    }


}
