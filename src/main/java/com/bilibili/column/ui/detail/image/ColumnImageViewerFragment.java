/*
 * Shows one article image in a zoomable view. On view creation it fetches the preview URL as a
 * decoded image. When onEventLoadRawImage names this page's parcelable, loadFullImage fetches the
 * raw URL, decoded again or, for large or very tall images, as encoded bytes drawn through a tiled
 * drawable backed by ColumnImageMemoryCache. Raw loads report progress and completion to a
 * ColumnImageViewerActivity host. The held image reference, both fetches and the tiled source are
 * released in onDestroyView.
 */
package com.bilibili.column.ui.detail.image;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import app.ColumnRes;
import app.player.ErrorLogger2;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import app.LargeImageSource;
import com.bilibili.app.imagepicker.image2.ImageViewTouch;
import com.bilibili.app.imagepicker.image2.ImageViewTouchBase;
import app.player.TaskExecutors2;
import app.player.ToastUtils;

import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.widget.ImageViewerLoadingView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.ui.BaseFragment;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.request.ImageRequest;

import tv.danmaku.android.log.BLog;

public class ColumnImageViewerFragment extends BaseFragment implements View.OnClickListener {

    ColumnImageParcelable imageParcelable;

    ImageViewTouch imageView;

    ImageViewerLoadingView loadingView;

    /**
     * Current decoded fetch; loadFullImage closes it before a raw load starts.
     */
    private DataSource<CloseableReference<CloseableImage>> dataSource;

    /**
     * Holds the image now on screen so its bitmap stays valid; closed when replaced or in
     * onDestroyView.
     */
    private CloseableReference<CloseableImage> closeableImage;

    /**
     * Non-null once a tiled raw image is showing, which makes loadFullImage return early.
     */
    private LargeImageSource largeImage;

    /**
     * While this encoded fetch is open, loadLargeImage ignores repeat calls.
     */
    private DataSource<CloseableReference<PooledByteBuffer>> largeImageSource;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageParcelable = getArguments().getParcelable("image");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ColumnRes.LayoutRes2.bili_column_fragment_imageviewer_simple, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = (ImageViewerLoadingView) view.findViewById(ColumnRes.IdRes2.loading_content);
        imageView = (ImageViewTouch) view.findViewById(ColumnRes.IdRes2.image);

        imageView.setSingleTapListener(new ImageViewTouch.SingleTapListener() {
            @Override
            public void onSingleTap() {
                // A single tap on the image closes the host activity.
                if (getActivity() != null)
                    getActivity().finish();
            }
        });

        loadingView.setOnClickListener(this);

        imageView.setDisplayType(ImageViewTouchBase.DisplayType.NONE);

