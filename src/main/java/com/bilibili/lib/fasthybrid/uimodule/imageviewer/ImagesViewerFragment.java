/*
 * Shows a full-screen, swipeable gallery of images and animates each image from and back to a
 * rectangle given by the caller. onViewCreated reads a parcelled ImageViewBean and optional
 * rectangle lists from the arguments, builds the views, applies the bottom and right-edge
 * configuration, registers with PreviewImageController to get viewerId, and only then subscribes
 * to PreviewImageViewModel updates. User actions go out through PreviewImageEventModel tagged with
 * viewerId: bottom-slot clicks, edge stretching and destruction. Each page is an ImageItemFragment
 * that loads a thumbnail, an original or a tiled bitmap and reports progress to this parent
 * through a weak reference. The enter animation runs once, from the first pre-draw pass of the
 * pager.
 */
package com.bilibili.lib.fasthybrid.uimodule.imageviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.method.Touch;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.AppExecutors;
import app.player.Consumer2;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import app.player.HandlerFactory;
import app.player.ImageRequestBuilder2;
import app.player.StatusBarUtils;
import app.player.ToastHelper;

import bolts.Task;

import com.bilibili.bplus.imageviewer.ImageInfo;
import com.bilibili.bplus.imageviewer.PinchImageView;
import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.fasthybrid.R;
import com.bilibili.lib.fasthybrid.ability.ui.BottomConfig;
import com.bilibili.lib.fasthybrid.ability.ui.BottomConfigBean;
import com.bilibili.lib.fasthybrid.ability.ui.BottomEventBean;
import com.bilibili.lib.fasthybrid.ability.ui.ImageViewBean;
import com.bilibili.lib.fasthybrid.ability.ui.PreviewImageController;
import com.bilibili.lib.fasthybrid.ability.ui.PreviewImageEventModel;
import com.bilibili.lib.fasthybrid.ability.ui.PreviewImageViewModel;
import com.bilibili.lib.fasthybrid.ability.ui.RightConfig;
import com.bilibili.lib.fasthybrid.ability.ui.ScaleTextView;
import com.bilibili.lib.fasthybrid.utils.HybridUtilsKt;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.ui.PermissionHelper;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

/**
 * Acts as click listener for the origin and save buttons, and as a one-shot pre-draw listener that
 * starts the enter animation once the pager has laid out its first page.
 */
