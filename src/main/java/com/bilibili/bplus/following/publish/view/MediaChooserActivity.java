/*
 * Hosts a two-tab screen for choosing what to publish: tab 1 shows a PublishCameraFragment and tab
 * 2 a clip-recording fragment opened through the router. Each tab is shown only after a
 * permission-check activity returns RESULT_OK (request codes 1000 and 1001). Static fields
 * (activityRef, selectedMedia, content, barHidden) let the static router actions reach the live
 * instance. ClipResultAction merges the picker's media list with a captured photo or video, then
 * either opens the image editor (request 1002) or publishes clips. The 1002 result flows into
 * publishMedia, which forwards the images to FollowingPublishActivity and finishes; onDestroy
 * resets the shared statics, and an EventFinishThis event on the EventBus closes the screen.
 */
package com.bilibili.bplus.following.publish.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import android.widget.Toast;
import app.player.BarUtils;
import app.player.BoxingPicker;
import app.player.ClipActionReporter;
import app.player.PublishLimits;
import common.R;
import app.player.StatusBarUtils;
import app.player.TintHelper;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.bplus.clipvideo.ui.draft.ClipEditorManager;
import com.bilibili.bplus.clipvideo.ui.draft.event.EventFinishThis;
import com.bilibili.bplus.following.publish.camera.PublishCameraFragment;
import com.bilibili.bplus.following.publish.model.FollowingImageMedia;
import com.bilibili.bplus.following.publish.view.fragmentV2.MediaPickerFragment;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;
import com.bilibili.studio.videoeditor.capture.CaptureFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity to choose the media which user want to publish.
 */
public class MediaChooserActivity extends TrackedFinishActivity implements BoxingPicker.MediaChosenListener {

