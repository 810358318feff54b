/*
 * Hosts the media picker screen: a video tab and an image tab, a local-folder panel, a dismissible
 * submission tip and a storage-permission guide. The selection list is taken from the host
 * VideoPickerActivity in onAttach and handed to both tabs. Views and event subscriptions are set
 * up in onViewCreated. onActivityCreated then builds the pager at once if storage permission is
 * held, or shows the guide and requests permission. onResume and onActivityResult build the pager
 * later once permission appears, and onDestroy drops the subscriptions.
 */
package com.bilibili.upper.contribute.picker.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ErrorLogger2;
import app.player.EventBus4;
import app.player.AppSettingsHelper;
import app.R;
import app.player.TabFragmentPagerAdapter;
import app.player.UploadReporter;

import com.bilibili.base.PreferenceStore;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.upper.activity.DraftManagerActivity;
import com.bilibili.upper.contribute.picker.bean.ImageItem;
import com.bilibili.upper.contribute.picker.event.EventDirChoose;
import com.bilibili.studio.videoeditor.picker.event.EventVideoSelected;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体选择器：视频/图片选项卡页面，以及本地文件夹选择和权限引导
 */
public class VideoPickerTabFragment extends BaseFragment {

    private MediaPickerImageListFragment imageFragment;
    private MediaPickerVideoListFragment videoFragment;
    private DirPickerFragment localDirFragment; //本地文件夹选择界面
    private EventBus4.Subscription2 dirChooseSubscriber;
    private EventBus4.Subscription2 videoSelectedSubscriber;

    /**
     * Starts as an empty list but is replaced in onAttach by the host's own list when the host is
     * a VideoPickerActivity; onActivityResult changes it in place, so that shared reference is
     * kept.
     */
    private ArrayList<ImageItem> selectedItems = new ArrayList<>();
    /**
     * Set only when the host is a VideoPickerActivity.
     */
    private VideoPickerActivity pickerActivity;

    /**
     * Read from the "show_draft" argument and controls whether the draft entry is shown.
     */
    private boolean showDraft;

    private TextView addVideoText;
    private TextView draftText;

    private LinearLayout submissionTipLayout;
    private TextView submissionTipText;
    private ImageView closeTipImage;
    private ViewPager pickerPager;
    private TabLayout tabLayout;
    private ViewStub permissionGuideStub;

    public static VideoPickerTabFragment newInstance(boolean showDraft) {

        VideoPickerTabFragment fragment = new VideoPickerTabFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_draft", showDraft);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof VideoPickerActivity) {
            pickerActivity = (VideoPickerActivity) activity;
            selectedItems = pickerActivity.getSelectedItems();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_app_fragment_upper_video_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindListeners();
        // readArguments must run before the next line, since showDraft stays false until the
        // argument is read.
        readArguments();
        draftText.setVisibility(showDraft ? View.VISIBLE : View.GONE);

    }