public class ImagesViewerFragment extends Fragment implements View.OnClickListener,
        ViewTreeObserver.OnPreDrawListener {

    private StaticImageView edgeImageView;
    private View edgeView;
    private ImageViewBean imageBean;
    /**
     * Page selected when the viewer opens, taken from ImageViewBean.getCurrent(); it also anchors
     * the origin-rectangle lookups and decides which page gets pendingReload.
     */
    private int currentIndex;
    /**
     * Never assigned in the shown code, so it stays 0 and the rectangle offset reduces to position
     * minus currentIndex.
     */
    private int firstIndex;
    private StretchViewPager viewPager;
    private View overlayView;
    private TextView counterView;
    private TextView originButton;
    private ImagePagerAdapter pagerAdapter;
    private File saveDir;
    private ScaleTextView shortDescView;
    private ScaleTextView longDescView;
    /**
     * Shared by both description touch listeners: each ACTION_DOWN overwrites these, and the later
     * move or up event of the same view compares against them.
     */
    private float touchDownX = 0.0F;
    private float touchDownY = 0.0F;
    /**
     * Rectangles for the source images, one entry per page counted from the initial page: entry 0
     * belongs to currentIndex, entry 1 to the next page, and so on.
     */
    private List<RectF> originRectsCropped;
    private List<RectF> originRectsFull;
    private boolean canSave;
    private ImageView saveButton;
    private PreviewImageEventModel eventModel;
    private PreviewImageViewModel imageViewModel;
    private BottomClickListener bottomClickListener;
    /**
     * The next three lists are filled in the same order in initViews, part1 to part4, so index i
     * means the same bottom slot in each list and in the model observers.
     */
    private List<StaticImageView> partImages = new ArrayList<>();
    private List<TextView> partTexts = new ArrayList<>();
    private List<View> partLayouts = new ArrayList<>();
    /**
     * One entry per URL in the bean; the pager's page count comes from this list.
     */
    private List<ImageInfo> imageInfos = new ArrayList<>();
    /**
     * Stays -1 until the adapter first calls setPrimaryItem; bottom-click events send whatever
     * value it holds.
     */
    private int currentPosition = -1;
    /**
     * Stays 0 until registerFragment returns, which happens after bindData and before
     * bindObservers.
     */
    private int viewerId; //唯一标识符

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests portrait orientation before any view work; lockPortrait skips the request on
        // API 26.
        lockPortrait(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smallapp_activity_images_viewer, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        if (activity == null) {
            BLog.e("ImagesViewerFragment: activity not attached");
            return;
        }
        //初始化model
        imageViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())
                .create(PreviewImageViewModel.class);
        eventModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())
                .create(PreviewImageEventModel.class);
        // Fills imageBean, imageInfos, currentIndex, the rectangle lists and canSave, which
        // initViews and bindData then rely on.
        readArguments();
        // With no URLs the method returns before initViews, so the views stay unbound and the
        // viewer is never registered or observed.
        if (imageInfos == null || imageInfos.isEmpty()) {
            return;
        }

        initViews(view);
        bindData();
        viewerId = PreviewImageController.INSTANCE.registerFragment(this);

        bindObservers();
    }

    public int getViewerId() {
        return viewerId;
    }


    /**
     * Every observer is tied to this fragment's lifecycle. Strings that start with "http" are
     * loaded as URIs; any other non-empty string is decoded as a local file path. Widths and
     * heights arrive in dp and are turned into pixels with HybridUtilsKt.dpToPx.
     */
    private void bindObservers() {
        //绑定设置观察者
        imageViewModel.getRightImgUrl().observe(this, url -> {
            if (url != null && !url.isEmpty()) {
                if (url.startsWith("http")) {
                    edgeImageView.setImageURI(Uri.parse(url));
                } else {
                    edgeImageView.setImageBitmap(BitmapFactory.decodeFile(url));
                }
            }
        });
        imageViewModel.getRightWidth().observe(this, integer -> {
            if (integer != null && getContext() != null) {
                ViewGroup.LayoutParams layoutParams = edgeImageView.getLayoutParams();
                layoutParams.width = HybridUtilsKt.dpToPx(integer, getContext());
                edgeImageView.setLayoutParams(layoutParams);
            }
        });
        imageViewModel.getRightHeight().observe(this, integer -> {
            if (integer != null && getContext() != null) {
                ViewGroup.LayoutParams layoutParams = edgeImageView.getLayoutParams();
                layoutParams.height = HybridUtilsKt.dpToPx(integer, getContext());
                edgeImageView.setLayoutParams(layoutParams);
            }
        });
        // Each icon update is a pair of slot index and image path. The index must lie in
        // 0..partImages.size()-1, which is 0..3 because initViews adds four slots; for example (2,
        // "/sdcard/x.png") decodes that file into the third icon, while (4, ...) or an empty path
        // is ignored.
        for (int i = 0; i < imageViewModel.getBottomIconCount(); i++) {
            MutableLiveData<Pair<Integer, String>> data = imageViewModel.getBottomIconData(i);
            if (data != null) {
                data.observe(this, (Observer<Pair<Integer, String>>) pair -> {
                    if (pair != null && pair.component1() != null && pair.component2() != null) {
                        if (pair.component1() >= 0 && pair.component1() < partImages.size() && !pair.component2().isEmpty()) {
                            if (pair.component2().startsWith("http")) {
                                partImages.get(pair.component1()).setImageURI(Uri.parse(pair.component2()));
                            } else {
                                partImages.get(pair.component1()).setImageBitmap(BitmapFactory.decodeFile(pair.component2()));
                            }
                        }
                    }
                });
            }
        }
        // Same pair scheme as the icons: a pair (0, "Share") sets the first slot's text, while
        // indexes outside 0..3 and empty strings are ignored.
        for (int i = 0; i < imageViewModel.getBottomDescCount(); i++) {
            MutableLiveData<Pair<Integer, String>> data = imageViewModel.getBottomDescData(i);
            if (data != null) {
                data.observe(this, (Observer<Pair<Integer, String>>) pair -> {
                    if (pair != null && pair.component1() != null && pair.component2() != null) {
                        if (pair.component1() >= 0 && pair.component1() < partTexts.size() && !pair.component2().isEmpty()) {
                            partTexts.get(pair.component1()).setText(pair.component2());
                        }
                    }
                });
            }
        }
    }

    /**
     * On API 26 the method returns without requesting an orientation; on other levels any
     * exception from setRequestedOrientation is swallowed, so a refused request leaves the
     * orientation as it was.
     */
    private void lockPortrait(Activity activity) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // orientation is left unlocked on API 26
            return;
        }
        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            // ignored
        }
    }

    private void initViews(View view) {
        if (getActivity() == null) {
            return;
        }
        // Inflated with no parent, so it is not in the hierarchy until bindData hands it to the
        // pager as the right edge view.
        edgeView = getLayoutInflater().inflate(R.layout.small_app_images_viewer_refresh_view, null);
        edgeImageView = edgeView.findViewById(R.id.edge_view_image);
        viewPager = view.findViewById(R.id.view_pager);
        pagerAdapter = new ImagePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Registering the pre-draw listener after setting the adapter and current item lets
        // onPreDraw find the current page fragment once the pager has laid it out.
        viewPager.setCurrentItem(currentIndex);
        viewPager.getViewTreeObserver().addOnPreDrawListener(this);

        overlayView = view.findViewById(R.id.top_layout);
        counterView = view.findViewById(R.id.counter);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) counterView.getLayoutParams();
        Context context = getContext();
        // Pushes the counter below the status bar: the status bar height is added to the layout
        // margin, or 60 when no context is attached.
        lp.topMargin += (null == context ? 60 : StatusBarUtils.getStatusBarHeight(context));
        counterView.setOnClickListener(this);

        originButton = view.findViewById(R.id.view_origin);
        originButton.setOnClickListener(this);
        saveButton = view.findViewById(R.id.save_image);
        // Initial visibility only; setPrimaryItem changes it for each page that becomes current.
        saveButton.setVisibility(canSave ? View.VISIBLE : View.INVISIBLE);
        saveButton.setOnClickListener(this);

        shortDescView = view.findViewById(R.id.pic_desc_line3);
        // An expand gesture on the collapsed description: a release at exactly the down
        // coordinates, or any move that goes up or stays level while drifting less than 10 px
        // sideways. For example, down at (100, 50) and a move to (104, 40) gives dy = 10 and dx =
        // 4, which expands. Returning true consumes every event.
        shortDescView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    touchDownX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchDownX == event.getX() && touchDownY == event.getY()) {
                        switchDescription(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if ((touchDownY - event.getY()) >= 0 && Math.abs(touchDownX - event.getX()) < 10) {
                        switchDescription(true);
                    }
                    break;
            }
            return true;
        });
        longDescView = view.findViewById(R.id.pic_desc_line5);
        longDescView.setMovementMethod(ScrollingMovementMethod.getInstance());
        longDescView.setMaxLines(5);
        // A tap collapses the expanded text: the release must be within 3 px of the down point on
        // both axes. Returning false lets ScrollingMovementMethod keep handling the events, so
        // dragging still scrolls the five visible lines.
        longDescView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    touchDownX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(touchDownY - event.getY()) < 3 && Math.abs(touchDownX - event.getX()) < 3) {
                        switchDescription(false);
                    }
                    break;
            }
            return false;
        });

        // Slot order matters here: bindData and the model observers address icons and texts by the
        // index at which they are added.
        StaticImageView imageView = view.findViewById(R.id.part1_img);
        partImages.add(imageView);
        TextView textView = view.findViewById(R.id.part1_txt);
        partTexts.add(textView);
        StaticImageView imageView2 = view.findViewById(R.id.part2_img);
        partImages.add(imageView2);
        TextView textView2 = view.findViewById(R.id.part2_txt);
        partTexts.add(textView2);
        StaticImageView imageView3 = view.findViewById(R.id.part3_img);
        partImages.add(imageView3);
        TextView textView3 = view.findViewById(R.id.part3_txt);
        partTexts.add(textView3);
        StaticImageView imageView4 = view.findViewById(R.id.part4_img);
        partImages.add(imageView4);
        TextView textView4 = view.findViewById(R.id.part4_txt);
        partTexts.add(textView4);

        // The tags set below are the only values BottomClickListener maps to bottom indexes 1 to
        // 4.
        bottomClickListener = new BottomClickListener();
        View part1 = view.findViewById(R.id.part1);
        partLayouts.add(part1);
        part1.setTag("part1");
        View part2 = view.findViewById(R.id.part2);
        partLayouts.add(part2);
        part2.setTag("part2");
        View part3 = view.findViewById(R.id.part3);
        partLayouts.add(part3);
        part3.setTag("part3");
        View part4 = view.findViewById(R.id.part4);
        partLayouts.add(part4);
        part4.setTag("part4");

    }

    // 切换短期和长期的展示
    private void switchDescription(boolean isLong) {
        if (isLong) {
            shortDescView.setVisibility(View.GONE);
            longDescView.setVisibility(View.VISIBLE);
            scrollToTop(longDescView);
        } else {
            longDescView.setVisibility(View.GONE);
            shortDescView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getLayout() is null before the text has been laid out, so in that case no scroll happens.
     */
    private void scrollToTop(TextView tv) {
        Layout layout = tv.getLayout();
        if (layout != null) {
            Touch.scrollTo(tv, layout, tv.getScrollX(), 0);
        }
    }

    /**
     * desc is read with isEmpty() directly, so getDesc() must return non-null. Both description
     * views get the same text, and only the short one is made visible.
     */
    private void bindData() {
        if (imageBean == null) {
            return;
        }
        String desc = imageBean.getDesc();
        if (!desc.isEmpty()) {
            shortDescView.setVisibility(View.VISIBLE);
            shortDescView.setText(desc);
            longDescView.setText(desc);
        } else {
            shortDescView.setVisibility(View.GONE);
        }
        // A present config always gives four entries, possibly null; with no config every icon is
        // hidden and the empty list makes the loop below do nothing.
        BottomConfig bottomConfig = imageBean.getBottomConfig();
        List<BottomConfigBean> configBeans = new ArrayList<>();
        if (bottomConfig != null) {
            configBeans.add(bottomConfig.getPart1());
            configBeans.add(bottomConfig.getPart2());
            configBeans.add(bottomConfig.getPart3());
            configBeans.add(bottomConfig.getPart4());
        } else {
            hideParts(-1);
        }
        for (int i = 0; i < configBeans.size(); i++) {
            BottomConfigBean bean = configBeans.get(i);
            StaticImageView iv = partImages.get(i);
            // An icon is shown only for a non-null bean with a non-empty icon path, and a text
            // only for a non-empty desc; otherwise that view is set to GONE.
            if (bean != null && !bean.getIconPath().isEmpty()) {
                partLayouts.get(i).setOnClickListener(bottomClickListener);
                String url = bean.getIconPath();
                iv.setVisibility(View.VISIBLE);
                if (url.startsWith("http")) {//网络图片
                    iv.setImageURI(Uri.parse(url));
                } else {
                    iv.setImageBitmap(BitmapFactory.decodeFile(url));
                }
            } else {
                //如果 bean 为空 或者 url 为空， 则去掉底部部件
                partLayouts.get(i).setOnClickListener(null);
                iv.setVisibility(View.GONE);
            }

            TextView tv = partTexts.get(i);
            if (bean != null && !bean.getDesc().isEmpty()) {
                partLayouts.get(i).setOnClickListener(bottomClickListener);
                tv.setVisibility(View.VISIBLE);
                tv.setText(bean.getDesc());
            } else {
                partLayouts.get(i).setOnClickListener(null);
                tv.setVisibility(View.GONE);
            }
        }
        // Width and height are in dp and applied only when positive. The image URL must be
        // non-null because isEmpty() is called directly.
        RightConfig rightConfig = imageBean.getRightConfig();
        if (rightConfig != null) {
            int height = rightConfig.getHeight();
            int width = rightConfig.getWidth();
            ViewGroup.LayoutParams layoutParams = edgeImageView.getLayoutParams();
            if (height > 0 && getContext() != null) {
                layoutParams.height = HybridUtilsKt.dpToPx(height, getContext());
            }
            if (width > 0 && getContext() != null) {
                layoutParams.width = HybridUtilsKt.dpToPx(width, getContext());
            }
            edgeImageView.setLayoutParams(layoutParams);
            String url = rightConfig.getImgUrl();
            if (!url.isEmpty()) {
                if (url.startsWith("http")) {//网络图片
                    edgeImageView.setImageURI(Uri.parse(url));
                } else {
                    edgeImageView.setImageBitmap(BitmapFactory.decodeFile(url));
                }
            }
            // A right config attaches edgeView as the right-hand edge view and sets stretch model
            // 16 with a listener that reports edge pulls; without one the stretch model is 0.
            viewPager.setEdgeViews(null, edgeView);
            viewPager.setStretchModel(16);
            viewPager.setOnStretchListener(new StretchListener(eventModel));
        } else {
            viewPager.setStretchModel(0);
        }
    }

    /**
     * -1 hides every slot; any other value hides only the slot with that index. Only the icon is
     * hidden and its layout made non-clickable; texts are left as they are.
     */
    private void hideParts(int removeIndex) {
        if (partImages == null) {
            return;
        }
        for (int i = 0; i < partImages.size(); i++) {
            if (i == removeIndex || removeIndex == -1) {
                partImages.get(i).setVisibility(View.GONE);
                partLayouts.get(i).setClickable(false);
            }
        }
    }

    /**
     * Reads the keys "images", "origin_rects_cropped", "origin_rects_full" and "can_download"; the
     * last three are read only when the bean is present. Each URL becomes an ImageInfo whose first
     * two fields are the same URL and whose three numeric fields are 0.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            imageBean = args.getParcelable("images");
            if (imageBean != null) {
                List<String> imagesUrl = imageBean.getUrls();
                if (imagesUrl != null) {
                    for (int i = 0; i < imagesUrl.size(); i++) {
                        imageInfos.add(new ImageInfo(imagesUrl.get(i), imagesUrl.get(i), 0, 0, 0));
                    }
                }
                currentIndex = imageBean.getCurrent();
                originRectsCropped = args.getParcelableArrayList("origin_rects_cropped");
                originRectsFull = args.getParcelableArrayList("origin_rects_full");
                this.canSave = args.getBoolean("can_download", false);
            }

        }
    }

    /**
     * Target is a folder named "bili" inside the public Pictures directory. If it is missing and
     * mkdirs fails, saveDir becomes null and saveToGallery throws.
     */
    private void prepareSaveDir() {
        saveDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "bili");
        if (!saveDir.exists()) {
            if (!saveDir.mkdirs()) {
                saveDir = null;
            }
        }
    }

    public PreviewImageViewModel getViewModel() {
        return imageViewModel;
    }

    public PreviewImageEventModel getEventModel() {
        return eventModel;
    }

    /**
     * Maps a pager position onto the list that starts at the initial page. With currentIndex 3:
     * position 3 gives entry 0, position 4 gives entry 1, and position 2 gives -1, so it returns
     * null. A null list gives null as well.
     */
    private RectF getOriginRectCropped(int position) {
        int offsetPosition = position - (currentIndex - firstIndex);
        if (originRectsCropped == null || offsetPosition < 0 || offsetPosition >= originRectsCropped.size()) {
            return null;
        }
        return originRectsCropped.get(offsetPosition);
    }

    private RectF getOriginRectFull(int position) {
        int offsetPosition = position - (currentIndex - firstIndex);
        if (originRectsFull == null || offsetPosition < 0 || offsetPosition >= originRectsFull.size()) {
            return null;
        }
        return originRectsFull.get(offsetPosition);
    }

    /**
     * Only the origin and save buttons are dispatched here; the counter's click has no branch and
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == originButton) {
            loadOrigin();
        } else if (v == saveButton) {
            saveImage();
        }
    }

    // 对外提供的退出页面的接口
    public void exitViewer() {
        if (pagerAdapter.currentFragment.isReady()) {
            exitWithAnimation(); // 这一步执行动画，动画完成后再退出页面
        } else {
            Objects.requireNonNull(getActivity());
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null) {
                fm.popBackStack();
            }
        }
    }

    /**
     * Forwarding the result lets PermissionHelper complete the Task that saveImage waits on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onFragmentPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /*********************** Behavior  *****************************/

    /**
     * Override me if you need support show origin image or origin image size is large.
     */
    @CallSuper
    protected void loadOrigin() {
        // Loads the original of the current page with animate = true, so a long image glides to
        // its fit-width matrix. The button stays disabled until updateOriginButton enables it
        // again.
        pagerAdapter.currentFragment.loadSource(true);
        originButton.setEnabled(false);
    }

    /**
     * Override me if you have an image download case.
     */
    @CallSuper
    protected void saveImage() {
        // The continuation runs on the UI thread. A cancelled or faulted permission task shows the
        // denial toast; otherwise the current page's download URL is saved.
        PermissionHelper.requestStoragePermission(this.getActivity()).continueWith(result -> {
                    if (result.isCancelled() || result.isFaulted()) {
                        ToastHelper.showLong(getActivity(), R.string.smallapp_msg_save_img_sdcard_permission_denied);
                    } else {
                        downloadImage(getCurrentImageInfo().getDownloadUrl());
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR
        );
    }

    /**
     * @return image info of the current page.
     */
    protected ImageInfo getCurrentImageInfo() {
        // currentFragment is set only by setPrimaryItem, so before the pager picks a primary page
        // this lookup has no fragment to read.
        return pagerAdapter.currentFragment.imageInfo;
    }


    /*********************** ImageGallery Animation  *****************************/

    private void exitWithAnimation() {
        // A null page animator means no usable view or image size, so the viewer pops at once.
        // Otherwise the overlay slides down by its own height and fades out while the page
        // shrinks; the outer set forces 300 ms on all of it and pops the back stack at the end.
        Animator animator = pagerAdapter.currentFragment.buildExitAnimation(300);
        if (animator == null) {
            if (getActivity() == null) {
                return;
            }
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        ObjectAnimator ta = ObjectAnimator.ofFloat(overlayView, "translationY",
                0, overlayView.getHeight());
        ObjectAnimator aa = ObjectAnimator.ofFloat(overlayView, "alpha", 1.0f, 0.0f);
        AnimatorSet aset = new AnimatorSet();
        aset.playTogether(ta, aa);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator, aset);
        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        set.start();
    }

    @Override
    public boolean onPreDraw() {
        // The enter animation plays only when the current page exists and has both origin
        // rectangles. It mirrors the exit: the overlay rises from its own height to 0 and fades
        // in.
        if (!(pagerAdapter.currentFragment == null
                || !pagerAdapter.currentFragment.isReady())) {
            Animator ageator = pagerAdapter.currentFragment.buildEnterAnimation(300);
            if (ageator != null) {
                ObjectAnimator ta = ObjectAnimator.ofFloat(overlayView, "translationY",
                        overlayView.getHeight(), 0);
                ObjectAnimator aa = ObjectAnimator.ofFloat(overlayView, "alpha", 0.0f, 1.0f);
                AnimatorSet aset = new AnimatorSet();
                aset.playTogether(ta, aa);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(ageator, aset);
                set.setDuration(300);
                set.start();
            }
        }
        // Removed in every case, so the check runs on the first pre-draw only; returning true lets
        // that frame draw.
        viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }

    /**
     * Turns the slot tag into a one-based bottom index (part1 → 1 … part4 → 4, anything else → 0).
     * The model observers use zero-based slot indexes instead. The event carries the current page,
     * that index and viewerId.
     */
    private class BottomClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int bottomIndex = 0;
            switch (view.getTag().toString()) {
                case "part1":
                    bottomIndex = 1;
                    break;
                case "part2":
                    bottomIndex = 2;
                    break;
                case "part3":
                    bottomIndex = 3;
                    break;
                case "part4":
                    bottomIndex = 4;
                    break;
                default:
                    //could not be here
                    bottomIndex = 0;
                    break;
            }
            //发送对应的信息接口
            if (eventModel != null) {
                eventModel.getBottomEvent().setValue(new BottomEventBean(currentPosition, bottomIndex, viewerId));
            }
        }
    }

    /**
     * Only onImageMoved does anything: it posts viewerId into getImgIndex and ignores the offsets.
     * Page changes and scaling are not reported.
     */
    private class StretchListener implements ImageViewerListener {

        // model持有引用
        PreviewImageEventModel eventModel;

        public StretchListener(PreviewImageEventModel eventModel) {
            this.eventModel = eventModel;
        }

        @Override
        public void onPageChanged(int page) {

        }

        @Override
        public void onImageMoved(int offx, int offy) {
            //向应用端发送图片的拉动情况
            if (eventModel != null) {
                eventModel.getImgIndex().setValue(viewerId);
            }
        }

        @Override
        public void onImageScaled(int offsetX, int offsetY) {

        }
    }

    /**
     * Stores the page index used by bottom-click events and shows it one-based: position 2 of 10
     * images reads "3/10".
     */
    private void updateCounter(int currentPosition) {
        this.currentPosition = currentPosition;
        counterView.setText(String.format(Locale.getDefault(),
                "%d/%d", currentPosition + 1, imageInfos.size()));
    }

    /**
     * The button text embeds the formatted size of the original. Hiding uses INVISIBLE, so the
     * layout around the button does not shift.
     */
    private void updateOriginButton(boolean isVisible, int fileSize) {
        if (isVisible) {
            originButton.setText(getResources().getString(
                    R.string.smallapp_view_origin_image, formatSize(fileSize)));
            originButton.setVisibility(View.VISIBLE);
            originButton.setEnabled(true);
        } else {
            originButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sizes below 1048576 bytes show as whole KB, larger ones as MB with one decimal: 307200 gives
     * "300K" and 3145728 gives "3.0M".
     */
    private String formatSize(int size) {
        return size < 1048576 ? String.format(Locale.getDefault(),
                "%dK", size / 1024) : String.format(Locale.getDefault(),
                "%.1fM", size * 1.0f / 1024 / 1024);
    }

    private void setSaveVisible(boolean isVisible) {
        saveButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Called from pipeline callbacks, so the text change is posted onto the button's UI thread;
     * progress 0.456 shows "45%".
     */
    private void updateProgress(final float progress) {
        originButton.post(() -> originButton.setText(String.format(Locale.getDefault(),
                "%d%%", (int) (progress * 100))));
    }

    /**
     * Shows the completed text, then hides the button 500 ms later.
     */
    private void showLoadComplete() {
        originButton.post(() -> originButton.setText(R.string.smallapp_completed));
        originButton.postDelayed(() -> originButton.setVisibility(View.INVISIBLE), 500);
    }

    /**
     * A dialog is shown only while an activity is attached. The image is prefetched into the disk
     * cache on the fixed executor. On success the cached file is polled up to 100 times, 10 ms
     * apart (about one second), then copied; a copy failure is routed to the failure path.
     * Dismissing the dialog and showing the toast run on AppExecutors.getExecutorService(), and
     * any exception there is swallowed.
     */
    private void downloadImage(String url) {
        ProgressDialog dialog = null;
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.smallapp_title_downloading_image));
            dialog.show();
        }
        final ProgressDialog finalDialog = dialog;
        ImageRequest request = ImageRequest.fromUri(url);
        ImageRequestBuilder2.getImagePipeline().prefetchToDiskCache(request, null).subscribe(new BaseDataSubscriber<Void>() {

            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                File file = ImageLoader.getInstance().getFileForUrl(url);
                int tryCount = 0;
                while (tryCount < 100 && file == null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ignored) {
                    }
                    file = ImageLoader.getInstance().getFileForUrl(url);
                    tryCount++;
                }
                try {
                    saveToGallery(file);
                } catch (Exception e) {
                    onFailureImpl(dataSource);
                    return;
                }
                AppExecutors.getExecutorService().execute(() -> {
                    try {
                        if (null != finalDialog) {
                            finalDialog.dismiss();
                        }
                        ToastHelper.showLong(getActivity(), getString(R.string.smallapp_title_image_success_save, saveDir.getPath()));
                    } catch (Exception ignored) {
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
                AppExecutors.getExecutorService().execute(() -> {
                    try {
                        if (null != finalDialog) {
                            finalDialog.dismiss();
                        }
                        ToastHelper.showShort(getActivity(), R.string.smallapp_title_save_image_failed);
                    } catch (Exception ignored) {
                    }
                });
            }
        }, AppExecutors.getFixedExecutor());
    }

    /**
     * The copy is named "BILI_" plus the current epoch milliseconds plus the source's suffix, so
     * two saves in the same millisecond would share a name. Media store insertion and scanning
     * happen only when a MIME type is found and an activity is attached. A null file or directory
     * throws, which downloadImage turns into the failure toast.
     */
    private void saveToGallery(File file) throws Exception {
        prepareSaveDir();
        if (file != null && saveDir != null) {
            String imageSuffix = ImageFileUtils.getImageSuffix(file.getAbsolutePath());
            String fileName = "BILI_" + System.currentTimeMillis() + "." + imageSuffix;
            File destFile = new File(saveDir, fileName);
            FileIo.copyFile(file, destFile);
            String mime = ImageFileUtils.getImageMimeType(destFile.getAbsolutePath());
            if (null != mime) {
                Activity activity = getActivity();
                if (activity != null) {
                    ImageFileUtils.insertImageIntoMediaStore(activity.getApplicationContext(), destFile, System.currentTimeMillis(), mime);
                    ImageFileUtils.scanMediaFile(activity.getApplicationContext(), destFile);
                } else {
                    Log.e("ImagesViewerFragment", "Insert image to media store fail. Activity is not attached!");
                }
            }
        } else {
            throw new Exception(String.format("Can not copy %s to %s !", file, saveDir));
        }
    }

    /**
     * Keeps its own list of page fragments by position; currentFragment tracks the page the pager
     * last made primary.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter {
        private ImageItemFragment currentFragment;
        /**
         * The list starts empty, with capacity only; getItem pads it with nulls up to the
         * requested index.
         */
        private List<ImageItemFragment> fragments = new ArrayList<>(imageInfos.size());

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the cached page when one exists. Otherwise it pads with nulls, so asking for
            // i = 3 while size is 1 grows the list to 4, and then creates and stores the fragment.
            if (fragments != null && fragments.size() > i) {
                ImageItemFragment fragment = fragments.get(i);
                if (null != fragment) {
                    return fragment;
                }
            }
            while (null != fragments && fragments.size() <= i) {
                fragments.add(null);
            }
            ImageItemFragment fragment = ImageItemFragment.newInstance(imageInfos.get(i),
                    getOriginRectCropped(i), getOriginRectFull(i), ImagesViewerFragment.this);
            // The initial page, when it has both rectangles and is not a GIF, is marked
            // pendingReload: it shows a thumbnail already in memory during the enter animation and
            // loads properly when that animation ends.
            if (i == currentIndex
                    && getOriginRectCropped(i) != null
                    && getOriginRectFull(i) != null
                    && !isGif(imageInfos.get(i).getOriginUrl())) {
                fragment.pendingReload = true;
            }
            fragments.set(i, fragment);
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            // The returned id is the page fragment's process-wide instanceId, and getItem is
            // called to get it, so asking for an id creates the page if it does not exist yet.
            ImageItemFragment fragment = (ImageItemFragment) getItem(position);
            return fragment.instanceId;
        }

        @Override
        public int getCount() {
            return imageInfos.size();
        }

        @Override
        public void setPrimaryItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
            super.setPrimaryItem(container, position, object);
            currentFragment = (ImageItemFragment) object;
            updateCounter(getItemPosition(object));
            ImageInfo info = currentFragment.imageInfo;
            if (info != null) {
                updateOriginButton(!ImageItemFragment.needsOriginal(info), info.getSize());
                setSaveVisible(canSave && !info.getOriginUrl().startsWith("file://"));
            }
        }

        @Override
        public int getItemPosition(@NotNull Object object) {
            // Matches by identity against the cached list; a fragment not in the list reports
            // POSITION_NONE.
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) == object) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

    }

    /**
     * One gallery page. It loads its image through the pipeline or as a tiled bitmap, reacts to
     * drag-to-close, and builds the matrix, clip and background-alpha animations that move the
     * image between the source rectangles and the full view.
     */
    public static class ImageItemFragment extends Fragment implements View.OnClickListener,
            PinchImageView.DragClosingListener {
        private PinchImageView pinchImageView;
        private RectF originRectCropped;
        private RectF originRectFull;
        private ImageInfo imageInfo;
        private ProgressBar progressBar;
        private ColorDrawable background;
        /**
         * When true, the page shows a memory-cached thumbnail first and reloads after the enter
         * animation ends.
         */
        boolean pendingReload = false;
        /**
         * A static counter shared by all pages. Every construction, including one through the
         * no-argument constructor, takes the next value, so ids never repeat within the process.
         */
        private static int instanceCounter = 1;
        private int instanceId = instanceCounter++;
        /**
         * Null when the no-argument constructor is used, in which case runOnParent does nothing.
         */
        private WeakReference<ImagesViewerFragment> parentRef;

        public ImageItemFragment(ImagesViewerFragment parent) {
            parentRef = new WeakReference<>(parent);
        }

        public ImageItemFragment() {
        }

        /**
         * The image info and both rectangles travel in the arguments bundle and are read back in
         * onCreate; the parent is kept only as a weak reference.
         */
        static ImageItemFragment newInstance(ImageInfo imageInfo,
                                             RectF originRectCropped,
                                             RectF originRectFull,
                                             ImagesViewerFragment parent) {
            ImageItemFragment fragment = new ImageItemFragment(parent);
            Bundle args = new Bundle();
            args.putParcelable("image_info", imageInfo);
            args.putParcelable("origin_rect_cropped", originRectCropped);
            args.putParcelable("origin_rect_full", originRectFull);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                imageInfo = args.getParcelable("image_info");
                originRectCropped = args.getParcelable("origin_rect_cropped");
                originRectFull = args.getParcelable("origin_rect_full");
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View itemLayout = inflater.inflate(R.layout.smallapp_item_image_viewer, container, false);
            // Kept as a field so drag progress and the enter and exit animations can change its
            // alpha.
            background = new ColorDrawable(Color.BLACK);
            itemLayout.setBackgroundDrawable(background);
            return itemLayout;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            progressBar = view.findViewById(R.id.progress_bar);
            pinchImageView = view.findViewById(R.id.image_view);
            pinchImageView.setOnClickListener(this);
            pinchImageView.setDragClosingListener(this);

            // A page built without image_info in its arguments inflates but never loads anything.
            if (imageInfo != null) {
                loadImage();
            }
        }

        private void loadImage() {
            // The thumbnail shortcut applies only while pendingReload is set and the thumbnail is
            // already in the bitmap memory cache. In that case the flag stays set for the enter
            // animation's end listener.
            if (pendingReload && !TextUtils.isEmpty(imageInfo.getThumbnailUrl())
                    && ImageRequestBuilder2.getImagePipeline().isInBitmapMemoryCache(Uri.parse(imageInfo.getThumbnailUrl()))) {
                showImage(imageInfo.getThumbnailUrl(), null);
            } else {
                pendingReload = false;
                // Once the flag is cleared, later calls take this branch: either the original is
                // loaded without animation, or the thumbnail is shown and the parent's origin
                // button is offered.
                boolean needsOriginal = needsOriginal(imageInfo);
                /* load origin image directly */
                if (needsOriginal) {
                    loadSource(false);
                } else {
                    // load thumbnail in gallery
                    showImage(imageInfo.getThumbnailUrl(), null);
                }
                runOnParent(fragment -> fragment.updateOriginButton(!needsOriginal, imageInfo.getSize()));
            }
        }

        private void showImage(String url, String thumbnailUrl) {
            // GIFs get animation auto-play turned on; other URLs are loaded as still images.
            boolean animatable = isGif(url);
            applyImageController(url, thumbnailUrl, animatable);
        }

        private void applyImageController(String url, String thumbnailUrl, boolean animatable) {
            GenericDraweeHierarchy hierarchy = pinchImageView.getHierarchy();
            pinchImageView.setHierarchy(hierarchy);
            // An optional low-resolution request is passed as the thumbnail. The old controller is
            // reused, and ImageLoadListener shows the progress bar on submit and hides it on the
            // final image or on failure.
            ImageRequest imageRequest = (thumbnailUrl == null ? null : ImageRequest.fromUri(thumbnailUrl));
            ImageRequest request = ImageRequest.fromUri(url);

            PipelineDraweeControllerBuilder builder = ImageRequestBuilder2.newDraweeControllerBuilder();
            builder.setLowResImageRequest(imageRequest);
            builder.setImageRequest(request);
            AbstractDraweeController controller = builder.setOldController(pinchImageView.getController())
                    .setAutoPlayAnimations(animatable)
                    .setControllerListener(new ImageLoadListener())
                    .build();
            pinchImageView.setController(controller);
        }

        private void loadSource(final boolean animate) {
            if (isGif(imageInfo.getOriginUrl())) {
                showImage(imageInfo.getOriginUrl(), null);
            } else if (imageInfo.getOriginUrl().startsWith("file://")) {
                try {
                    final File sourceFile = new File(URI.create(imageInfo.getOriginUrl()));
                    HandlerFactory.getHandler(3).post(() -> loadTiled(sourceFile, animate));
                } catch (Exception e) {
                    pinchImageView.getHierarchy().setFailure(e);
                }
            } else {
                ImageRequest request = ImageRequest.fromUri(imageInfo.getOriginUrl());
                progressBar.setVisibility(View.VISIBLE);
                runOnParent(fragment -> fragment.updateProgress(0f));
                ImageRequestBuilder2.getImagePipeline().prefetchToDiskCache(request, null).subscribe(new BaseDataSubscriber<Void>() {

                    @Override
                    public void onNewResultImpl(DataSource<Void> dataSource) {
                        File sourceFile = ImageLoader.getInstance().getFileForUrl(imageInfo.getOriginUrl());
                        int tryCount = 0;
                        // Polls for the cached file up to 100 times at 10 ms; if it never appears,
                        // the URL is shown through the normal controller instead.
                        while (tryCount < 100 && sourceFile == null) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ignored) {
                            }
                            sourceFile = ImageLoader.getInstance().getFileForUrl(imageInfo.getOriginUrl());
                            tryCount++;
                        }
                        if (sourceFile != null) {
                            loadTiled(sourceFile, animate);
                        } else {
                            pinchImageView.post(() -> showImage(imageInfo.getOriginUrl(), null));
                        }
                        progressBar.post(() -> progressBar.setVisibility(View.INVISIBLE));
                        runOnParent(ImagesViewerFragment::showLoadComplete);
                    }

                    @Override
                    public void onFailureImpl(DataSource<Void> dataSource) {
                        // The failure image and the hidden progress bar are set from
                        // AppExecutors.getExecutorService() rather than from the pipeline callback
                        // thread.
                        AppExecutors.getExecutorService().execute(() -> {
                            ((GenericDraweeHierarchy) pinchImageView
                                    .getHierarchy()
                            ).setFailure(dataSource.getFailureCause());
                            progressBar.setVisibility(View.INVISIBLE);
                        });

                    }

                    @Override
                    public void onProgressUpdate(DataSource<Void> dataSource) {
                        float p = dataSource.getProgress();
                        runOnParent(fragment -> fragment.updateProgress(p));
                    }

                }, AppExecutors.getFixedExecutor());
            }
        }

        /**
         * Runs off the UI thread. GIF and BMP files go back to the controller with a file URL and
         * auto-play. Files over 20 × 1024 × 1024 = 20971520 bytes are only logged, so nothing new
         * is shown. Any exception posts a failure image.
         */
        private void loadTiled(final File source, final boolean animate) {
            try {
                String suffix = ImageFileUtils.getImageSuffix(source.getAbsolutePath());
                if (suffix.equalsIgnoreCase("gif") || suffix.equalsIgnoreCase("bmp")) {
                    pinchImageView.post(() ->
                            applyImageController("file://" + source.getAbsolutePath(),
                            null, true));
                } else if (source.length() > 20 * 1024 * 1024) {
                    BLog.e("ImagesViewerFragment", "tileLoad: Image file size exceed 20M");
                } else {
                    // The view's drawing rect is read on the executor, and get() blocks this
                    // thread until that read returns.
                    Rect displayFrame = AppExecutors.getExecutorService().submit(() -> {
                        Rect rect = new Rect();
                        pinchImageView.getDrawingRect(rect);
                        return rect;
                    }).get();
                    // The page's thumbnail bitmap is offered to the tiled drawable; without one,
                    // the drawable loads its own thumbnail.
                    Bitmap reuseBitmap = ImageFileUtils.loadBitmap(imageInfo.getThumbnailUrl());

                    // The supplier hands the drawable the view's current image matrix whenever it
                    // asks, without passing in an existing Matrix.
                    TiledBitmapDrawable drawable = new TiledBitmapDrawable(source, displayFrame,
                            () -> pinchImageView.getCurrentImageMatrix(null), reuseBitmap);

                    if (reuseBitmap == null) {
                        drawable.loadThumbnail();
                    }

                    // View changes are posted to the view's thread. A long image is flagged and
                    // moved to its fit-width matrix, animated over 300 ms when loaded from the
                    // origin button. Then the drawable replaces the image at full progress.
                    pinchImageView.post(() -> {
                        boolean isLongImage = isLongImage(pinchImageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        pinchImageView.setTallImage(
                                isLongImage,
                                drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight());
                        if (isLongImage) {
                            if (animate) {
                                pinchImageView.animateOuterMatrix(fitMatrix(pinchImageView,
                                        drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                                        300L);
                            } else {
                                pinchImageView.setOuterMatrix(fitMatrix(pinchImageView,
                                        drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
                            }
                        }

                        pinchImageView.getHierarchy().setImage(drawable, 1.0f, true);
                    });
                }
            } catch (Exception e) {
                pinchImageView.post(() -> pinchImageView.getHierarchy().setFailure(e));
            }
        }

        @Override
        public void onClick(View v) {
            // A tap on the image calls the activity's onBackPressed.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }

        @Override
        public void onDragOrientation(int dragType) {

        }

        @Override
        public void onDragProgress(float alpha) {
            // Drag progress runs from 0 to 1 and becomes a background alpha of 0 to 255; 0.5 gives
            // 127.
            background.setAlpha((int) (alpha * 0xFF));
        }

        @Override
        public void onDragClose(boolean closing) {
            // Without origin rectangles the exit still animates: the target becomes a strip from
            // 45% to 55% of the width, just below the bottom edge, with height width × 0.1 × image
            // height / image width. For a 1080 px wide view and an 800×1200 image that is 162 px,
            // so the strip is (486, H, 594, H + 162).
            if (!isReady()) {
                final float hPad = pinchImageView.getWidth() * 0.1f * imageInfo.getHeight() / imageInfo.getWidth();
                originRectCropped = originRectFull =
                        new RectF(pinchImageView.getWidth() * 0.45f,
                                pinchImageView.getHeight(),
                                pinchImageView.getWidth() * 0.55f,
                                pinchImageView.getHeight() + hPad);
            }
            runOnParent(ImagesViewerFragment::exitViewer);
        }

        private class ImageLoadListener extends BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> {

            @Override
            public void onSubmit(String id, Object callerContext) {
                // The progress bar is shown when a request starts and hidden when the final image
                // is set or the load fails.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinalImageSet(String id,
                                        @Nullable com.facebook.imagepipeline.image.ImageInfo imageInfo,
                                        @Nullable Animatable animatable) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        private void runOnParent(Consumer2<ImagesViewerFragment> consumer2) {
            // Does nothing once the parent has been collected or the reference cleared in
            // onDestroy, so late pipeline callbacks do not touch a destroyed parent.
            if (parentRef != null && parentRef.get() != null) {
                consumer2.accept(parentRef.get());
            }
        }


        /*********************** ImageGallery Animation  *****************************/

        public boolean isReady() {
            // True only when both rectangles are present; the parent uses this to choose between
            // an animated exit and an immediate pop.
            return originRectCropped != null && originRectFull != null;
        }

        public Animator buildEnterAnimation(long duration) {
            // Returns null when the view is missing or the image size is not positive, and
            // onPreDraw then skips the animation.
            if (pinchImageView == null
                    || imageInfo.getWidth() <= 0 || imageInfo.getHeight() <= 0) {
                return null;
            }
            // centerRect is derived by ImageFileUtils.centerCropRect from the view bounds and the
            // source rectangle. mx1 maps it onto originRectFull and is applied at once, so the
            // first frame shows the image at its source position. mx2 maps it to its final place:
            // centered, or full width for a long original.
            final RectF centerRect = ImageFileUtils.centerCropRect(
                    new RectF(0, 0, pinchImageView.getWidth(), pinchImageView.getHeight()),
                    originRectFull);
            RectF showingRect = centerRect;
            if (needsOriginal(imageInfo) && isLongImage(pinchImageView,
                    imageInfo.getWidth(), imageInfo.getHeight())) {
                showingRect = fitWidthRect(pinchImageView,
                        imageInfo.getWidth(), imageInfo.getHeight());
            }
            Matrix mx1 = new Matrix();
            mx1.setRectToRect(centerRect, originRectFull, Matrix.ScaleToFit.CENTER);
            pinchImageView.setOuterMatrix(mx1);

            Matrix mx2 = new Matrix();
            mx2.setRectToRect(centerRect, showingRect, Matrix.ScaleToFit.CENTER);
            Animator ta = pinchImageView.createOuterMatrixAnimator(mx2, duration);
            // The clip grows from the cropped source rectangle to the whole view while the black
            // background fades from 0 to 255, all in parallel.
            Animator ra = pinchImageView.createClipAnimator(originRectCropped, new RectF(0,
                    0, pinchImageView.getWidth(), pinchImageView.getHeight()), duration);

            ObjectAnimator da = ObjectAnimator.ofInt(background, "alpha", 0, 255);
            da.setDuration(duration);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(ta, ra, da);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the animation ends, a page that opened with the memory-cached thumbnail
                    // now runs its real load.
                    if (pendingReload) {
                        pendingReload = false;
                        loadImage();
                    }
                }
            });
            return set;
        }

        public Animator buildExitAnimation(long duration) {
            AnimatorSet set = null;
            if (pinchImageView != null
                    && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
                // The reverse of the enter animation: the matrix animates back to mx1, which
                // places the image over originRectFull.
                final RectF centerRect = ImageFileUtils.centerCropRect(
                        new RectF(0, 0, pinchImageView.getWidth(), pinchImageView.getHeight()),
                        originRectFull);
                Matrix mx1 = new Matrix();
                mx1.setRectToRect(centerRect, originRectFull, Matrix.ScaleToFit.CENTER);
                Animator ta = pinchImageView.createOuterMatrixAnimator(mx1, duration);

                RectF curRect = new RectF();
                // The image's current screen rect is found by mapping centerRect through the
                // current outer matrix, so pinch and drag state is taken into account.
                pinchImageView.getOuterMatrix(null).mapRect(curRect, centerRect);
                int[] loc = new int[2];
                pinchImageView.getLocationOnScreen(loc);
                // The clip starts from the part of that rect inside the view's on-screen bounds;
                // with no overlap, the whole mapped rect is used.
                RectF intersectRect = new RectF(loc[0], loc[1],
                        loc[0] + pinchImageView.getWidth(),
                        loc[1] + pinchImageView.getHeight());
                if (!intersectRect.intersect(curRect)) {
                    intersectRect = curRect;
                }
                Animator ra = pinchImageView.createClipAnimator(intersectRect, originRectCropped, duration);

                // The fade starts from the current alpha, which a drag may already have lowered.
                ObjectAnimator da = ObjectAnimator.ofInt(background, "alpha",
                        background.getAlpha(), 0);
                da.setDuration(duration);

                set = new AnimatorSet();
                set.playTogether(ta, ra, da);
            }
            return set;
        }

        /**
         * True when the original should be shown directly: a file URI, already in the disk cache,
         * a GIF, no thumbnail, the same URL as the thumbnail, or 300 KB or less. Pages built by
         * readArguments use the same URL for both, so they always load the original. An uncached
         * http original of 500 KB with its own thumbnail gives false, which shows the thumbnail
         * and offers the origin button.
         */
        private static boolean needsOriginal(ImageInfo imageInfo) {
            return isFileUri(imageInfo.getOriginUrl()) || isCached(imageInfo.getOriginUrl())
                    || isGif(imageInfo.getOriginUrl()) || TextUtils.isEmpty(imageInfo.getThumbnailUrl())
                    || imageInfo.getOriginUrl().equals(imageInfo.getThumbnailUrl()) || !isLargeImage(imageInfo);
        }


        private static boolean isCached(String url) {
            // Checks the disk cache synchronously on the calling thread; an empty URL counts as
            // not cached.
            if (!TextUtils.isEmpty(url)) {
                ImageRequest request = ImageRequest.fromUri(url);
                if (null != request) {
                    return ImageRequestBuilder2.getImagePipeline().isInDiskCacheSync(request);
                }
            }
            return false;
        }

        private static boolean isFileUri(String url) {
            return url.toLowerCase().startsWith("file://");
        }

        private static boolean isLargeImage(ImageInfo info) {
            // 300 × 1024 = 307200 bytes; a size of exactly 307200 is not large.
            return info.getSize() > 300 * 1024; // 300K
        }

        private static boolean isLongImage(View container, int imageWidth, int imageHeight) {
            // The ratio uses integer division. 1000×2500 gives 2 and counts as long if the
            // container is shorter than 2500 px, while 1000×1999 gives 1 and does not.
            return imageWidth > 0 && imageHeight > 0 && container != null
                    && imageHeight / imageWidth >= 2 && container.getHeight() < imageHeight;
        }

        private static RectF fitWidthRect(View container, int imageWidth, int imageHeight) {
            // The rect keeps the view's width and scales the height by the image's aspect ratio; a
            // 1080 px view and a 1000×3000 image give 3240 px.
            final float h = container.getWidth() * (1.0f * imageHeight / imageWidth);
            return new RectF(0, 0, container.getWidth(), h);
        }

        private static Matrix fitMatrix(View container, int imageWidth, int imageHeight) {
            // Maps the region ImageFileUtils.centerCropRect derives for the image onto a
            // full-width rect of the image's scaled height, so a long image starts at its top at
            // full width.
            final RectF dstRect = new RectF(0, 0, container.getWidth(),
                        1.0f * imageHeight / imageWidth * container.getWidth());
            RectF srcCenterCrop = ImageFileUtils.centerCropRect(
                    new RectF(0, 0, container.getWidth(), container.getHeight()),
                    new RectF(0, 0, imageWidth, imageHeight));
            Matrix matrix = new Matrix();
            matrix.setRectToRect(srcCenterCrop, dstRect, Matrix.ScaleToFit.CENTER);
            return matrix;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (null != parentRef) {
                // Clears the weak reference so any late callback finds no parent.
                parentRef.clear();
            }
        }
    }

    private static boolean isGif(String url) {
        // The check is case-insensitive and looks only at the end of the string.
        return url.toLowerCase().endsWith(".gif");
    }

    @Override
    public void onDestroy() {
        // Notifies the app side by posting viewerId to getPartIndex, then clears every in-memory
        // image cache of the pipeline, not just this viewer's images, and releases the
        // registration with PreviewImageController.
        super.onDestroy();
        if (eventModel != null) {
            eventModel.getPartIndex().setValue(viewerId);
        }
        ImageRequestBuilder2.getImagePipeline().clearMemoryCaches();
        PreviewImageController.INSTANCE.release(viewerId);
    }
}