    static {
        // Runs once when the class loads, so it is already in effect before the first onCreate
        // inflates the layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Text from the launch intent's "content" extra. ClipResultAction reads it as a clip tag and
     * publishMedia forwards it; it is cleared in onDestroy and after each handleClip.
     */
    private static String content;

    static String setContent(String content) {
        MediaChooserActivity.content = content;
        return content;
    }

    static String getContent() {
        return content;
    }

    /**
     * Built by ClipResultAction from the picker list plus the new capture, and read when the image
     * editor returns with request 1002. It is null until a clip result arrives, and again after
     * onDestroy.
     */
    private static List<BaseMedia> selectedMedia;
    private TextView videoText;
    private TextView cameraText;
    /**
     * Weak link to the live instance for the static router actions. It is set in onCreate and
     * dropped in finish, so actions arriving after that do nothing.
     */
    private static WeakReference<MediaChooserActivity> activityRef;
    private View bottomBar;
    private Fragment cameraFragment;
    private Fragment clipFragment;
    /**
     * Whether the bottom bar is slid off-screen, so show and hide animate only on a real change;
     * reset to false in onCreate and onDestroy.
     */
    private static boolean barHidden;
    /**
     * 0 before any tab is shown, 1 for camera, 2 for clip. requestCamera and requestVideo skip the
     * permission round-trip when the tab is already current.
     */
    private int currentTab = 0;

    protected View videoTab;
    protected View cameraTab;

    private Fragment currentFragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaChooserActivity.class);

    }

    /**
     * Passing type 2 opens on the clip tab. Any other value, and the default of 1 when the extra
     * is absent, opens on the camera tab unless the intent carries data.
     */
    public static Intent createTabIntent(Context context, int type) {
        Intent intent = new Intent(context, MediaChooserActivity.class);
        intent.putExtra("media_tab", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tinted with the theme title colour here; showing a tab later replaces this through
        // setFullScreen.
        StatusBarUtils.applyStatusBarTint(this, ThemeUtils.getThemeColor(getApplicationContext(), R.color.theme_color_media_title));
        super.onCreate(savedInstanceState);
        if (BarUtils.hasNotch(getWindow())) {
            BarUtils.applyNotchMode(getWindow());
        }
        setContentView(R.layout.activity_picker);
        TabClickListener tabClickListener = new TabClickListener();
        bottomBar = findViewById(R.id.following_media_bottom);
        bottomBar.setVisibility(View.VISIBLE);
            cameraTab = findViewById(R.id.following_camera_tab);
            videoTab = findViewById(R.id.following_video_tab);
            cameraText = (TextView) findViewById(R.id.following_camera_text);
            videoText = (TextView) findViewById(R.id.following_video_text);
            cameraTab.setOnClickListener(tabClickListener);
            videoTab.setOnClickListener(tabClickListener);
        activityRef = new WeakReference<MediaChooserActivity>(this);
        barHidden = false;
        // Mode 0 by default, switched to 1 when the picker already holds media; the tab click
        // checks are made through PublishLimits.
        PublishLimits.setMode(0);
        if (!((MediaPickerFragment.getMediaList() == null) || MediaPickerFragment.getMediaList().isEmpty()))
            PublishLimits.setMode(1);
        // The first tab is opened by simulating a click, so it passes the same limit checks and
        // permission activity as a user tap. Example: media_tab=2 or any data URI opens the clip
        // tab; otherwise the camera tab opens.
        if (getIntent().getIntExtra("media_tab", 1) == 2 || !TextUtils.isEmpty(getIntent().getDataString()))
            videoTab.performClick();
        else
            cameraTab.performClick();
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);
        content = getIntent().getStringExtra("content");
    }

    @Override
    public void onMediaChosen(Intent data, @Nullable List<BaseMedia> medias) {
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        // Clearing activityRef at finish rather than at destroy stops router actions from reaching
        // a closing screen.
        super.finish();
        if (activityRef != null && activityRef.get() != null) {
            activityRef = null;
        }
    }

    /**
     * Opens the permission check for the camera tab (flag true) with request code 1000.
     * onActivityResult switches tabs only when that returns RESULT_OK.
     */
    protected void requestCamera() {
        if (currentTab != 1)
            startActivityForResult(VideoClipRecordPermissionCheckActivityOld.createIntent(this, "110",true), 1000);
    }

    protected void requestVideo() {
        // Below API 18 the clip tab only shows a toast and requests nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastHelper.show(getApplicationContext(), R.string.system_video_not_surrport, Toast.LENGTH_SHORT);
        } else {
            if (currentTab != 2)
                startActivityForResult(VideoClipRecordPermissionCheckActivityOld.createIntent(this, "110",false), 1001);
        }
    }

    /**
     * Removes every fragment in the manager in the same transaction before the target is added or
     * shown, so only one tab's fragment remains. commitAllowingStateLoss lets this commit from
     * onActivityResult without throwing even after state is saved.
     */
    private void showFragment(Fragment fragment) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        removeFragments(transaction);
        if (!fragment.isAdded()) {
            transaction.add(R.id.content_layout, fragment).commitAllowingStateLoss();
        } else {
            transaction.show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    private void removeFragments(FragmentTransaction transaction) {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        for (Fragment fragment : list) {
            transaction.remove(fragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        content = null;
        selectedMedia = null;
        barHidden = false;
    }

    /**
     * Maps a tab id to its fragment and sets currentTab as a side effect; any other id returns
     * null. The camera fragment is created once. The clip fragment is opened through the router
     * once and is given fresh arguments on later calls.
     */
    public Fragment getFragment(int itemId) {
        Fragment fragment = null;
        switch (itemId) {
            case 1:

                if (cameraFragment == null) {
                    cameraFragment = new PublishCameraFragment();
                }
                currentTab = 1;
                fragment = cameraFragment;
                break;
            case 2:
                // Clip extras start from the launch intent's extras. video_edit_from is 3 when the
                // intent has a data string, which is also passed as jumpParam; otherwise it is 2.
                Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
                extras.putString("jumpFrom", "110");
                extras.putString("video_clip_tag", "");
                String dataString = getIntent().getDataString();
                if (!TextUtils.isEmpty(dataString)) {
                    extras.putString("jumpParam", dataString);
                    extras.putInt("video_edit_from", 3);
                } else {
                    extras.putInt("video_edit_from", 2);
                }
                extras.putBoolean("support_capture",false);
                extras.putBoolean("support_camera",true);
                if (clipFragment == null) {
                    // The clip fragment is whatever object the router returns for this action path
                    // with these extras.
                    clipFragment = (Fragment) Router.getGlobal().withContext(this).withExtras(extras).open("action://clipVideo/upper-record");
                } else {
                    clipFragment.setArguments(extras);
                }
                currentTab = 2;
                fragment = clipFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (currentTab == 1) {
                return;
            }
            currentTab = 1;
            showFragment(getFragment(currentTab));
            updateTabs(currentTab);

        }

        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (currentTab == 2) {
                return;
            }
            currentTab = 2;
            showFragment(getFragment(currentTab));
            updateTabs(currentTab);
        }

        // Needs the list ClipResultAction built, and runs for any resultCode as long as data is
        // present. When ImageState is true the edited URIs are applied to selectedMedia before
        // publishing; the list is emptied afterwards.
        if (requestCode == 1002 && data != null && selectedMedia != null) {
            if (data.getBooleanExtra("ImageState", false)) {
                ArrayList uris = data.getParcelableArrayListExtra("bili_image_editor_output_uri_list");
                ImageEditorLauncher.applyEditedUris(selectedMedia, uris);
            }
            publishMedia(selectedMedia);
            selectedMedia.clear();
        }
        if (resultCode == -2) {
            finish();
        }
    }



    /**
     * Always brings the bottom bar back first, then shows the active tab label in white and dims
     * the other. The clip tab also reports vc_shoot with "11" when there is no data string and
     * "12" when there is one.
     */
    private void updateTabs(int itemId) {
        BarVisibilityAction.show();
        switch (itemId) {
            case 1:
                TintHelper.tintText(cameraText, Color.WHITE);
                TintHelper.tintText(videoText, ContextCompat.getColor(getApplicationContext(), R.color.theme_color_text_second_light));
                setFullScreen();
                break;
            case 2:
                TintHelper.tintText(cameraText, ContextCompat.getColor(getApplicationContext(), R.color.theme_color_text_second_light));
                TintHelper.tintText(videoText, Color.WHITE);
                setFullScreen();
                ClipActionReporter.reportAction("vc_shoot",TextUtils.isEmpty(getIntent().getDataString()) ? "11" : "12", "");
                break;
        }
    }

    /**
     * Resets the status bar tint to 0 and hides the status bar. onWindowFocusChanged calls this
     * again whenever focus returns while a tab is shown.
     */
    private void setFullScreen() {
        StatusBarUtils.applyStatusBarTint(this, 0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies full screen each time the window regains focus while tab 1 or 2 is current,
        // such as after returning from the permission check activity.
        if (hasFocus && (currentTab == 1 || currentTab == 2)) {
            setFullScreen();
        }
    }


    /**
     * Reports each tap as a trace event, then checks it against PublishLimits. A blocked tap shows
     * a toast and requests nothing.
     */
    class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.following_camera_tab) {
                FollowingTraceReporter.reportDynamicEvent(
                        FollowDynamicEvent.Builder
                                .eventId("dt_publish_media_camera_click")
                                .build()
                );

                // The camera tab is refused in video mode. It is also refused when the picker has
                // a list and multi-image mode is set; otherwise the permission check is requested.
                if (PublishLimits.isVideoMode()) {
                    ToastHelper.show(getApplicationContext(), R.string.following_clip_no_camera, Toast.LENGTH_SHORT);
                } else {
                    if (MediaPickerFragment.getMediaList() != null && PublishLimits.isMultiImageMode()) {
                        ToastHelper.show(getApplicationContext(), R.string.following_image_max_no_camera, Toast.LENGTH_SHORT);
                    } else {
                        requestCamera();
                    }
                }
            } else if (v.getId() == R.id.following_video_tab) {
                FollowingTraceReporter.reportDynamicEvent(
                        FollowDynamicEvent.Builder
                                .eventId("dt_publish_media_shoot_click")
                                .build()
                );
                // The clip tab is refused in image mode and in video mode, each with its own
                // toast.
                if (PublishLimits.isImageMode()) {
                    ToastHelper.show(getApplicationContext(), R.string.following_image_no_clip, Toast.LENGTH_SHORT);
                } else {
                    if (PublishLimits.isVideoMode()) {
                        ToastHelper.show(getApplicationContext(), R.string.following_clip_no_more_clip, Toast.LENGTH_SHORT);
                    } else {
                        requestVideo();
                    }
                }
            }
        }
    }

    /**
     * Returns null for null and the same object when the list already is an ArrayList. Otherwise
     * it builds a new ArrayList with the same elements in order, since putParcelableArrayList
     * takes an ArrayList.
     */
    public static ArrayList<? extends Parcelable> toArrayList(List<? extends Parcelable> list) {
        if (list == null) {
            return null;
        } else if (list instanceof ArrayList) {
            return (ArrayList<? extends Parcelable>) list;
        } else {
            ArrayList<Parcelable> al = new ArrayList<>(list.size());
            for (Parcelable p : list) {
                al.add(p);
            }
            return al;
        }
    }

    /**
     * Closes this screen whenever an EventFinishThis is posted on the default EventBus while this
     * activity is registered.
     */
    @Subscribe
    public void finishEvent(EventFinishThis finishThis) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNewIntent(intent);
    }

    /**
     * Forwards a new intent's data string as JUMP_PARAMS only when the shown fragment is a
     * CaptureFragment. Nothing happens before the first fragment is shown.
     */
    private void handleNewIntent(Intent intent) {
        if (intent == null || currentFragment == null) {
            return;
        }
        String dataString = intent.getDataString();
        if (!TextUtils.isEmpty(dataString) && currentFragment instanceof CaptureFragment) {
            Bundle data = new Bundle();
            data.putString("JUMP_PARAMS", dataString);
            ((CaptureFragment) currentFragment).setMissionInfo(data);
        }
    }

    /**
     * Router action that receives a capture result and reaches the activity through the static
     * fields.
     */
    public static class ClipResultAction implements Action {
        @Override
        public Object act(RouteRequest2 routeRequest) {
            return handleClip(routeRequest);
        }

        /**
         * Starts selectedMedia as a copy of the picker's list, or empty if there is none. A
         * clip_photo path is appended as a FollowingImageMedia keyed by the current time and
         * opened in the image editor at index size - 1; the editor's result returns as request
         * 1002. Otherwise clip_video is appended to the picker paths and sent to ClipEditorManager
         * with video_edit_from 2 and content, if any, as the only tag. Example: two picked images
         * plus one photo open the editor at index 2.
         */
        public Void handleClip(RouteRequest2 routeRequest) {
            Bundle extras = routeRequest.extras;
            if (MediaPickerFragment.getMediaList() != null) {
                selectedMedia = new ArrayList<>(MediaPickerFragment.getMediaList());
            } else {
                selectedMedia = new ArrayList<>();
            }
            String path = extras.getString("clip_photo");
            if (!TextUtils.isEmpty(path)) {
                ImageMedia.Builder builder = new ImageMedia.Builder(String.valueOf(System.currentTimeMillis()), path);
                FollowingImageMedia followingImageMedia = new FollowingImageMedia(builder);

                selectedMedia.add(followingImageMedia);
                if (activityRef != null && activityRef.get() != null) {

                    ImageEditorLauncher.startImageEditor(activityRef.get(), selectedMedia, selectedMedia.size() - 1, 1002, "camera");
                }
            } else {
                String video = extras.getString("clip_video");
                if (activityRef != null && activityRef.get() != null) {
                    List<String> videoPathList = new ArrayList<>();
                    for (BaseMedia baseMedia : selectedMedia) {
                        videoPathList.add(baseMedia.getPath());
                    }
                    videoPathList.add(video);
                    ArrayList<String> tags = null;
                    if (!TextUtils.isEmpty(getContent())) {
                        tags = new ArrayList<>();
                        tags.add(getContent());
                    }

                    ClipEditorManager.publishClips(activityRef.get(), ExtrasHelper.withEditFrom(extras, 2), tags, "101", videoPathList);
                }
            }
            // Content is used once per clip result, whichever branch ran.
            setContent((String) null);
            return null;
        }
    }

    /**
     * Builds the publish extras from the launch extras plus origin_image, content when it is
     * non-empty, and the media under key_images. origin_image is true only when the picker's
     * origin-image toggle exists and is selected. It then starts FollowingPublishActivity and
     * closes this screen.
     */
    public void publishMedia(List<BaseMedia> medias) {
        TextView mOriginImageText = MediaPickerFragment.getOriginImageText();
        boolean isOrigin = mOriginImageText != null && mOriginImageText.isSelected();
        Intent intent = FollowingPublishActivity.createBaseIntent(getApplicationContext());
        Bundle bundle = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        bundle.putBoolean("origin_image", isOrigin);
        if (!TextUtils.isEmpty(content)) {
            bundle.putString("content", content);
        }
        bundle.putParcelableArrayList("key_images", MediaChooserActivity.toArrayList(medias));
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Router action that slides the bottom bar: extra "hide" true hides it, while false or absent
     * shows it.
     */
    public static class BarVisibilityAction implements Action {
        @Override
        public Object act(RouteRequest2 routeRequest) {
            return handleToggle(routeRequest);
        }

        public Void handleToggle(RouteRequest2 routeRequest) {
            boolean hide = routeRequest.extras.getBoolean("hide");
            if (hide) {
                hide();
            } else {
                show();
            }
            return null;
        }

        /**
         * Does nothing without a live activity and bar, or when the bar is already shown.
         * Otherwise it animates translationY over 300 ms from one pixel above the current offset
         * back to 0; for example a bar hidden at 120 moves from 119 to 0.
         */
        public static void show() {
            if (activityRef != null && activityRef.get() != null && activityRef.get().bottomBar != null) {
                if (barHidden) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(activityRef.get().bottomBar, "translationY",
                            activityRef.get().bottomBar.getTranslationY() - 1, 0, 0);
                    animator.setDuration(300);
                    animator.start();
                    barHidden = false;
                }
            }
        }

        /**
         * Slides the bar down by its own height over 300 ms and ends there; for example a 120 px
         * bar moves from 0 to 120. Skipped when the bar is already hidden.
         */
        public static void hide() {
            if (activityRef != null && activityRef.get() != null && activityRef.get().bottomBar != null) {
                if (!barHidden) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(activityRef.get().bottomBar, "translationY",
                            0, (float) activityRef.get().bottomBar.getHeight(), (float) activityRef.get().bottomBar.getHeight()
                    );
                    animator.setDuration(300);
                    animator.start();
                    barHidden = true;
                }
            }
        }
    }

    public static class ExtrasHelper {
        /**
         * Writes video_edit_from into the given bundle, or into a new one when it is null, and
         * returns that bundle; a non-null bundle is changed in place.
         */
        public static Bundle withEditFrom(Bundle bundle, int from) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("video_edit_from", from);
            return bundle;
        }
    }
}
