/*
 * Shows a swipeable, full-screen gallery of article images passed in through an intent, with a
 * page counter, a button that loads the raw version of the shown image and a button that saves it.
 * createIntent packs the image list and an optional start index; onCreate checks the extras, then
 * initViews binds the views and pager adapter before setupListeners wires page changes and clicks.
 * The currentImage field and the tags on the raw and save buttons are kept in step, so each click
 * acts on the page being shown. Raw-loading progress arrives through onEventProgress and
 * onEventComplete, matched by originTextRef, and saveImage copies the image from the Fresco disk
 * cache or downloads it over HTTP in the background.
 */
package com.bilibili.column.ui.detail.image;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.mall.base.widget.photopicker.ImageGallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import app.player.ColumnResources.IdRes2;
import app.player.ColumnResources.LayoutRes2;
import app.player.ColumnResources.StringRes2;
import com.facebook.binaryresource.FileBinaryResource;
import app.player.ImageRequestBuilder2;
import app.player.TaskExecutors2;
import app.player.ToastHelper;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.commons.io.FileIo;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.lib.ui.PermissionHelper;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import tv.danmaku.android.log.BLog;

public class ColumnImageViewerActivity extends BaseAppCompatActivity {
    /**
     * Intent extra keys shared by createIntent and onCreate.
     */
    private static final String EXTRA_ARTICLE_IMAGES = "extra_article_images";
    private static final String EXTRA_ARTICLE_IMAGES_START = "extra_article_images_start";

    private static final String LOG_TAG = "ColumnImageViewerActivity";

    private ColumnImagePagerAdapter adapter;
    private ImageGallery gallery;

    private View buttonLayout;
    private View shareView;
    private TextView rawImageView;
    private View saveView;

    /**
     * Starts at 0 even when the gallery opens on a later page; in that case setCurrentItem in
     * setupListeners fires onPageSelected, which updates it.
     */
    private int currentPosition;
    private TextView titleView;
    /**
     * Image of the page on screen; the progress callbacks and saveImage read it, so it must be
     * replaced on every page change.
     */
    private ColumnImageParcelable currentImage;

    /**
     * Set to true just before the first raw-button state is applied, so that first visibility
     * change happens at once; animateVisibility clears it only when it actually changes
     * visibility.
     */
    private boolean skipAnimation;

