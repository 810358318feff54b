/*
 * Shows a full-screen image-and-text ad as swipeable image pages, with a title, description and
 * optional download button for the current page. initViews builds an ImaxPagerAdapter over the
 * ad's configs and binds the first page. Each later page selection goes through showConfigAt,
 * which finds the matching config and passes it to bindConfig. bindConfig updates the text, the
 * button and the shared fields currentPosition, buttonText and jumpUrl, which onInfoLoaded and
 * getCurrentIndex read later. initViews depends on the views that onCreateView looks up.
 */
package com.bilibili.ad.adview.imax.impl.imagefull;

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

import java.util.List;
import java.util.Locale;

/**
 * 全屏图文
 */
public class FullImgTextImax extends BaseIMaxImagePager implements InfoListener, ImaxToolBar.OnEventListener {


    private ImaxToolBar toolBar;
    private ViewPager viewPager;
    private TextView titleView;
    private TextView guideView;
    private AdHollowDownloadButton downloadButton;
    private View descView;
    private ImaxPagerAdapter pagerAdapter;

    /**
     * Kept from the last bound config so onInfoLoaded can label the download button with the same
     * text.
     */
    private String buttonText;
    private String jumpUrl;




    /**
     * List index of the selected page's config. It drives the "n/total" title prefix and
     * getCurrentIndex.
     */
    private int currentPosition = 0;


    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bili_app_fragment_full_imgtext_imax, container, false);
        toolBar = (ImaxToolBar) root.findViewById(R.id.imax_toolbar);
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        titleView = (TextView) root.findViewById(R.id.title);
        guideView = (TextView) root.findViewById(R.id.guide);
        downloadButton = (AdHollowDownloadButton) root.findViewById(R.id.download_tag_text);
        descView = root.findViewById(R.id.desc_content);
        downloadButton.setOnClickListener(this);
        toolBar.setOnEventListener(this);
        // The guide starts visible; initViews hides it when there is only one config, and the
        // first page change hides it too.
        guideView.setVisibility(View.VISIBLE);

        return root;
    }

    private void showConfigAt(int position) {
        List<ConfigBean> configBeans = adBean.configs;
        // The adapter skips null configs, so page n shows the n-th non-null config. Positions past
        // the end are ignored.
        for (int i = 0, page = 0; i < configBeans.size(); i++) {
            // page++ only runs for non-null entries because && short-circuits: for configs [A,
            // null, B] and position 1, B at list index 2 is bound and currentPosition becomes 2.
            if (configBeans.get(i) != null && page++ == position) {
                currentPosition = i;
                bindConfig(configBeans.get(i));
                return;
            }
        }
    }

    private void bindConfig(ConfigBean configBean) {
        boolean buttonShow;
        if(!TextUtils.isEmpty(configBean.title)) {
            //有文案则显示文案
            descView.setVisibility(View.VISIBLE);
            // With more than one config, the title gets a counter prefix: currentPosition 1 with
            // getConfigCount 3 gives "2/3 " before the title.
            if (getConfigCount() <= 1) {
                titleView.setText(configBean.title);
            } else {
                String indicator = String.format(Locale.getDefault(), "%d/%d", currentPosition + 1, getConfigCount());
                titleView.setText(indicator + " " + configBean.title);
            }
        } else {
            //没有文案则隐藏文案部分
            descView.setVisibility(View.GONE);
        }

        if (configBean.button != null) {
            ButtonBean button = configBean.button;
            // The button appears only when hasButtonText accepts it; otherwise it is hidden as if
            // there were no button at all.
            if (hasButtonText(button)) {
                buttonShow = true;
                buttonText = button.text;
                jumpUrl = button.jumpUrl;
                downloadButton.setButtonText(buttonText);
                downloadButton.setVisibility(View.VISIBLE);
                // Type 3 starts fetching the download right away from the jump url; onInfoLoaded
                // later updates the button.
                if (button.type == 3) {
                    downloadApkFile(jumpUrl);
                }
            } else {
                buttonShow = false;
                downloadButton.setVisibility(View.GONE);
            }

        } else {
            buttonShow = false;
            downloadButton.setVisibility(View.GONE);
        }
        // Every branch above sets buttonShow, so the bean always records whether the current page
        // shows a button.
        adBean.setButonShow(buttonShow);
    }

    @Override
    protected void initViews() {
        // The adapter creates one page per non-null config, so page indexes can differ from list
        // indexes.
        pagerAdapter = new ImaxPagerAdapter(getChildFragmentManager(), adBean.configs,adBean.getAdCb());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageListener);
        if (adBean.configs != null && adBean.configs.size() > 0) {
            // The first page is bound here directly rather than through a selection callback.
            showConfigAt(0);
            if (getConfigCount() <= 1) {
                guideView.setVisibility(View.GONE);
            }else {
                guideView.setVisibility(View.VISIBLE);
            }
        }
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any page change hides the guide for good; nothing makes it visible again.
            guideView.setVisibility(View.GONE);
            showConfigAt(position);

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void onClose() {
        closeActivity() ;
    }

    @Override public void onWebBack(Context context) {
    }

    @Override public void onWebClose(Context context) {

    }

    @Override
    public void onInfoLoaded(ADDownloadInfo info) {
        //绑定按钮
        downloadButton.onDownloadStarted(info, buttonText);
    }

   /**
    * Returns the list index of the bound config, not the page index.
    */
   @Override protected int getCurrentIndex() {
        return currentPosition;
    }
}
