/*
 * Hosts the caption editing panel, a pager of template, style and outline pages, and keeps them in
 * step with the caption currently selected in the activity's caption fragment. When the view is
 * created it mutes the video, snapshots a clone of the caption's "caption_info" attachment and
 * requests the remote caption list. Subtitle templates and fonts from that response are merged
 * with local items and handed to the template and style pages. Cancel writes the snapshot back
 * onto the caption; confirm commits and reports the chosen template, font, colour, scale and
 * rotation. Showing, hiding or switching pages reloads the snapshot and refreshes all three pages.
 */
package com.bilibili.studio.videoeditor.ms.caption;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.CaptionApi;
import app.player.DownloadManager;
import app.player.CommonReportParams;
import app.player.RequestParams;

import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.EditUtil;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.VideoCaptionFragment;
import com.bilibili.studio.videoeditor.VideoEditActivity;
import com.bilibili.studio.videoeditor.ms.EditorResourceUtil;
import com.meicam.sdk.NvsTimelineCaption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class CaptionSettingFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the host, so the fragment must be attached to a VideoEditActivity
     * or the cast throws.
     */
    private VideoEditActivity activity;
    private ViewPager viewPager;
    /**
     * True between onViewCreated and onDestroyView; it guards onHiddenChanged and
     * setFontSizeProgress and tells the network callback to cancel.
     */
    private boolean viewCreated;
    private CaptionTempFragment templateFragment;
    private CaptionStyleFragment styleFragment;
    private CaptionOutlineFragment borderFragment;
    /**
     * Clone of the caption's attachment taken by loadCaptionInfo; cancel uses it to undo edits
     * made while the panel was open.
     */
    private CaptionInfo captionInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (VideoEditActivity) activity;
    }

    public static CaptionSettingFragment newInstance() {
        Bundle args = new Bundle();
        CaptionSettingFragment fragment = new CaptionSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(EditorResources.LayoutRes2.bili_app_fragment_upper_video_caption_setting, container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;

        // Sound stays muted while the panel is open; onHiddenChanged restores the gains when the
        // panel is hidden and mutes them again when it is shown.
        activity.muteAllVolumes();

        TextView textView = view.findViewById(EditorResources.IdRes2.tv_bottom_title);
        textView.setText(EditorResources.Str.upper_l_caption);
        View cancelBtn = view.findViewById(EditorResources.IdRes2.imv_bottom_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does nothing unless both the caption fragment and a snapshot exist, so
                // with no snapshot the setting is not cancelled and nothing is reported.
                VideoCaptionFragment captionFragment = activity.getCaptionFragment();
                if (captionFragment != null && captionInfo != null) {
                    NvsTimelineCaption oldCaption = captionFragment.getCurrentCaption();
                    if (oldCaption != null) {
                        //restore added caption
                        EditUtil.applyCaptionInfoToCaption(captionInfo, oldCaption);
                        oldCaption.setAttachment("caption_info", captionInfo);
                        captionFragment.onBindChanged(captionInfo.id);
                    }
                    captionFragment.cancelCaptionSetting();

                    //report
                    CommonReportParams.reportSubtitleAddBehave(0);
                    CommonReportParams.reportSubtitleAddBehaveCancel(true);
                }

            }
        });

        View confirmBtn = view.findViewById(EditorResources.IdRes2.imv_bottom_done);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCaptionFragment captionFragment = activity.getCaptionFragment();
                if (captionFragment != null) {
                    captionFragment.confirmCaptionSetting();
                    // templateFragment has no null check here; it is assigned later in this
                    // method, before any click can arrive.
                    if (templateFragment.isAdjustDuration()) {
                        captionFragment.updateSelectedClip();
                    }

                    //report
                    CommonReportParams.reportSubtitleAddBehave(2);
                    NvsTimelineCaption caption = captionFragment.getCurrentCaption();
                    if (caption != null) {
                        float captionScale = caption.getScaleX();
                        caption.setAttachment("add_caption", "0");
                        // Stays empty when no template is selected; otherwise the integer id is
                        // appended, turning it into its decimal text.
                        String fontId = "";
                        CaptionListItem captionItem = templateFragment.getSelectedItem();
                        if (captionItem != null) {
                            fontId += captionItem.getId();
                        }
                        CaptionListItem fontItem = styleFragment.getSelectedFont();
                        String fontType = "";
                        if (fontItem != null) {
                            fontType = fontItem.getFontName();
                        }
                        CaptionListItem colorItem = styleFragment.getSelectedColor();
                        int fontColor = 0;
                        if (colorItem != null) {
                            fontColor = colorItem.getFontColor();
                        }
                        // Any rotation other than exactly zero is reported as rotated.
                        boolean isRotated = caption.getRotationZ() != 0;
                        CommonReportParams.reportSubtitleAddBehaveConfirm(fontId, String.valueOf(captionScale), fontType, String.valueOf(fontColor), isRotated);
                    }
                }
            }
        });

        PagerSlidingTabStrip paletteStrip = view.findViewById(EditorResources.IdRes2.tab_strip);
        viewPager = view.findViewById(EditorResources.IdRes2.vp);
        // With three pages, a limit of 3 keeps both off-screen pages created, so their views and
        // state persist while another tab is shown.
        viewPager.setOffscreenPageLimit(3);
        List<Fragment> fragments = new ArrayList<>();
        templateFragment = CaptionTempFragment.newInstance();
        styleFragment = CaptionStyleFragment.newInstance();
        borderFragment = CaptionOutlineFragment.newInstance();
        fragments.add(templateFragment);
        fragments.add(styleFragment);
        fragments.add(borderFragment);
        CaptionPagerAdapter captionPagerAdapter = new CaptionPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(captionPagerAdapter);
        paletteStrip.setViewPager(viewPager);
        paletteStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                //play video
                VideoCaptionFragment captionFragment = activity.getCaptionFragment();
                if (captionFragment != null) {
                    captionFragment.playCaption();
                }
                loadCaptionInfo();
                if (templateFragment != null) {
                    templateFragment.applySelectedTemplate();
                }

                if (styleFragment != null) {
                    styleFragment.refreshLists();
                }

                if (borderFragment != null ) {
                    borderFragment.refreshState();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        loadCaptionInfo();

        loadCaptionList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (viewCreated) {
            if (!hidden) {
                loadCaptionInfo();
                if (templateFragment != null) {
                    templateFragment.applySelectedTemplate();
                    // Only the show path also reselects the template item that matches the
                    // snapshot; tab switches do not.
                    templateFragment.selectCaptionItem(captionInfo);
                }
                if (styleFragment != null) {
                    styleFragment.refreshLists();
                }
                if (borderFragment != null) {
                    borderFragment.refreshState();
                }
            } else {
                if (viewPager != null) {
                    // Hiding always returns the pager to the template tab, so the next show starts
                    // there.
                    viewPager.setCurrentItem(0);
                }
            }

            if (hidden) {
                activity.setTopBarVisible(true);
                activity.restoreVolumeGains();
            } else {
                activity.muteAllVolumes();
            }

            if (hidden) {
                // Hiding also cancels any pending location request from the template utilities and
                // resets the template adapter.
                CaptionTemplateUtils.cancelLocationRequest(getContext());
                templateFragment.resetAdapter();
            }
        }
    }

    /**
     * Takes a fresh clone each time, so later edits to the live attachment never change the
     * snapshot. When there is no caption or no attachment the previous snapshot is kept rather
     * than cleared.
     */
    private void loadCaptionInfo() {
        VideoCaptionFragment captionFragment = activity.getCaptionFragment();
        if (captionFragment != null) {
            NvsTimelineCaption caption = captionFragment.getCurrentCaption();
            if (caption != null) {
                CaptionInfo captionInfo = (CaptionInfo) caption.getAttachment("caption_info");
                if (captionInfo != null) {
                    this.captionInfo = captionInfo.clone();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the flag first makes the pending caption-list callback report itself cancelled.
        viewCreated = false;
        // Cancels every task of the shared download manager, including downloads started by any
        // other page.
        DownloadManager.getInstance().cancelAll();
        super.onDestroyView();
    }

    /**
     * Fetched once per view creation; the response fills the template page with subtitles and the
     * style page with fonts. Errors are only logged, so the pages keep whatever items they already
     * had.
     */
    private void loadCaptionList() {
        ServiceFactory.create(CaptionApi.class).getCaptionList(RequestParams.getAccessKey())
                .enqueue(new OkRetroGeneralCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The callback receives an untyped Object, which is cast to the caption
                        // response here.
                        handleResponse((GeneralResponse<CaptionBean>) o);
                    }

                    public void handleResponse(GeneralResponse<CaptionBean> response) {
                        if (response == null || response.data == null) return;

                        CaptionBean data = response.data;
                        if (data.subtitle != null) {
                            applySubtitles(data.subtitle);
                        }

                        if (data.font != null) {
                            applyFonts(data.font);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        BLog.e("===>", "caption http error");
                    }

                    @Override
                    public boolean isCancel() {
                        return !viewCreated;
                    }
                });
    }

    /**
     * Builds the template list. Local caption items come first, then the usable remote entries
     * sorted with the index comparator. A remote entry is dropped when it is null, has no download
     * URL or no cover, or repeats the URL of an entry already accepted, so the first occurrence
     * wins.
     */
    private void applySubtitles(@NonNull List<CaptionBean.SubtitleBean> list) {

        List<CaptionListItem> subtitleDatas = new ArrayList<>();

        StringBuilder captionTemplatePath = new StringBuilder();

        List<CaptionListItem> items = EditorResourceUtil.loadCaptionItems(getContext(), captionTemplatePath.toString());
        Map<String, CaptionListItem> templates = EditorResourceUtil.getCaptionTemplateItems();

        List<CaptionListItem> remoteSubtitles = new ArrayList<>();

        for (CaptionBean.SubtitleBean subtitle : list) {
            if (subtitle == null) {
                continue;
            }
            String url = subtitle.download_url;
            String fileName = EditorResourceUtil.getFileName(url);
            // The URL's file name without its extension is the key matched against downloaded
            // templates.
            String templateName = EditorResourceUtil.removeExtension(fileName);
            String pic = subtitle.cover;
            int index = subtitle.rank;
            if (url == null || url.isEmpty() || pic == null || pic.isEmpty()) {
                continue;
            }

            boolean isDuplication = false;
            for (CaptionListItem i : remoteSubtitles) {
                if (i == null || i.getUrl() == null) {
                    continue;
                }
                if (i.getUrl().equals(url)) {
                    isDuplication = true;
                    break;
                }
            }
            if (isDuplication) {
                continue;
            }

            CaptionListItem captionItem = new CaptionListItem();
            captionItem.setId(subtitle.id);
            captionItem.setMax(subtitle.max);
            captionItem.setLocal(false);
            captionItem.setUrl(url);
            captionItem.setImageHttp(pic);
            captionItem.setIndex(index);
            captionItem.setTmpName(subtitle.name);
            // Stored duration is the raw value scaled by 1000, with a default and a floor applied.
            captionItem.setDuration(normalizeDuration(subtitle.duration));
            captionItem.setTempType(subtitle.textAttr);
            captionItem.setTempFormat(subtitle.textFmt);

            // A template counts as downloaded when its name is a key of the local template map;
            // its asset path and licence are then taken from that local entry.
            if (templates != null && templates.containsKey(templateName)) {
                captionItem.setDownloaded(true);
                captionItem.setAssetPath(templates.get(templateName).getAssetPath());
                captionItem.setAssetLic(templates.get(templateName).getAssetLic());
            } else {
                captionItem.setDownloaded(false);
            }

            remoteSubtitles.add(captionItem);
        }


        if (remoteSubtitles != null) {
            Collections.sort(remoteSubtitles, new EditorResourceUtil.CaptionIndexComparator());
            items.addAll(remoteSubtitles);
        }

        if (templateFragment != null) {
            templateFragment.setCaptionList(items);
            borderFragment.refreshState();
        }
    }

    /**
     * 0 becomes 3000000 and any value below 1000, negatives included, becomes 1000000; otherwise
     * it is multiplied by 1000, so 2500 gives 2500000.
     */
    private long normalizeDuration(long duration) {
        if (duration == 0) {
            return 3000000;
        } else if (duration < 1000) {
            return 1000000;
        } else {
            return duration*1000;
        }
    }

    /**
     * Builds the font list with a local default entry of id 0 always at position 0, followed by
     * the valid remote fonts sorted with the index comparator. Remote fonts are filtered and
     * de-duplicated by URL the same way as subtitles.
     */
    private void applyFonts(List<CaptionBean.FontBean> list) {

        List<CaptionListItem> fontDatas = new ArrayList<>();

        CaptionListItem defaultFont = new CaptionListItem();
        defaultFont.setId(0);
        defaultFont.setDownloaded(true);
        defaultFont.setLocal(true);
        fontDatas.add(0, defaultFont);

        List<CaptionListItem> fonts = EditorResourceUtil.getFontItems();
        List<CaptionListItem> remoteFonts = new ArrayList<>();

        for (CaptionBean.FontBean font : list) {
            if (font == null) {
                continue;
            }
            String url = font.download_url;
            String pic = font.cover;
            int index1 = font.rank;
            if (url == null || url.isEmpty() || pic == null || pic.isEmpty()) {
                continue;
            }
            String fileName = EditorResourceUtil.getFileName(url);
            // The name used for matching is the part of the file name before its first dot, or the
            // whole file name when it has no dot.
            String name = EditorResourceUtil.removeExtension(fileName);

            boolean isDuplication = false;
            for (CaptionListItem i : remoteFonts) {
                if (i == null || i.getUrl() == null) {
                    continue;
                }
                if (i.getUrl().equals(url)) {
                    isDuplication = true;
                    break;
                }
            }
            if (isDuplication) {
                continue;
            }

            CaptionListItem captionItem = new CaptionListItem();
            captionItem.setId(font.id);
            captionItem.setLocal(false);
            captionItem.setUrl(url);
            captionItem.setImageHttp(pic);
            captionItem.setIndex(index1);
            captionItem.setFontName(font.name);

            // Matching is a substring test on local asset paths with no break, so when several
            // local fonts contain the name, the last match supplies the asset path.
            if (fonts != null) {
                for (CaptionListItem item : fonts) {
                    if (item.getAssetPath().contains(name)) {
                        captionItem.setDownloaded(true);
                        captionItem.setAssetPath(item.getAssetPath());
                    }
                }
            } else {
                captionItem.setDownloaded(false);
            }

            remoteFonts.add(captionItem);
        }

        if (!remoteFonts.isEmpty()) {
            Collections.sort(remoteFonts, new EditorResourceUtil.CaptionIndexComparator());
            fontDatas.addAll(remoteFonts);
        }

        if (styleFragment != null) {
            styleFragment.updateFontItems(fontDatas);
            styleFragment.refreshLists();
        }
    }

    //just change caption font size
    public void setFontSizeProgress(int progress) {
        if (viewCreated && styleFragment != null) {
            styleFragment.setFontSizeProgress(progress);
        }
    }

    public class CaptionPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;
        /**
         * Titles are matched to pages by position, so getPageTitle throws for any position beyond
         * these three labels.
         */
        private final String[] titles = {"模板", "样式", "描边"};

        public CaptionPagerAdapter(FragmentManager fm, @NonNull List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
