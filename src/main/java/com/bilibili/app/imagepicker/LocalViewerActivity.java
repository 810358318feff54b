/*
 * A full-screen pager for previewing local images that can also let the user pick up to a maximum
 * number and return the picks. onCreate reads the intent extras first, since the views, the
 * adapter and the selection UI depend on them. Without need_reload, the image list passed in is
 * shown as is. With it, BoxingManager loads the album page by page into a MediaLoadCallback, which
 * appends results to the shared image list, marks already-picked items and requests the next page.
 * Each page is an ImagePreviewFragment that fetches a decoded image through the Fresco pipeline
 * and releases its references in onDestroyView. Picks are toggled from a menu item and returned
 * both on the OK button and on back.
 */
package com.bilibili.app.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import app.player.BoxingManager;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import app.player.ErrorReporter2;
import app.player.ImageRequestBuilder2;
import com.facebook.imagepipeline.image.CloseableImage;
import app.player.ResourceHolder;
import app.player.StatusBarUtils;
import app.player.TaskExecutors2;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.bilibili.app.imagepicker.image2.ImageViewTouch;
import com.bilibili.app.imagepicker.image2.ImageViewTouchBase;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Action;
import com.mall.base.widget.photopicker.ImageGallery;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalViewerActivity extends BaseToolbarActivity {
    /**
     * The same list instance becomes pagerAdapter.items in initViews, so items appended by the
     * load callback show up in the pager after notifyDataSetChanged.
     */
    private ArrayList<ImageMedia> allImages;
    /**
     * This list is sent back under "images"; an item is in it exactly when the menu marked it
     * selected here, or when the caller passed it in.
     */
    private ArrayList<ImageMedia> selectedImages;
    public ImageMedia currentMedia;
    /**
     * The total the loader reports; it is the title denominator while reloading and drives how
     * many further pages are requested.
     */
    private int totalCount;
    public ImagePagerAdapter pagerAdapter;
    public Button okButton;
    private boolean needReload;
    private ImageGallery gallery;
    /**
     * Makes updatePager jump to startIndex and reveal the pager only once, on the first load that
     * reaches it.
     */
    private boolean firstPageShown;
    private ProgressBar loadingView;
    private MenuItem selectMenuItem;
    /**
     * A value of 0 makes the GIF-too-big toast use the generic message rather than the custom-size
     * one.
     */
    private int customGifMaxSize;
    private boolean selectable;
    private int startIndex;
    /**
     * Lets the load callback set the title only on its first successful result; later titles come
     * from the page listener.
     */
    private boolean titleNeedsUpdate;
    /**
     * Starts at 0 in initViews, is passed to loadMedia as its second argument, and goes up by one
     * for each further page requested.
     */
    private int retryCount;
    private String albumId;
    private int maxSelectCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayout.layout.imagepicker_bili_app_activity_imageitem_viewer);
        setupActionBar();
        readIntentExtras();
        maxSelectCount = getMaxSelectCount();
        initViews();
        titleNeedsUpdate = true;
        showCurrentPage();
    }

    public final int getMaxSelectCount() {
        final PickerConfig config = BoxingManager.getInstance().getConfig();
        // Falls back to 9 when no picker config is available.
        return (config == null) ? 9 : config.getMaxImageCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        allImages.clear();
    }

    @Override
    protected void tintSystemBar() {
        StatusBarUtils.applyStatusBarTint(this, ContextCompat.getColor(this, ResourceLayout.color.imagepicker_theme_color_window_background));
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        return ThemeUtils.wrapResources(res, true);
    }

    /**
     * Always turns on selection and reload, and puts no album_id, so albumId stays null for this
     * caller.
     */
    public static Intent createIntent(Context context, ArrayList<BaseMedia> images, ArrayList<BaseMedia> selected, int startIndex) {
        Intent intent = new Intent(context, LocalViewerActivity.class);
        intent.putParcelableArrayListExtra("all_images", images);
        intent.putParcelableArrayListExtra("selected_images", selected);
        intent.putExtra("selected", true);
        intent.putExtra("start", startIndex);
        intent.putExtra("need_reload", true);
        return intent;
    }

    /**
     * Unlike createIntent, lets the caller decide whether picking is possible and whether the
     * album is reloaded or only the given list is shown.
     */
    public static Intent createIntentForSelection(
            Context context, ArrayList<ImageMedia> images,
            @NonNull ArrayList<ImageMedia> selected,
            int startIndex, boolean isMultiSelect, boolean needReload) {
        Intent intent = new Intent(context, LocalViewerActivity.class);
        intent.putParcelableArrayListExtra("all_images", images);
        intent.putParcelableArrayListExtra("selected_images", selected);
        intent.putExtra("selected", isMultiSelect);
        intent.putExtra("start", startIndex);
        intent.putExtra("need_reload", needReload);
        return intent;
    }

    /**
     * Without reload, the passed list is treated as complete: for example, startIndex 2 with 5
     * images opens page 3 and passes 3 and 5 to the title. With reload, the page jump and the
     * reveal wait for MediaLoadCallback.
     */
    private void showCurrentPage() {
        if (!needReload) {
            if (startIndex >= 0
                    && startIndex < allImages.size()) {
                currentMedia = allImages.get(startIndex);
                // The jump is made without animation so no in-between pages are swiped through.
                gallery.setCurrentItem(startIndex, false);
            }
            mToolbar.setTitle(getString(
                    ResourceLayout.string.picker_group_image_preview_title,
                    startIndex + 1, allImages.size()
            ));
            loadingView.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);
        } else {
            loadImages(albumId, startIndex, retryCount);
        }
    }

    private void initViews() {
        retryCount = 0;
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
        pagerAdapter.items = allImages;
        okButton = (Button) findViewById(ResourceLayout.id.image_items_ok);
        gallery = (ImageGallery) findViewById(ResourceLayout.id.pager);
        loadingView = (ProgressBar) findViewById(ResourceLayout.id.loading);
        gallery.setAdapter(pagerAdapter);
        gallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The guard keeps get(position) inside the list while pages are still arriving.
                if (position < allImages.size() && mToolbar != null) {
                    mToolbar.setTitle(getString(
                            ResourceLayout.string.picker_group_image_preview_title,
                            position + 1,
                            needReload ? totalCount : allImages.size()
                    ));
                    currentMedia = allImages.get(position);
                    // Rebuilds the menu so onCreateOptionsMenu redraws the select icon for the new
                    // currentMedia.
                    invalidateOptionsMenu();
                }
            }
        });

        // When picking is off, the choose bar is hidden and the OK button is never wired.
        if (!selectable) {
            findViewById(ResourceLayout.id.item_choose_layout).setVisibility(View.GONE);
        } else {
            updateOkButton();
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // type_back false marks a confirm, where onBackPressed sends true with the
                    // same selection.
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("images", selectedImages);
                    intent.putExtra("type_back", false);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "selected" key carries the selectable flag, not a list of picks.
            selectable = bundle.getBoolean("selected", false);
            startIndex = bundle.getInt("start", 0);
            selectedImages = bundle.getParcelableArrayList("selected_images");
            albumId = bundle.getString("album_id");
            // Missing lists become empty ones, so later size and contains calls need no null
            // checks.
            if (selectedImages == null)
                selectedImages = new ArrayList<>();
            allImages = bundle.getParcelableArrayList("all_images");
            if (allImages == null)
                allImages = new ArrayList<>();
            needReload = bundle.getBoolean("need_reload", false);
            customGifMaxSize = bundle.getInt("custom_gif_max_size", 0);
        }
    }

    private void setupActionBar() {
        ensureToolbar();
        showBackButton();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Does nothing unless needReload is set. The callback keeps only a weak reference to the
     * activity and records startIndex for the first title.
     */
    private void loadImages(String albumId, int startIndex, int retryCount) {
        if (needReload) {
            BoxingManager.getInstance().loadMedia(
                    getContentResolver(),
                    retryCount,
                    albumId,
                    new MediaLoadCallback(startIndex, this)
            );
        }
    }

    @Override
    public void onBackPressed() {
        // Back still returns RESULT_OK with the current picks, so changes made in the viewer are
        // kept; type_back true tells the caller how the screen was left.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("images", selectedImages);
        intent.putExtra("type_back", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Receives each page of media. When the activity is still alive and the count is positive, it
     * appends the page, refreshes the pager, sets the title once and asks for the next page.
     */
    private static class MediaLoadCallback implements app.player.MediaLoadCallback<ImageMedia> {
        int pageIndex;
        WeakReference<Activity> activityRef;

        public MediaLoadCallback(int page, Activity viewer) {
            pageIndex = page;
            activityRef = new WeakReference<>(viewer);
        }

        /**
         * Returns null once the activity has been collected or if the reference holds some other
         * activity, so the result is dropped.
         */
        private LocalViewerActivity getViewer() {
            if (activityRef == null || activityRef.get() == null)
                return null;
            Activity a = activityRef.get();
            if (a instanceof LocalViewerActivity)
                return (LocalViewerActivity) a;
            return null;
        }

        @Override
        public void onMediaLoaded(List<ImageMedia> imageMedias, int count) {
            LocalViewerActivity viewer = getViewer();
            // A count of 0 or less stops the chain: no pager update and no further page request.
            if (viewer != null && count > 0) {
                viewer.totalCount = count;
                if (imageMedias != null) {
                    List<ImageMedia> temp = new ArrayList<ImageMedia>();
                    for (ImageMedia media : imageMedias)
                        temp.add(media);
                    viewer.allImages.addAll(temp);
                    syncSelection(viewer);
                }
                updatePager(viewer);
                // ++pageIndex turns the zero-based start into a one-based position, for example
                // start 0 with count 250 passes 1 and 250. titleNeedsUpdate limits this to the
                // first result.
                if (viewer.mToolbar != null && viewer.titleNeedsUpdate) {
                    viewer.mToolbar.setTitle(viewer.getString(
                            ResourceLayout.string.picker_group_image_preview_title,
                            ++pageIndex,
                            count
                    ));
                    viewer.titleNeedsUpdate = false;
                }
                loadNextPage(viewer);
            }
        }

        /**
         * Shows the start page once enough items have arrived. For example, with startIndex 1200
         * the first 1000-item page keeps the spinner up, and the second page makes 1200 reachable
         * and reveals the pager.
         */
        private void updatePager(LocalViewerActivity viewer) {
            int startIndex = viewer.startIndex;
            if (viewer.gallery != null) {
                if (startIndex < viewer.allImages.size()
                        && !viewer.firstPageShown) {
                    // we can show firstpage now.
                    viewer.gallery.setEnablePageScroll(true);
                    viewer.gallery.setCurrentItem(viewer.startIndex, false);
                    viewer.currentMedia = viewer.allImages.get(startIndex);
                    viewer.loadingView.setVisibility(View.GONE);
                    viewer.gallery.setVisibility(View.VISIBLE);
                    viewer.firstPageShown = true;
                    viewer.invalidateOptionsMenu();
                } else if (startIndex >= viewer.allImages.size()) {
                    // waiting for allImages to load a new page.
                    viewer.loadingView.setVisibility(View.VISIBLE);
                    viewer.gallery.setVisibility(View.GONE);
                }
            }
        }

        private void syncSelection(LocalViewerActivity viewer) {
            // Compares every pick with every loaded item by equals, so picks passed in are flagged
            // in the freshly loaded objects; earlier pages are rechecked on each call.
            if (viewer.selectedImages != null && viewer.selectedImages.size() > 0) {
                for (ImageMedia selected :
                        viewer.selectedImages) {
                    for (ImageMedia image :
                            viewer.allImages) {
                        if (selected.equals(image))
                            image.setSelected(true);
                    }
                }
            }
            // Needed so the adapter picks up the items just appended to the shared list.
            if (viewer.pagerAdapter != null)
                viewer.pagerAdapter.notifyDataSetChanged();

        }

        private void loadNextPage(LocalViewerActivity viewer) {
            // one page has 1000 items at max
            if (viewer.retryCount <= viewer.totalCount / 1000) {
                viewer.retryCount++;
                viewer.loadImages(viewer.albumId, viewer.startIndex, viewer.retryCount);
            }
        }

        @Override
        public boolean isFiltered(String path) {
            return TextUtils.isEmpty(path) ||
                    !(new File(path).exists());
        }
    }


    /**
     * One pager page showing a single ImageMedia. It starts a pipeline fetch once its view exists,
     * displays a static or animated result, and owns the image references until onDestroyView.
     */
    public static class ImagePreviewFragment extends BaseFragment {
        private com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<CloseableImage>>
                dataSource;
        private ImageViewTouch imageView;
        private ProgressBar progressBar;
        /**
         * imageReference holds the result on screen; lowResReference holds the extra reference
         * taken for large animated images. Each is closed when replaced and again in
         * onDestroyView.
         */
        private com.facebook.common.references.CloseableReference<CloseableImage> imageReference, lowResReference;
        private ImageMedia media;
        private ResourceHolder imageSource;

        static ImagePreviewFragment newInstance(ImageMedia image) {
            ImagePreviewFragment fragment = new ImagePreviewFragment();
            Bundle args = new Bundle();
            args.putParcelable("image", image);
            fragment.setArguments(args);
            // A retained instance survives configuration changes, so the same fetch state and
            // references carry over.
            fragment.setRetainInstance(true);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            media = args.getParcelable("image");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(
                    ResourceLayout.layout.imagepicker_bili_app_fragment_imageviewer_simple, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            progressBar = (ProgressBar) view.findViewById(ResourceLayout.id.loading);
            imageView = (ImageViewTouch) view.findViewById(ResourceLayout.id.image);
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(media.getImageUri());
            setResizeOptions(builder);
            loadImage(builder.build());
            LocalViewerActivity viewer = getViewerActivity();
            // Each page makes the activity's pager visible as soon as its view is created.
            if (viewer != null && viewer.gallery != null) {
                viewer.gallery.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Decodes at reduced size to limit memory. A file of at most 10×1024×1024 in size is
         * halved to the screen: a 1080×2340 display gives 540×1170. Larger files are halved above
         * 1080 px width, quartered from 721 to 1080 px (1080×1920 gives 270×480), and otherwise
         * capped at 100×100.
         */
        private void setResizeOptions(ImageRequestBuilder builder) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (this.media.getSize() <= 10 * 1024 * 1024) {
                // scale 0.5
                builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions
                        (metrics.widthPixels >> 1, metrics.heightPixels >> 1));
            } else if (metrics.widthPixels > 1080) {
                builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions
                        (metrics.widthPixels >> 1, metrics.heightPixels >> 1));
            } else if (metrics.widthPixels > 720) {
                builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions
                        (metrics.widthPixels >> 2, metrics.heightPixels >> 2));
            } else {
                builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(100, 100));
            }
        }

        private void loadImage(ImageRequest request) {
            // There is no caller context, and results arrive on TaskExecutors2's callback
            // executor.
            dataSource = ImageRequestBuilder2.getImagePipeline().fetchDecodedImage(request, null);
            dataSource.subscribe(new com.facebook.datasource.BaseDataSubscriber<com.facebook.common.references.CloseableReference<CloseableImage>>() {

                @Override
                protected void onNewResultImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<CloseableImage>> source) {
                    com.facebook.common.references.CloseableReference<CloseableImage> result = source.getResult();
                    // A null result is handled exactly like a failed fetch.
                    if (result != null) {
                        try {
                            Drawable drawable = ImageLoader.getDrawable(imageView.getContext(), result.get());
                            if (drawable != null) {
                                com.facebook.common.references.CloseableReference<CloseableImage> temp = null;
                                // Large animated images are shown as a still bitmap from the
                                // companion reference, small ones play in place, and non-animated
                                // drawables get a zoom limit of 3 instead of 1.5.
                                if (drawable instanceof AnimatedDrawable2) {
                                    boolean isLarge = isLargeImage(drawable);
                                    if (isLarge) {
                                        temp = ImageLoader.getCloseableReference(result.get());
                                        if (temp != null) {
                                            showBitmap(temp.get());
                                        }
                                    } else {
                                        imageView.setImageDrawable(drawable, null, 0.9f, 1.5f);
                                        ((AnimatedDrawable2) drawable).start();
                                    }
                                } else
                                    imageView.setImageDrawable(drawable, null, 0.9f, 3);
                                hideLoading();
                                // Older references are released only after the new image is shown,
                                // so at most one result and one companion reference stay open.
                                // temp is null for everything but large animations, which also
                                // drops any older companion.
                                com.facebook.common.references.CloseableReference.closeSafely(lowResReference);
                                lowResReference = temp;
                                if (imageReference != null)
                                    imageReference.close();
                                imageReference = result;
                            } else {
                                imageView.setImageResource(ResourceLayout.drawable.img_holder_load_failed);
                                // A result that gives no drawable is not kept, so it is closed
                                // right away.
                                com.facebook.common.references.CloseableReference.closeSafely(result);
                            }
                        } catch (UnsupportedOperationException exception) {
                            ErrorReporter2.report(exception);
                            com.facebook.common.references.CloseableReference.closeSafely(result);
                            onFailureImpl(source);
                        }
                    } else {
                        onFailureImpl(source);
                    }
                }

                private void showBitmap(CloseableImage result) {
                    if (result instanceof CloseableStaticBitmap) {
                        Bitmap bitmap = ((CloseableStaticBitmap) result).getUnderlyingBitmap();
                        Drawable d = new BitmapDrawable(getResources(), bitmap);
                        if (bitmap != null && !bitmap.isRecycled())
                            imageView.setImageDrawable(d);
                        else
                            imageView.setImageResource(ResourceLayout.drawable.img_holder_load_failed);
                    } else
                        imageView.setImageResource(ResourceLayout.drawable.img_holder_load_failed);
                }

                /**
                 * large image: height >= 720, or width >= 1080 when media.type = gif
                 * @param drawable the loaded drawable
                 * @return true for an large image
                 */
                private boolean isLargeImage(Drawable drawable) {
                    return drawable.getIntrinsicHeight() >= 720 ||
                                (drawable.getIntrinsicWidth() >= 1080
                                    && media.getImageType() == ImageMedia.ImageType.GIF);
                }

                @Override
                protected void onFailureImpl(com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<CloseableImage>> source) {
                    // With nothing shown yet the page gets the failed placeholder; otherwise the
                    // earlier image stays and only a toast appears.
                    hideLoading();
                    if (imageReference == null) {
                        imageView.setImageResource(ResourceLayout.drawable.img_holder_load_failed);
                    } else {
                        ToastHelper.showShort(getApplicationContext(), ResourceLayout.string.picker_load_pic_failed);
                    }
                }
            }, TaskExecutors2.callbackExecutor());
        }

        /**
         * Hides both this page's spinner and the activity-wide loading view, since either may be
         * visible.
         */
        private void hideLoading() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            LocalViewerActivity viewer = getViewerActivity();
            if (viewer != null && viewer.loadingView != null)
                viewer.loadingView.setVisibility(View.GONE);
        }

        /**
         * Returns null while detached or when hosted by another activity.
         */
        private LocalViewerActivity getViewerActivity() {
            Activity activity = getActivity();
            if (activity instanceof LocalViewerActivity)
                return (LocalViewerActivity) activity;
            return null;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // The references are closed and the data source is closed while still open, so a late
            // result does not arrive for a destroyed view.
            com.facebook.common.references.CloseableReference.closeSafely(imageReference);
            com.facebook.common.references.CloseableReference.closeSafely(lowResReference);
            lowResReference = null;
            if (dataSource != null && !dataSource.isClosed()) {
                dataSource.close();
                dataSource = null;
            }
            if (imageSource != null) {
                imageSource.close();
                imageSource = null;
            }
        }

    }

    /**
     * Builds a new ImagePreviewFragment for each position from items, which is the activity's
     * allImages list.
     */
    static class ImagePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        public ArrayList<ImageMedia> items;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ImagePreviewFragment.newInstance(items.get(position));
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return items == null ? 0 : items.size();
        }


    }

    /**
     * Guarded by selectable because selectMenuItem is only inflated in that case.
     */
    private void updateSelectIcon(boolean selected) {
        if (selectable) {
            selectMenuItem.setIcon(selected ? ResourceLayout.drawable.ic_compoundbutton_selected_style1 : ResourceLayout.drawable.ic_compoundbutton_unselected_style1);
        }
    }

    private void updateOkButton() {
        if (allImages == null || !selectable) return;
        // The second value is the larger of the pick count and the limit: 2 picks with a limit of
        // 9 give 2 and 9, while 11 passed-in picks give 11 and 11. OK stays disabled with no
        // picks.
        int selected = selectedImages.size(), total = Math.max(selectedImages.size(), maxSelectCount);
        okButton.setText(getString(ResourceLayout.string.picker_group_image_preview_ok, selected, total));
        okButton.setEnabled(selected > 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Returning false when picking is off means no menu is shown.
        if (selectable) {
            getMenuInflater().inflate(ResourceLayout.menu.imagepicker_item_viewer, menu);
            selectMenuItem = menu.findItem(ResourceLayout.id.menu_image_item_selected);
            if (currentMedia != null)
                updateSelectIcon(currentMedia.isSelected());
            else
                updateSelectIcon(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceLayout.id.menu_image_item_selected) {
            if (currentMedia == null)
                return false;
            // The limit blocks only adding: with a limit of 9 and 9 picked, an unpicked image gets
            // the toast, while a picked one can still be unpicked.
            if (selectedImages.size() >= maxSelectCount
                    && !currentMedia.isSelected()) {
                String message = getString(ResourceLayout.string.picker_max_image_over_fmt, maxSelectCount);
                ToastHelper.showShort(getApplicationContext(), message);
                return true;
            }
            if (currentMedia.isSelected()) {
                unselectCurrent();
            } else {
                // The contains check stops an equal item already in the list from being added
                // twice, even when its flag was false.
                if (!selectedImages.contains(currentMedia)) {
                    if (currentMedia.isOverSize()){
                        // The config value is divided twice by 1024 and truncated, for example
                        // 10485760 becomes 10.
                        int d = (int) (BoxingManager.getInstance().getConfig().getMaxVideoCount() / 1024.0F / 1024.0F);
                        ToastHelper.show(this, getString(ResourceLayout.string.picker_photo_too_big_fmt, d), Toast.LENGTH_SHORT);
                        return true;
                    }
                    if (currentMedia.isGifOverSize(customGifMaxSize)) {
                        // A customGifMaxSize of 0 shows the generic GIF message; any other value
                        // is formatted into the custom one.
                        final String message = customGifMaxSize == 0 ? getString(ResourceLayout.string.picker_gif_too_big)
                                : String.format(getString(ResourceLayout.string.picker_gif_over_custom_size), customGifMaxSize);
                        ToastHelper.show(getApplicationContext(), message, Toast.LENGTH_SHORT);
                        return true;
                    }

                    currentMedia.setSelected(true);
                    selectedImages.add(currentMedia);
                }
                InfoEyesManager.reportDeprecatedStatic("group_newtopic_picturepreview_select_click");
            }
            // Both the OK text and the icon are refreshed after any change.
            updateOkButton();
            updateSelectIcon(currentMedia.isSelected());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void unselectCurrent() {
        if (selectedImages.contains(currentMedia)) {
            selectedImages.remove(currentMedia);
        }
        currentMedia.setSelected(false);
        InfoEyesManager.reportDeprecatedStatic("group_newtopic_picturepreview_cancel_click");
    }

    /**
     * Route action that copies only all_images and start from the request extras into a new
     * Bundle. Every other viewer extra is left out and takes its default, so picking and reload
     * are off.
     */
    @Deprecated
    public static class BundleRouteHandler implements Action
    {
        @Override
        public Object act(RouteRequest2 request) {
            return buildArgs(request);
        }

        public Bundle buildArgs(RouteRequest2 request) {
            Bundle extras = request.extras;
            Bundle args = new Bundle();
            args.putParcelableArrayList("all_images", extras.getParcelableArrayList("all_images"));
            args.putInt("start", extras.getInt("start"));
            return args;
        }
    }
}