    /**
     * The start index is stored only when it lies between 1 and size - 1; otherwise onCreate reads
     * the default 0. For example, start 5 with 3 images opens on the first image.
     */
    public static Intent createIntent(Context context, ArrayList<ColumnImageParcelable> images, int start) {
        Intent intent = new Intent(context, ColumnImageViewerActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_ARTICLE_IMAGES, images);

        if (start > 0 && start < images.size()) {
            intent.putExtra(EXTRA_ARTICLE_IMAGES_START, start);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity closes before any layout is
        // set.
        if (extras == null) {
            finish();
            return;
        }

        ArrayList<ColumnImageParcelable> images = extras.getParcelableArrayList(EXTRA_ARTICLE_IMAGES);
        int start = extras.getInt(EXTRA_ARTICLE_IMAGES_START, 0);
        // An empty or missing list gives a toast and closes instead of showing an empty pager.
        if (images == null || images.isEmpty()) {
            ToastHelper.showShort(this, StringRes2.column_image_viewer_images_empty);
            finish();
            return;
        }

        // Must come before initViews, which looks up views in this layout.
        setContentView(LayoutRes2.bili_column_activity_column_imageviewer);

        initViews(images, start);
        setupListeners(images, start);
    }

    private void initViews(ArrayList<ColumnImageParcelable> images, int start) {
        gallery = (ImageGallery) findViewById(IdRes2.pager);
        titleView = (TextView) findViewById(IdRes2.title);
        buttonLayout = findViewById(IdRes2.btn_layout);
        rawImageView = (TextView) findViewById(IdRes2.image_raw);
        shareView = findViewById(IdRes2.share);
        saveView = findViewById(IdRes2.save);

        adapter = new ColumnImagePagerAdapter(getSupportFragmentManager(), images);
        gallery.setAdapter(adapter);

        currentPosition = 0;
        // The counter is 1-based: start 2 with 5 images shows "3 / 5".
        String text = String.valueOf(start + 1) + " / " + String.valueOf(images.size());
        titleView.setText(text);

        currentImage = adapter.getParcelable(start);
        // Tags carry the image to the click handlers, which read it from the view rather than from
        // the field.
        rawImageView.setTag(IdRes2.key, currentImage);
        saveView.setTag(IdRes2.key, currentImage);
    }

    private void setupListeners(ArrayList<ColumnImageParcelable> images, int start) {
        skipAnimation = true;
        // With a single image no page listener is needed, so paging is turned off and the title
        // from initViews stays.
        if (images.size() > 1) {
            gallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    String text = String.valueOf(position + 1) + " / " + String.valueOf(adapter.getCount());
                    titleView.setText(text);
                    currentImage = adapter.getParcelable(position);
                    // GIFs and images whose raw version is already loaded hide the raw button;
                    // otherwise it shows with the raw size only if a raw version exists.
                    if (currentImage.isGif() || currentImage.isRawLoaded()) {
                        animateVisibility(rawImageView, false);
                    } else {
                        if (currentImage.hasRaw()) {
                            animateVisibility(rawImageView, true);
                            String rawText = getString(StringRes2.column_image_viewer_raw, currentImage.getRawSize());
                            rawImageView.setText(rawText);
                        } else {
                            animateVisibility(rawImageView, false);
                        }
                    }

                    // Refreshed so that the raw and save clicks target the newly selected image.
                    rawImageView.setTag(IdRes2.key, currentImage);
                    saveView.setTag(IdRes2.key, currentImage);
                }
            });
        } else {
            gallery.setEnablePageScroll(false);
        }
        // Jumping to a later page without scrolling fires onPageSelected, which sets the raw
        // button; on page 0 no page change fires, so the same choice is made here directly.
        if (start > 0) {
            gallery.setCurrentItem(start, false);
        } else {
            if (currentImage.isGif() || currentImage.isRawLoaded()) {
                animateVisibility(rawImageView, false);
            } else {
                if (currentImage.hasRaw()) {
                    animateVisibility(rawImageView, true);
                    String rawText = getString(StringRes2.column_image_viewer_raw, currentImage.getRawSize());
                    rawImageView.setText(rawText);
                } else {
                    animateVisibility(rawImageView, false);
                }
            }
        }
        rawImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the image is still loading, a flag set by onEventProgress, so
                // repeated taps do not start another raw load.
                Object tag = rawImageView.getTag(IdRes2.key);
                if (tag instanceof ColumnImageParcelable) {
                    Fragment f = adapter.getItem(currentPosition);
                    ColumnImageParcelable image = (ColumnImageParcelable) tag;
                    if (f instanceof ColumnImageViewerFragment) {
                        if (!image.loading) {
                            ((ColumnImageViewerFragment) f).onEventLoadRawImage(image);
                        }
                    }
                }
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Asks for storage permission with request code 16; the continuation runs on the
                // UI thread and saves only when the request was neither cancelled nor faulted.
                PermissionHelper.requestPermissions(
                        ColumnImageViewerActivity.this,
                        PermissionHelper.STORAGE_PERMISSIONS,
                        16,
                        StringRes2.dialog_msg_request_storage_permissions_for_pictures
                ).continueWith(task -> {
                    if (!task.isCancelled() && !task.isFaulted()) {
                        saveImage();
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
    }

    /**
     * Ignores reports for any image other than the shown one, or once the activity is finishing.
     * Below 99 the button shows the percentage and marks the image as loading; at 99 or more only
     * the loading flag is cleared. For example, progress 45 shows the sign text with 45.
     */
    public void onEventProgress(String key, int progress) {
        if (TextUtils.equals(key, currentImage.originTextRef) && !isFinishing()) {
            rawImageView.setVisibility(View.VISIBLE);
            if (progress >= 99) {
                currentImage.loading = false;
            } else {
                String sign = getString(StringRes2.column_image_viewer_sign, progress);
                rawImageView.setText(sign);
                currentImage.loading = true;
            }
        }
    }

    /**
     * Shows the finished text, then after one second hides the button if the raw image counts as
     * loaded, or keeps it visible otherwise.
     */
    public void onEventComplete(String key) {
        if (TextUtils.equals(key, currentImage.originTextRef) && !isFinishing()) {
            rawImageView.setText(getString(StringRes2.column_image_viewer_finish));
            rawImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the activity may start finishing during the one-second
                    // delay.
                    if (!isFinishing()) {
                        if (currentImage.isRawLoaded()) {
                            rawImageView.setVisibility(View.GONE);
                        } else {
                            rawImageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Builds the target as Pictures/bili/<name>, with "_raw" added when the raw version is loaded
     * and a .gif or .jpg extension by image type. For example, name "abc" with a loaded raw JPEG
     * gives Pictures/bili/abc_raw.jpg.
     */
    private void saveImage() {
        Object tag = saveView.getTag(IdRes2.key);
        if (tag instanceof ColumnImageParcelable) {
            final String imageUrl = ((ColumnImageParcelable) tag).getImageUrl();
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String name = ((ColumnImageParcelable) tag).getName();
            if (currentImage.isRawLoaded()) {
                name += "_raw";
            }
            final String fileName = "bili/" + name;
            final File target = new File(pictures, fileName + (((ColumnImageParcelable) tag).isGif() ? ".gif" : ".jpg"));
            final ImageMedia media = new ImageMedia(name, target.getAbsolutePath());
            media.setImageType(((ColumnImageParcelable) tag).isGif() ? ImageMedia.ImageType.GIF : ImageMedia.ImageType.JPG);
            // An existing file over 1024 bytes is taken as already saved and no I/O is done; a
            // smaller one is written over.
            if (target.exists() && target.length() > 1024) {
                ToastHelper.showShort(getApplicationContext(), StringRes2.column_image_share_toast_saved);
            } else {
                Task.callInBackground(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Copy from the image cache when possible, otherwise download the image.
                        ImageRequest request = ImageRequest.fromUri(imageUrl);
                        // Looks up the encoded-image entry for this URL in the main disk cache; if
                        // it is file-backed it is copied, and a failed copy falls through to a
                        // network download.
                        com.facebook.cache.common.CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
                        BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(key);
                        if (resource instanceof FileBinaryResource) {
                            File file = ((FileBinaryResource) resource).getFile();
                            try {
                                FileIo.copyFile(file, target);
                                return true;
                            } catch (IOException e) {
                                BLog.e(LOG_TAG, "ignore");
                            }
                        }
                        HttpURLConnection connection = null;
                        try {
                            try {
                                // A malformed URL or a failure to open the connection ends the
                                // save with false.
                                URL url = new URL(imageUrl);
                                connection = (HttpURLConnection) url.openConnection();
                            } catch (IOException e) {
                                BLog.e(LOG_TAG, "ignore");
                                return false;
                            }
                            try {
                                // Redirects are followed, and only a 200 response is written to
                                // the target; any other status returns false.
                                connection.setInstanceFollowRedirects(true);
                                int responseCode = connection.getResponseCode();
                                if (responseCode == HttpURLConnection.HTTP_OK) {
                                    InputStream is = connection.getInputStream();
                                    FileIo.copyInputStreamToFile(is, target);
                                    IoUtils.closeQuietly(is);
                                    return true;
                                }
                                return false;
                            } catch (IOException e) {
                                BLog.e(LOG_TAG, "ignore");
                                return false;
                            }
                        } finally {
                            // The connection is released on every path once it has been opened.
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                }).continueWith(new Continuation<Boolean, Void>() {
                    @Override
                    public Void then(Task<Boolean> task) throws Exception {
                        // A faulted task has no TRUE result, so it takes the failure branch. On
                        // success the file is also added to the media store so galleries can find
                        // it.
                        if (task.isCompleted() && Boolean.TRUE.equals(task.getResult())) {
                            ToastHelper.showShort(getApplicationContext(), StringRes2.column_image_share_toast_success);
                            media.saveMediaStore(getContentResolver());
                        } else {
                            ToastHelper.showShort(getApplicationContext(), StringRes2.column_image_share_toast_failed);
                        }
                        return null;
                    }
                }, TaskExecutors2.uiExecutor());
            }
        }
    }

    /**
     * Does nothing when the view already matches the requested state per isShown. Otherwise it
     * fades over 300 ms and sets the final visibility only when the animation ends, so a faded-out
     * view stays laid out until then.
     */
    private void animateVisibility(final View view, boolean show) {
        if (view == null) {
            return;
        }
        if (show) {
            // isShown is also false when a parent is hidden, so a view under a hidden parent is
            // still faded in here.
            if (!view.isShown()) {
                if (skipAnimation) {
                    skipAnimation = false;
                    view.setVisibility(View.VISIBLE);
                } else {
                    Animation a = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                    a.setDuration(300);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    view.startAnimation(a);
                }
            }
        } else {
            if (view.isShown()) {
                if (skipAnimation) {
                    skipAnimation = false;
                    view.setVisibility(View.GONE);
                } else {
                    Animation a = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                    a.setDuration(300);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    view.startAnimation(a);
                }
            }
        }
    }
}