        ImageRequest request = ImageRequest.fromUri(imageParcelable.getUrl());
        // false marks the preview load: spinner while loading, retry view on failure, no progress
        // reports.
        loadImage(request, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onEventLoadRawImage(ColumnImageParcelable image) {
        if (imageParcelable != null && imageParcelable.equals(image))
            loadFullImage();
    }

    private void loadFullImage() {
        if (largeImage != null) {
            return;
        }
        // Closing the decoded fetch keeps a late preview result from replacing the raw image.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
        int imageWidth = imageParcelable.width;
        int imageHeight = imageParcelable.height;
        ImageRequest request = ImageRequest.fromUri(imageParcelable.rawUrl);
        // very large or very tall images are shown as tiles instead of a single bitmap
        if (imageWidth > 2048 || imageHeight > 2048 || imageHeight > 4 * imageWidth) {
            // For example 1080×5000 is tiled because 5000 > 2048, and 400×1700 too because 1700 >
            // 4 × 400 = 1600; 1000×1800 passes every test and is decoded.
            loadLargeImage(request);
        } else {
            // true marks the raw load: progress and completion go to the activity, and failure
            // shows a toast instead of the retry view.
            loadImage(request, true);
        }
    }

    private void notifyActivityComplete(String uri) {
        final Activity activity = getActivity();
        // With another host, or one that is finishing, the event is dropped.
        if (activity instanceof ColumnImageViewerActivity && !activity.isFinishing())
            ((ColumnImageViewerActivity) activity).onEventComplete(uri);
    }

    private void notifyActivityProgress(String uri, int progress) {
        final Activity activity = getActivity();
        if (activity instanceof ColumnImageViewerActivity && !activity.isFinishing())
            ((ColumnImageViewerActivity) activity).onEventProgress(uri, progress);
    }

    private void loadLargeImage(final ImageRequest request) {
        if (largeImageSource != null && !largeImageSource.isClosed()) {
            return;
        }
        largeImageSource = Fresco.getImagePipeline().fetchEncodedImage(request, null);
        largeImageSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {

            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                CloseableReference<PooledByteBuffer> imageReference = dataSource.getResult();
                // A fetch that finishes with no result takes the failure path.
                if (imageReference == null) {
                    onFailureImpl(dataSource);
                    return;
                }
                try {
                    LargeImageSource largeImage = new LargeImageSource(imageReference);
                    Drawable tileDrawable = createTileDrawable(largeImage);
                    imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_WIDTH);
                    imageView.setImageDrawable(tileDrawable, null, 1.0f, 2.0f);
                    // Stored only after the drawable is set, so an exception above leaves
                    // largeImage null and a later loadFullImage can try again.
                    ColumnImageViewerFragment.this.largeImage = largeImage;
                    loadingView.hide();
                    notifyActivityComplete(request.getSourceUri().toString());
                } catch (Exception e) {
                    BLog.w("ArticleImageViewer", "error occurred on load large image", e);
                    onFailureImpl(dataSource);
                } finally {
                    // The local byte reference is closed on every path through the try.
                    imageReference.close();
                }

            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                ToastUtils.showShort(getApplicationContext(), ColumnRes.StringRes2.column_image_viewer_failed);
            }

            @Override
            public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                super.onProgressUpdate(dataSource);
                // Progress is a truncated whole percent: 0.456 from the data source becomes 45.
                notifyActivityProgress(request.getSourceUri().toString(), (int) (dataSource.getProgress() * 100));
            }
        }, TaskExecutors2.getUiExecutor());
    }

    private Drawable createTileDrawable(LargeImageSource largeImage) {
        Rect drawRect = new Rect();
        // The drawing rect's width sets the sample size by integer division: a 5000 px image in a
        // 1080 px view gives 4, so 2, while 4000 px gives 3, so 1. A zero width makes the division
        // throw, which the caller's catch turns into the failure toast.
        imageView.getDrawingRect(drawRect);
        // downsample tiles when the image is much wider than the view
        int sampleSize = imageParcelable.width / drawRect.width() > 3 ? 2 : 1;
        return ColumnTileWrapper.createDrawable(largeImage.getData(), imageParcelable.src,
                drawRect, new ColumnTileWrapper.MatrixProvider() {
                    @Override
                    public Matrix getMatrix() {
                        // Returns the view's live image matrix, so the tiles follow the current
                        // zoom and pan.
                        return imageView.getImageMatrix();
                    }
                }, sampleSize, ColumnImageMemoryCache.getInstance());
    }

    private void loadImage(final ImageRequest request, final boolean enableLoadProcess) {
        // Only the preview load shows the spinner and empties the view; a raw load keeps the
        // preview visible until its result replaces it.
        if (!enableLoadProcess) {
            loadingView.showLoading();
            imageView.setImageDrawable(null);
        }

        dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                final CloseableReference<CloseableImage> ref = dataSource.getResult();
                if (ref == null) {
                    onFailureImpl(dataSource);
                    return;
                }
                try {
                    Drawable bitmapDrawable = ImageLoader.getDrawable(imageView.getContext(), ref.get());
                    // Compares the declared width against the screen width less 33 dp: on a 1080
                    // px screen where 33 dp is 99 px the limit is 981, so a 1000 px image fits to
                    // width and a 900 px one only shrinks if bigger.
                    if (isImageWiderThanScreen(imageParcelable.width)) {
                        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_WIDTH);
                    } else {
                        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
                    }
                    // Zoom runs from 1x to 2x.
                    imageView.setImageDrawable(bitmapDrawable, null, 1.0f, 2.0f);
                    if (bitmapDrawable instanceof AnimatedDrawable2) {
                        ((AnimatedDrawable2) bitmapDrawable).start();
                    }
                    loadingView.hide();
                    if (enableLoadProcess)
                        notifyActivityComplete(request.getSourceUri().toString());
                    // The previous reference, such as the preview's, is closed only after the new
                    // drawable is on screen.
                    if (closeableImage != null) {
                        closeableImage.close();
                    }
                    closeableImage = ref;
                } catch (UnsupportedOperationException e) {
                    // The reference is closed here since it will not be kept, then the failure
                    // path runs.
                    CloseableReference.closeSafely(ref);
                    ErrorLogger2.log(e);
                    onFailureImpl(dataSource);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Retry is offered only when a preview fails with nothing shown; a failed raw
                // load, or any failure after an image was shown, just shows a toast.
                if (closeableImage == null) {
                    if (!enableLoadProcess) {
                        loadingView.showRetry();
                        imageView.setImageDrawable(null);
                    } else {
                        ToastUtils.showShort(getApplicationContext(), ColumnRes.StringRes2.column_image_viewer_failed);
                    }
                } else {
                    ToastUtils.showShort(getApplicationContext(), ColumnRes.StringRes2.column_image_viewer_failed);
                }
            }

            @Override
            public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource) {
                super.onProgressUpdate(dataSource);

                if (enableLoadProcess)
                    notifyActivityProgress(request.getSourceUri().toString(), (int) (dataSource.getProgress() * 100));
            }

        }, TaskExecutors2.getUiExecutor());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained fragment outlives its view, so everything tied to the view is released here
        // and the next onViewCreated starts a fresh preview load.
        CloseableReference.closeSafely(closeableImage);
        closeableImage = null;
        if (largeImageSource != null) {
            largeImageSource.close();
            largeImageSource = null;
        }
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
            dataSource = null;
        }
        // Clearing largeImage lets loadFullImage load the raw image again for a new view.
        if (largeImage != null) {
            largeImage.close();
            largeImage = null;
        }
    }

    static ColumnImageViewerFragment newInstance(ColumnImageParcelable imageInfo) {
        final ColumnImageViewerFragment fragment = new ColumnImageViewerFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("image", imageInfo);
        fragment.setArguments(bundle);
        // Retaining the instance keeps these fields across configuration changes while the views
        // are rebuilt.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ColumnRes.IdRes2.loading_content) {
            // A tap on the loading view restarts the preview load, which makes it the retry button
            // after a failure.
            loadImage(ImageRequest.fromUri(imageParcelable.getUrl()), false);
        }
    }

    private boolean isImageWiderThanScreen(int imageWidth) {
        return imageWidth >= ColumnUtils.getScreenWidth(getApplicationContext()) - ColumnUtils.dpToPx(getApplicationContext(), 33);
    }
}