    private void bindViews(View view) {
        addVideoText = view.findViewById(R.id.tv_add_video);

        closeTipImage = view.findViewById(R.id.imv_close_tip);
        submissionTipLayout = view.findViewById(R.id.ll_submission_tip);
        submissionTipText = view.findViewById(R.id.tv_submission_tip);

        permissionGuideStub = view.findViewById(R.id.vs_permission_guide);

        draftText = view.findViewById(R.id.tv_draft);
        pickerPager = view.findViewById(R.id.vp_picker_page);
        tabLayout = view.findViewById(R.id.vp_picker_tab);

    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            showDraft = bundle.getBoolean("show_draft");
        }
    }

    /**
     * Can run more than once, from onActivityCreated, onResume and onActivityResult; each run
     * installs a new pager adapter.
     */
    private void setupPager() {
        buildPagerAdapter();
    }

    private void buildPagerAdapter() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Child fragments that the child FragmentManager already holds, for example after
        // recreation, are reused. New ones are created only when none is found, so the tabs are
        // not duplicated.
        collectChildFragments();
        if (videoFragment == null) {
            videoFragment = new MediaPickerVideoListFragment();
        }
        if (imageFragment == null) {
            imageFragment = new MediaPickerImageListFragment();
        }
        // Both tabs are handed the selection list taken from the host.
        videoFragment.setOrderList(selectedItems);
        imageFragment.setOrderList(selectedItems);
        fragmentList.add(videoFragment);
        fragmentList.add(imageFragment);
        // Titles follow the fragment order: the video tab comes first and the image tab second.
        String[] titles = {getString(R.string.upper_picker_tab_video), getString(R.string.upper_picker_tab_image)};
        pickerPager.setAdapter(new TabFragmentPagerAdapter(getChildFragmentManager(), fragmentList, titles));
        tabLayout.setupWithViewPager(pickerPager);

        setTabIndicatorPadding(tabLayout, 14, 14);
    }

    //重建时从子FragmentManager中取回已存在的子fragment
    private void collectChildFragments() {

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MediaPickerVideoListFragment) {
                videoFragment = (MediaPickerVideoListFragment) fragment;
            } else if (fragment instanceof MediaPickerImageListFragment) {
                imageFragment = (MediaPickerImageListFragment) fragment;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tip is set up on every activity creation, whatever the permission state.
        showSubmissionTip();

        //权限判断
        if (getActivity() != null) {
            // Without storage permission, the guide covers the screen and a request with code 17
            // is made. Otherwise the pager is built at once and the guide is closed.
            if (!PermissionHelper.hasPermissions(getContext(), PermissionHelper.STORAGE_PERMISSIONS)) {
                showPermissionGuide(getView());
                requestPermissions(PermissionHelper.STORAGE_PERMISSIONS, 17);
            } else {
                setupPager();
                finishPermissionGuide();
            }
        }
    }

    private void bindListeners() {
        addVideoText.setOnClickListener(v -> {
            if (getActivity() != null) {
                // The first tap creates the folder panel and places it into the fl_local_dir_video
                // container of the activity's FragmentManager; later taps only toggle it between
                // hidden and shown.
                if (localDirFragment == null) {
                    localDirFragment = new DirPickerFragment();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_local_dir_video, localDirFragment).commit();
                } else {
                    if (localDirFragment.isVisible()) {
                        // Hiding uses commitAllowingStateLoss, so it does not throw if the
                        // activity state has already been saved.
                        getActivity().getSupportFragmentManager().beginTransaction().hide(localDirFragment).commitAllowingStateLoss();
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction().show(localDirFragment).commit();
                    }
                }
            }
        });

        draftText.setOnClickListener(v -> {
            UploadReporter.reportSelectDraftShow();
            startActivity(DraftManagerActivity.createIntent(getContext(), true, 3));
        });

        // Type 0 is posted when DirectoryFragment's father view is tapped; it hides the panel only
        // if the panel was ever created.
        dirChooseSubscriber = EventBus4.getInstance().register(EventDirChoose.class, eventDirChoose -> {
            if (getActivity() != null) {
                if (eventDirChoose.type == 0 && localDirFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(localDirFragment).commit();
                }
            }
        });

        // Any selected-video event turns edit mode on in both tabs.
        videoSelectedSubscriber = EventBus4.getInstance().register(EventVideoSelected.class, eventVideoSelected -> {
            setImageUserVisible(true);
            setVideoUserVisible(true);
        });


        // Closing the tip stores display_submission_tip as false, so later visits skip it.
        closeTipImage.setOnClickListener(v -> {
            submissionTipLayout.setVisibility(View.GONE);
            new PreferenceStore(getApplicationContext()).putBoolean3("display_submission_tip", false);
        });
    }

    private void showSubmissionTip() {
        // Defaults to true, so the tip stays wanted until the user closes or taps it.
        boolean show = new PreferenceStore(getApplicationContext()).getBoolean3("display_submission_tip", true);

        submissionTipLayout.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show && getActivity() != null) {
            final String uri = getActivity().getIntent().getStringExtra("video_picker_tip_url");
            // The tip only shows when the launching intent carries a non-empty
            // "video_picker_tip_url". Without it the layout is hidden, but the preference is left
            // unchanged.
            if (TextUtils.isEmpty(uri)) {
                submissionTipLayout.setVisibility(View.GONE);
            } else {
                String content = getActivity().getIntent().getStringExtra("video_picker_tip_content");
                // Missing or empty content falls back to the built-in tip string.
                if (TextUtils.isEmpty(content)) {
                    content = getString(R.string.upper_submission_tip);
                }
                submissionTipText.setText(content);
                submissionTipText.setOnClickListener(v -> {
                    UploadReporter.reportGuideView("1");
                    submissionTipLayout.setVisibility(View.GONE);
                    new PreferenceStore(getApplicationContext()).putBoolean3("display_submission_tip", false);
                    // 通过路由打开提示链接
                    Bundle bundle = new Bundle();
                    bundle.putString("uri", uri);
                    bundle.putInt("bili_only", 0);
                    // The link goes to the router's URI resolver with the application context, and
                    // bili_only is set to 0.
                    Router.getGlobal()
                            .withContext(getApplicationContext())
                            .withExtras(bundle)
                            .getInstance("action://main/uri-resolver/");
                });
            }
        }
    }

    /**
     * Null until the add-video text is first tapped.
     */
    public DirPickerFragment getLocalDirFragment() {
        return localDirFragment;
    }

    /**
     * Does nothing until the panel has been created by the first add-video tap.
     */
    public void reloadLocalDir() {
        if (localDirFragment != null) {
            localDirFragment.refreshAdapter();
        }
    }

    /**
     * Forwards the flag to the image tab's setEditMode; does nothing before the tab exists.
     */
    public void setImageUserVisible(boolean userVisible) {
        if (imageFragment != null) {
            imageFragment.setEditMode(userVisible);
        }
    }

    /**
     * Forwards the flag to the video tab's setEditMode; does nothing before the tab exists.
     */
    public void setVideoUserVisible(boolean userVisible) {
        if (videoFragment != null) {
            videoFragment.setEditMode(userVisible);
        }
    }

    /*---------------------------权限引导页处理-------------------*/

    private void showPermissionGuide(View parent) {
        if (getActivity() != null) {
            // Hides the host's title while the guide covers the screen.
            pickerActivity.setTitleVisible(false);
            // Making the ViewStub visible inflates the guide, so its back and open views can only
            // be found in parent after this line.
            permissionGuideStub.setVisibility(View.VISIBLE);
            View back = parent.findViewById(R.id.capture_permission_back);
            View open = parent.findViewById(R.id.capture_permission_button);
            TextView title = parent.findViewById(R.id.capture_permission_title);
            TextView msg = parent.findViewById(R.id.capture_permission_msg);
            title.setText(R.string.upper_open_storage_permission);
            msg.setText(R.string.upper_setting_open_photo_permission);

            // Opens the app's permission settings; when the fragment resumes, onResume checks the
            // permission again.
            open.setOnClickListener(v -> {
                if (getActivity() != null) {
                    AppSettingsHelper.openPermissionSettings(getActivity());
                }
            });
            // Leaving the guide closes the whole activity.
            back.setOnClickListener(v -> {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1688 with RESULT_OK carries a selection under "orderData" inside the "bundle"
        // extra. It replaces the shared list's contents in place and is then pushed to both tabs.
        if (requestCode == 1688 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle b = data.getBundleExtra("bundle");
                ArrayList<ImageItem> selectedData =
                        (ArrayList<ImageItem>) b.getSerializable("orderData");
                if (selectedData != null) {
                    selectedItems.clear();
                    selectedItems.addAll(selectedData);

                    if (videoFragment != null) {
                        videoFragment.refreshOrderList(selectedItems);
                    }

                    if (imageFragment != null) {
                        imageFragment.refreshOrderList(selectedItems);
                    }
                }
            }
        } else {
            // Every other result, including 1688 without RESULT_OK, checks storage permission
            // again; once permission is held, it builds the pager and closes the guide.
            if (getActivity() instanceof VideoPickerActivity) {
                if (PermissionHelper.hasPermissions(getContext(), PermissionHelper.STORAGE_PERMISSIONS)) {
                    setupPager();

                    if (((VideoPickerActivity) getActivity()).isPickerShowing()) {
                        ((VideoPickerActivity) getActivity()).setTitleVisible(true);
                    }
                    permissionGuideStub.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //权限处理
        if (permissionGuideStub.getVisibility() == View.VISIBLE) {
            // A visible guide means permission was missing. When the fragment resumes, for
            // instance after the settings screen, a granted permission builds the pager and
            // removes the guide.
            if (PermissionHelper.hasPermissions(getContext(), PermissionHelper.STORAGE_PERMISSIONS)) {
                setupPager();
                finishPermissionGuide();
            }
        }
    }

    private void finishPermissionGuide() {
        if (getActivity() != null) {
            // Restores the title only when the host reports that the picker is showing.
            if (((VideoPickerActivity) getActivity()).isPickerShowing()) {
                ((VideoPickerActivity) getActivity()).setTitleVisible(true);
            }
            permissionGuideStub.setVisibility(View.GONE);

        }
    }

    /*---------------------------权限引导页处理-------------------*/

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both subscriptions were registered in bindListeners during onViewCreated and are
        // released here, when the fragment is destroyed.
        if (dirChooseSubscriber != null) {
            dirChooseSubscriber.unregister();
        }

        if (videoSelectedSubscriber != null) {
            videoSelectedSubscriber.unregister();
        }
    }


    /**
     * Reads TabLayout's private "slidingTabIndicator" field by reflection to reach the strip
     * holding the tab views. If the field or its value can't be read, the error is logged and the
     * tabs are left unchanged. Otherwise each tab loses its padding and gets an equal share of the
     * width, with the given dp margins on both sides.
     */
    public void setTabIndicatorPadding(TabLayout tabLayout, int left, int right) {
        LinearLayout mTabStrip = null;
        Class clazz = tabLayout.getClass();
        Field childField;
        try {
            childField = clazz.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            childField = null;
            ErrorLogger2.log(e);
        }

        if (childField != null) {
            childField.setAccessible(true);
            try {
                mTabStrip = (LinearLayout) childField.get(tabLayout);
            } catch (IllegalAccessException e) {
                ErrorLogger2.log(e);
            }
            if (mTabStrip == null)
                return;
            // Converted with the system display metrics and truncated to int: 14 dp at density 2.0
            // gives 28 px, and at 2.625 gives 36.75, stored as 36.
            int dpLiftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, Resources.getSystem().getDisplayMetrics());
            int dpRightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, Resources.getSystem().getDisplayMetrics());
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                View tabView = mTabStrip.getChildAt(i);
                tabView.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 splits the strip equally between the tabs.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                layoutParams.leftMargin = dpLiftMargin;
                layoutParams.rightMargin = dpRightMargin;
                tabView.setLayoutParams(layoutParams);
                tabView.invalidate();
            }
        }
    }
}
