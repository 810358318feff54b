/*
 * Adapts the Fresco image pipeline to the ImageLoader API by turning string URIs into Uri objects
 * and handing them to drawee views, either through the view's own setter or through a controller
 * built with Fresco's builder. StaticImageView gets extra paths for postprocessors, listeners and
 * resize options, while plain ImageViews only receive resource ids. initWithConfig builds the
 * pipeline configuration, with two disk caches, an optional memory-cache supplier read from
 * BLConfig, named executors and a HEIF decoder, then initializes Fresco and the static suppliers
 * of StaticImageView. It must run before any method that calls Fresco.getImagePipeline or the
 * pipeline factory. The static helpers at the end convert decoded CloseableImages into Drawables
 * or into a downscaled static bitmap.
 */
package com.bilibili.lib.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import app.player.ControllerBuilderSupplier;
import app.player.ErrorReporter2;
import app.player.TaskExecutors2;

import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.OrientedDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ImageDecoderConfig;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

import java.io.File;
import java.lang.ref.WeakReference;

class FrescoImageLoader extends ImageLoader {

    public static String buildResUri(String packageName, int res) {
        return "res://" + packageName + "/" + res;
    }

    /**
     * 将 assets 中的路径拼装成完整地址
     */
    @Override
    public String resolveUrl(String uri) {
        return "asset://android_asset/" + uri;
    }

    /**
     * 加载占位图
     */
    @Override
    public void setPlaceholder(int res, ImageView imageView) {
        // Views that are not SimpleDraweeView get the resource set directly; drawee views load it
        // through the pipeline as a res URI via loadImage.
        if (!(imageView instanceof SimpleDraweeView)) {
            imageView.setImageResource(res);
            return;
        }

        loadImage(buildResUri(imageView.getContext().getPackageName(), res), imageView);
    }

    /**
     * 加载占位图
     */
    @Override
    public void setPlaceholderWithOptions(int placeHolder, ImageView imageView, ImageOptions options) {
        // Same split as setPlaceholder, but the test is GenericDraweeView and the options are
        // applied through loadImageWithOptions.
        if (!(imageView instanceof GenericDraweeView)) {
            imageView.setImageResource(placeHolder);
            return;
        }

        loadImageWithOptions(buildResUri(imageView.getContext().getPackageName(), placeHolder), imageView, options);
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImage(@Nullable String imageUri, ImageView imageView) {
        // Non-drawee views are rejected with an error rather than falling back to
        // setImageResource; a null or empty URI is passed to the view as a null Uri.
        if (!(imageView instanceof GenericDraweeView)) {
            throw new IllegalAccessError("imageView must instanceof GenericDraweeView !!!");
        }

        ((GenericDraweeView) imageView).setImageURI(TextUtils.isEmpty(imageUri) ? null : Uri.parse(imageUri));
    }

    @Override
    public void loadImageWithRequest(@Nullable String imageUri, ImageView imageView, Postprocessor request) {
        if (!(imageView instanceof GenericDraweeView)) {
            throw new IllegalAccessError("imageView must instanceof GenericDraweeView !!!");
        }

        // Null and empty strings both become a null Uri instead of going through Uri.parse.
        Uri targetUri = TextUtils.isEmpty(imageUri) ? null : Uri.parse(imageUri);

        // Only StaticImageView receives the postprocessor; any other drawee view loads the bare
        // URI and the request is dropped.
        if (imageView instanceof StaticImageView) {
            StaticImageView frostImageView = (StaticImageView) imageView;
            frostImageView.setImageWithRequest(targetUri, null, null, request);
        } else {
            imageView.setImageURI(targetUri);
        }
    }

    /**
     * Static variant that needs no ImageLoader instance; the view's aspect ratio is always taken
     * from the resize options, whichever branch loads the image.
     */
    public static void loadImage(@Nullable String imageUri, GenericDraweeView imageView, ResizeOptions resizeOptions) {
        Uri targetUri = TextUtils.isEmpty(imageUri) ? null : Uri.parse(imageUri);

        // Float division, so width 300 and height 200 give 1.5; a height of 0 yields an infinite
        // ratio rather than an exception.
        imageView.setAspectRatio((float) resizeOptions.width / resizeOptions.height);

        // StaticImageView is given only the URI here, so the resize options affect its aspect
        // ratio but not its request.
        if (imageView instanceof StaticImageView) {
            ((StaticImageView) imageView).setImageURI(targetUri);
        } else {
            // Other views get an explicit ImageRequest carrying the resize options, and
            // setOldController lets Fresco reuse the view's current controller.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(targetUri).setResizeOptions(resizeOptions).build();
            imageView.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(imageView.getController())).setImageRequest(request).build());
        }
    }

    @Override
    public void loadImageWithOptions(@Nullable String imageUri, ImageView imageView, ImageOptions options) {
        if (!(imageView instanceof GenericDraweeView)) {
            throw new IllegalAccessError("imageView must instanceof GenericDraweeView !!!");
        }

        // The hierarchy is updated before the new URI is set, so the placeholder and failure
        // images are already in place when the request starts.
        GenericDraweeHierarchy frostDraw = ((GenericDraweeView) imageView).getHierarchy();
        // Null options or a missing hierarchy skip all of these changes; in each case a resource
        // id of 0 means "not set" and leaves the hierarchy's current drawable.
        if (options != null && frostDraw != null) {
            int res = options.getPlaceholderRes();
            if (res != 0) {
                frostDraw.setPlaceholderImage(res);
            }

            res = options.getFailureRes();
            if (res != 0) {
                // On Lollipop and later the failure drawable is resolved through ContextCompat
                // with the view's context; older versions pass the raw resource id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    frostDraw.setFailureImage(ContextCompat.getDrawable(imageView.getContext(), res));
                } else {
                    frostDraw.setFailureImage(res);
                }
            }

            // Fade is only ever switched off here, never back on, so a zero fade set by an earlier
            // call stays on a reused view.
            if (options.isNoFade()) {
                frostDraw.setFadeDuration(0); // disable fade
            }

            res = options.getOverlayRes();
            if (res != 0) {
                frostDraw.setOverlayImage(ContextCompat.getDrawable(imageView.getContext(), res));
            }
        }

        Uri targetUri = TextUtils.isEmpty(imageUri) ? null : Uri.parse(imageUri);
        // StaticImageView takes the plain URI, so the autoplay flag is not applied to it.
        if (imageView instanceof StaticImageView) {
            imageView.setImageURI(targetUri);
        } else {
            // Without options, animations do not start on their own.
            boolean autoPlay = options != null ? options.isAutoPlay() : false;
            // The controller is rebuilt from the view's old one so the URI and autoplay flag
            // replace the previous request.
            AbstractDraweeController frostDraweeController = Fresco.newDraweeControllerBuilder().setOldController(((GenericDraweeView) imageView).getController())
                    .setUri(targetUri)
                    .setAutoPlayAnimations(autoPlay)
                    .build();
            ((GenericDraweeView) imageView).setController(frostDraweeController);
        }
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImageWithListener(@Nullable final String imageUri, final ImageView imageView, final ImageLoadingListener listener) {
        // Same as the request variant with a null postprocessor.
        loadImageWithListenerAndRequest(imageUri, imageView, listener, null);
    }

    @Override
    public void loadImageWithListenerAndRequest(@Nullable final String imageUri, final ImageView imageView, final ImageLoadingListener listener, Postprocessor request) {
        Uri targetUri = TextUtils.isEmpty(imageUri) ? null : Uri.parse(imageUri);
        // Only StaticImageView receives the listener; any other view just loads the URI and the
        // listener is never called.
        if (imageView instanceof StaticImageView) {
            StaticImageView frostImageView = (StaticImageView) imageView;
            // A new listener is made for each call, and it holds the view only weakly.
            LoaderControllerListener loaderControllerListener = new LoaderControllerListener();
            loaderControllerListener.bind(listener, imageUri, imageView);
            frostImageView.setImageWithRequest(targetUri, null, loaderControllerListener, request);
        } else {
            imageView.setImageURI(targetUri);
        }
    }

    @Override
    public void loadImageLegacy(Context context, final @NonNull String imageUri, final @NonNull ImageLoadingListener listener) {
        // An empty string is rejected with the same NullPointerException as null.
        if (TextUtils.isEmpty(imageUri)) {
            throw new NullPointerException("imageUri is null");
        }

        if (listener == null) {
            throw new NullPointerException("listener is null");
        }

        Uri targetUri = Uri.parse(imageUri);
        // Plain request with no resize, so the full decoded image is fetched without any view
        // involved.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(targetUri).build();

        // Subscriber callbacks run on the executor from TaskExecutors2, not necessarily the main
        // thread.
        Fresco.getImagePipeline()
                .fetchDecodedImage(request, context)
                .subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // Intermediate results are ignored; only the finished result reaches the
                        // listener.
                        if (dataSource.isFinished()) {
                            CloseableReference<CloseableImage> ref = dataSource.getResult();
                            if (ref != null) {
                                // The clone keeps the bitmap alive during the callback, and both
                                // references are closed in finally, so the listener holds no
                                // reference of its own and should not rely on the bitmap after it
                                // returns.
                                CloseableReference<CloseableImage> clone = ref.clone();
                                try {
                                    CloseableImage imageResult = clone.get();
                                    if (imageResult instanceof CloseableBitmap) {
                                        Bitmap bitmap = ((CloseableBitmap) imageResult).getUnderlyingBitmap();
                                        // A null or recycled bitmap produces no callback at all,
                                        // neither completion nor failure.
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            listener.onLoadCompleted(null, null, bitmap);
                                        }
                                    } else {
                                        // Animated and any other non-bitmap images are reported as
                                        // failures.
                                        listener.onLoadFailed(null, null, "image type is not support");
                                    }
                                } finally {
                                    ref.close();
                                    clone.close();
                                }
                            }
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // A missing cause gives the listener a null message.
                        Throwable throwable = dataSource.getFailureCause();
                        String message = throwable == null ? null : throwable.getMessage();
                        listener.onLoadFailed(null, null, message);
                    }
                }, TaskExecutors2.getExecutor());
    }

    @Override
    public void release() {
        // Any exception is swallowed, for example when Fresco has not been initialized yet.
        try {
            Fresco.getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {
        }
        // Requests a garbage collection right after the memory caches are dropped.
        System.gc();
    }

    @Override
    public void setErrorPlaceholder(int res, ImageView imageView) {
        // The failure image is set on the view's existing hierarchy, which is then assigned back
        // to the view.
        if (imageView instanceof GenericDraweeView) {
            GenericDraweeHierarchy hierarchy = ((GenericDraweeView) imageView).getHierarchy();
            hierarchy.setFailureImage(res);
            ((GenericDraweeView) imageView).setHierarchy(hierarchy);
        } else {
            imageView.setImageResource(res);
        }
    }

    @Override
    public void setAspectRatio3(ImageView imageView, double ratio) {
        // ScalableImageView takes the ratio as a height ratio, while drawee views take width over
        // height, hence the inverse; ratio 0.5 gives aspect 2.0, and other view types are left
        // unchanged.
        if (imageView instanceof ScalableImageView) {
            ((ScalableImageView) imageView).setHeightRatio(ratio);
        } else if (imageView instanceof GenericDraweeView) {
            ((GenericDraweeView) imageView).setAspectRatio(1f / (float) ratio);
        }
    }

    @Override
    public void loadFile(@Nullable File imageFile, GenericDraweeView imageView, ResizeOptions resizeOptions) {
        // A null file becomes a null Uri; otherwise the absolute path is prefixed with the file
        // scheme.
        Uri targetUri = imageFile == null ? null : Uri.parse("file://" + imageFile.getAbsolutePath());
        // Same aspect-ratio rule as the static loadImage helper, width divided by height as
        // floats.
        imageView.setAspectRatio((float) resizeOptions.width / resizeOptions.height);

        // StaticImageView applies the resize options itself; other views get an explicit request
        // with them.
        if (imageView instanceof StaticImageView) {
            ((StaticImageView) imageView).setImageWithOptions(targetUri, resizeOptions);
        } else {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(targetUri).setResizeOptions(resizeOptions).build();
            imageView.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setOldController(imageView.getController())).setImageRequest(request).build());
        }
    }

    @Override
    public void loadImageIntoView(ImageView imageView, @Nullable String imageUri, int errRes) {
        // Delegates with errRes used as the failure image.
        loadImageWithPlaceholder(imageUri, imageView, errRes);
    }

    @Override
    public void loadImageWithPlaceholder(String imageUrl, ImageView imageView, int errResId) {
        // Only the failure image and autoplay are set; placeholder and overlay stay 0, so the
        // hierarchy keeps its current ones.
        ImageOptions options = new ImageOptions();
        options.setFailureRes(errResId);
        options.setAutoPlay(true);
        loadImageWithOptions(imageUrl, imageView, options);
    }

    /**
     * 静态类，此类对象不持有 View 对象
     */
    static class LoaderControllerListener extends BaseControllerListener<ImageInfo> {
        private ImageLoadingListener listener;
        /**
         * A weak reference lets the view be collected while a request is pending; get may then
         * return null, and that null is passed to the listener as is.
         */
        private WeakReference<ImageView> viewRef;
        private @Nullable String uri;

        /**
         * Must be called before the controller fires; without it the listener is null and every
         * callback does nothing beyond super.
         */
        public void bind(ImageLoadingListener listener, @Nullable String uri, ImageView imageView) {
            this.listener = listener;
            this.uri = uri;
            this.viewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);
            if (listener != null) {
                // The view reported at start may already be null if it was collected.
                listener.onLoadStarted(uri, viewRef.get());
            }
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            if (listener != null && viewRef != null) {
                ImageView view = viewRef.get();
                // For static images the pipeline passes its decoded CloseableBitmap as the
                // ImageInfo, so its bitmap is forwarded; any other info, such as an animated
                // result, reports a null bitmap.
                if (imageInfo != null && imageInfo instanceof CloseableBitmap) {
                    listener.onLoadCompleted(uri, view, ((CloseableBitmap) imageInfo).getUnderlyingBitmap());
                } else {
                    // The Bitmap cast picks the listener overload that takes a bitmap.
                    listener.onLoadCompleted(uri, view, (Bitmap) null);
                }
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
            if (listener != null) {
                // A null throwable is reported with an empty message.
                listener.onLoadFailed(uri, viewRef.get(), throwable != null ? throwable.getMessage() : "");
            }
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
            super.onIntermediateImageFailed(id, throwable);
        }

        @Override
        public void onRelease(String id) {
            super.onRelease(id);
        }
    }

    /**
     * BLConfig switch that decides whether the custom memory-cache supplier is installed,
     * defaulting to on.
     */
    private String cacheConfigKey = "ff_cache_config";
    /**
     * BLConfig value parsed as the maximum size in bytes of a single memory-cache entry.
     */
    private String cacheSizeKey = "ff_cache_config_size";
    /**
     * BLConfig value parsed as the maximum number of memory-cache entries.
     */
    private String cacheEntriesKey = "ff_cache_config_entries";
    /**
     * Assigned in initWithConfig, so getPipeline returns null before that runs.
     */
    @Nullable
    private ImagePipelineConfig imagePipeline;

    @Override
    public void initWithConfig(Context context, final ImageConfig config) {
        // One pool factory is given to the pipeline and also sizes the decode and background
        // thread pools below.
        final PoolFactory poolConfig = new PoolFactory(PoolConfig.newBuilder().build());

        // Fetcher settings come from ImageConfig: the HTTP client, getRatio as connect timeout,
        // getQuality as read timeout and getThumbnailClient as network interceptor.
        final NetworkFetcher.FetcherConfig fetcherConfig = new NetworkFetcher.FetcherConfig(config.getHttpClient());
        fetcherConfig.setConnectTimeout(config.getRatio());
        fetcherConfig.setReadTimeout(config.getQuality());
        fetcherConfig.setNetworkInterceptor(config.getThumbnailClient());

        // Enables downsampling and WebP support and swaps in named executors sized to the pool
        // factory's flex byte-array thread count.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setNetworkFetcher(NetworkFetcher.getInstance(fetcherConfig))
                .setDownsampleEnabled(true)
                .setPoolFactory(poolConfig)
                .experiment()
                .setWebpSupportEnabled(true)
                .setExecutorSupplier(new PipelineExecutorSupplier(poolConfig.getFlexByteArrayPoolMaxNumThreads()));

        //noinspection ConstantConditions
        Supplier mainDiskCacheDirSupplier = () -> {
            // Runs when the disk cache asks for its base directory; it prefers the external cache
            // dir.
            File file;
            try {
                file = context.getApplicationContext().getExternalCacheDir();
            } catch (Exception e) {
                // A failure to get the external dir is reported and then treated like a missing
                // dir.
                ErrorReporter2.report(e);
                file = null;
            }
            // Falls back to internal cache storage when external storage is absent or failed.
            if (file == null) {
                file = context.getApplicationContext().getCacheDir();
            }
            return file;
        };

        // 内存缓存配置
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Each call to get builds fresh parameters and reads BLConfig again, so config changes
        // apply the next time Fresco queries the supplier.
        Supplier memoryCacheParamsSupplier =
                new Supplier() {
                    public MemoryCacheParams createCacheParams() {
                        // Arguments in order: total cache bytes, maximum entries, unbounded
                        // eviction-queue bytes and entries, and maximum bytes per entry.
                        return new MemoryCacheParams(
                                getMemoryCacheSize(),
                                getMaxEntries(),
                                Integer.MAX_VALUE,
                                Integer.MAX_VALUE,
                                getMaxCacheBytes());
                    }


                    private int getMemoryCacheSize() {
                        final int DEFAULT_MAX_CACHE_SIZE = 16 * 1024 * 1024;
                        final int SMALL_MAX_CACHE_SIZE = 8 * 1024 * 1024;
                        final int MIN_BASE_CACHE_SIZE = 32 * 1024 * 1024;
                        final int MAX_LOW_EVICTION_CACHE_SIZE = 64 * 1024 * 1024;
                        final int LOW_EVICTION_DIVISOR_CACHE_SIZE = 4;
                        // Memory class is in megabytes. For example, 24 gives 25165824 bytes,
                        // below 32 MB, so 8 MB; 48 gives 16 MB; 256 gives 268435456 bytes, divided
                        // by 4 that is 64 MB.
                        int maxMemory =
                                Math.min(activityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
                        int maxCacheSize;
                        if (maxMemory < MIN_BASE_CACHE_SIZE) {
                            maxCacheSize = SMALL_MAX_CACHE_SIZE;
                        } else if (maxMemory < MAX_LOW_EVICTION_CACHE_SIZE) {
                            maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
                        } else {
                            maxCacheSize =
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                                            ? maxMemory / LOW_EVICTION_DIVISOR_CACHE_SIZE
                                            : DEFAULT_MAX_CACHE_SIZE;
                        }
                        return maxCacheSize;
                    }

                    private int getMaxEntries() {
                        // Defaults to 128 entries; a non-numeric config value makes parseInt throw
                        // NumberFormatException.
                        return Integer.parseInt(BLConfig.requireValueConfig().get(cacheEntriesKey, "128"));
                    }

                    private int getMaxCacheBytes() {
                        // Defaults to 5242880 bytes per entry; the same parse failure applies.
                        return Integer.parseInt(BLConfig.requireValueConfig().get(cacheSizeKey, "5242880"));
                    }

                    @Override
                    public Object get() {
                        return createCacheParams();
                    }
                };

        // 100MB, 60MB, 20MB
        DiskCacheConfig mainDiskCacheConfig =
                DiskCacheConfig.newBuilder(context)
                        .setBaseDirectoryPathSupplier(mainDiskCacheDirSupplier)
                        .setBaseDirectoryName("ImagePipeLine")
                        .setMaxCacheSize(100L * 1024 * 1024)
                        .setMaxCacheSizeOnLowDiskSpace(60L * 1024 * 1024)
                        .setMaxCacheSizeOnVeryLowDiskSpace(20L * 1024 * 1024)
                        .build();

        // small image cache config
        // 20MB, 10MB, 5MB
        DiskCacheConfig smallDiskCacheConfig =
                DiskCacheConfig.newBuilder(context)
                        .setBaseDirectoryPathSupplier(mainDiskCacheDirSupplier)
                        .setBaseDirectoryName("SmallImagePipeLine")
                        .setMaxCacheSize(20L * 1024 * 1024)
                        .setMaxCacheSizeOnLowDiskSpace(10L * 1024 * 1024)
                        .setMaxCacheSizeOnVeryLowDiskSpace(5L * 1024 * 1024)
                        .build();

        // Both disk caches take their base directory from the same supplier and differ by
        // subdirectory name and size limits.
        builder.setMainDiskCacheConfig(mainDiskCacheConfig);
        builder.setSmallImageDiskCacheConfig(smallDiskCacheConfig);

        // can be disable
        if (BLConfig.requireEnabledConfig().get(cacheConfigKey, true)) {
            // When the switch is off, Fresco's default bitmap memory-cache parameters are used.
            builder.setBitmapMemoryCacheParamsSupplier(memoryCacheParamsSupplier);
        }

        // 注册内存回收
        MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
            }
        });
        builder.setMemoryTrimmableRegistry(memoryTrimmableRegistry);

        // 配置解码器
        builder.setImageDecoderConfig(ImageDecoderConfig
                .newBuilder()
                .addDecodingCapability(ImageHelper.HeifChecker.HEIF, ImageHelper.HeifChecker.createChecker(), ImageHelper.HeifChecker.createDecoder())
                .build()
        );


        // Fresco must be initialized with the built pipeline before getPipeline is
        // used elsewhere in this class.
        imagePipeline = builder.build();
        // The built config is kept in imagePipeline so getPipeline can return it.
        Fresco.initialize(context, imagePipeline);

        // for StaticImageView enhance
        StaticImageView.setQualitySupplier(config.getQualitySupplier());
        // These are static on StaticImageView, so every later initialization replaces the
        // suppliers for all such views.
        StaticImageView.setThumbnailSupplier(config.getThumbnailSupplier());
        StaticImageView.initControllerSupplier(new ControllerBuilderSupplier(context));
    }

    @Override
    public void setFlag(Context context, Supplier<Boolean> flagSupplier) {
        // Runs the whole initialization again with a config that sets only the quality supplier,
        // leaving every other ImageConfig field at its builder default.
        initWithConfig(context, new ImageConfig.Builder().setQualitySupplier(flagSupplier).build());
    }

    @Override
    public ImagePipelineConfig getPipeline() {
        return imagePipeline;
    }

    @Override
    public void resume() {
        // Lets the pipeline continue work held back by pause.
        Fresco.getImagePipeline().resume();
    }

    @Override
    public void pause() {
        // Holds back pipeline work until resume is called.
        Fresco.getImagePipeline().pause();
    }

    @Override
    public void clear() {
        try {
            // Clears both memory and disk caches; exceptions, for example before initialization,
            // are ignored.
            Fresco.getImagePipeline().clearCaches();
        } catch (Exception e) {
        }
    }

    @Override
    public File getFileForUrl(String url) {
        File file = null;
        // fromUri yields null for a null or empty URL, which leads to a null result.
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        if (imageRequest != null) {
            // Uses the default factory's encoded key with no caller context, matching how the
            // pipeline keys entries it writes to disk.
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
            // Searches only the main disk cache; images stored in the small-image cache are not
            // found here.
            BinaryResource binaryResource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(cacheKey);
            if (binaryResource instanceof FileBinaryResource) {
                file = ((FileBinaryResource) binaryResource).getFile();
            }
        }

        return file;
    }

    @Override
    @Nullable
    public File getCachedFile(String imageUrl) {
        ImageRequest imageRequest = ImageRequest.fromUri(imageUrl);
        if (imageRequest == null) {
            return null;
        }

        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, null);
        // Unlike getFileForUrl, this looks only in the small-image disk cache; a miss or a
        // non-file resource gives null.
        BinaryResource resource = Fresco.getImagePipelineFactory().getSmallImageFileCache().getResource(cacheKey);
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    public static Drawable toDrawable(Context context, CloseableImage closeableImage) {
          // Static bitmaps become a BitmapDrawable, wrapped in OrientedDrawable when the rotation
          // angle is neither 0 nor -1; for example 90 is wrapped.
          if (closeableImage instanceof CloseableStaticBitmap) {
              CloseableStaticBitmap closeableStaticImage = (CloseableStaticBitmap) closeableImage;
              BitmapDrawable bitmapDrawable =
                      createBitmapDrawable(context, closeableStaticImage.getUnderlyingBitmap());
              if (closeableStaticImage.getRotationAngle() != 0 && closeableStaticImage.getRotationAngle() != -1) {
                  return new OrientedDrawable(bitmapDrawable, closeableStaticImage.getRotationAngle());
              } else {
                  return bitmapDrawable;
              }
          } else if (closeableImage instanceof CloseableAnimatedImage) {
              // Animated images go through Fresco's animated drawable factory; if it is missing or
              // returns null, execution falls through to the exception.
              DrawableFactory customDrawableFactory =
                      Fresco.getImagePipelineFactory().getAnimatedDrawableFactory(context);
              if (customDrawableFactory != null) {
                  Drawable drawable = (AnimatedDrawable2) customDrawableFactory.createDrawable(closeableImage);
                  if (drawable != null) {
                      return drawable;
                  }
              }
          }
  
          // Any other type, including a null image, ends here.
          throw new UnsupportedOperationException("Unrecognized image class: " + closeableImage);

    }

    /**
     * Turns the preview frame of an animated image into a static bitmap no larger than 720 wide
     * and 1080 high, halving each side until it fits; non-animated input gives null.
     */
    public static CloseableReference<CloseableImage> toCloseableBitmap(CloseableImage closeableImage) {
        if (closeableImage instanceof CloseableAnimatedImage) {
            AnimatedImageResult animatedDrawableFactory = ((CloseableAnimatedImage) closeableImage).getImageResult();
            AnimatedImage animatedImage = animatedDrawableFactory.getImage();
            int frameWidth = animatedImage.getWidth();
            int frameHeight = animatedImage.getHeight();

            boolean needScale = false;
            int wantedWidth = frameWidth;
            // Example: a 1920x1080 frame halves the width to 960 and then 480; the height stays
            // 1080 because it is not above 1080.
            while (wantedWidth > 720) {
                wantedWidth >>= 1;
                needScale = true;
            }

            int wantedHeight = frameHeight;
            while (wantedHeight > 1080) {
                wantedHeight >>= 1;
                needScale = true;
            }

            // The height is capped by the width and aspect ratio: 1080/1920 is 0.5625, times 480
            // is 270, so the min gives 270 and the result is 480x270.
            float v = (float) frameHeight / frameWidth;
            wantedHeight = (int) Math.min(wantedHeight, v * wantedWidth);

            // The frame is always rendered at full size first; scaling happens afterwards in
            // wrapBitmap.
            Bitmap bitmap = renderFrame(animatedDrawableFactory, animatedImage, frameWidth, frameHeight);

            return CloseableReference.of(wrapBitmap(wantedWidth, wantedHeight, needScale, bitmap));
        }
        return null;
    }

    @NonNull
    private static Bitmap renderFrame(AnimatedImageResult animatedDrawableFactory, AnimatedImage animatedImage, int frameWidth, int frameHeight) {
        Bitmap bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Clears the new bitmap to fully transparent, with SRC replacing the pixels instead of
        // blending.
        canvas.drawColor(0, PorterDuff.Mode.SRC);

        // Draws the frame chosen by getFrameForPreview into the bitmap at full frame size.
        animatedImage.getFrame(animatedDrawableFactory.getFrameForPreview()).renderFrame(frameWidth, frameHeight, bitmap);
        return bitmap;
    }

    @NonNull
    private static CloseableImage wrapBitmap(int wantedWidth, int wantedHeight, boolean needScale, Bitmap bitmap) {
        // When scaling, the full-size source is recycled at once and only the scaled copy is kept.
        if (needScale) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, true);
            bitmap.recycle();
            bitmap = scaled;
        }
        // The release callback recycles the bitmap when the last reference closes, unless it is
        // already recycled; rotation is fixed at 0.
        return new CloseableStaticBitmap(
                bitmap,
                b -> {
                    if (!b.isRecycled()) {
                        b.recycle();
                    }
                },
                ImmutableQualityInfo.FULL_QUALITY, 0
        );
    }

    /**
     * A null context gives a drawable with no Resources and skips theming; on Lollipop and later a
     * themeable drawable gets the context's theme.
     */
    static BitmapDrawable createBitmapDrawable(Context context, Bitmap bitmap) {
        BitmapDrawable bitmapDrawable = context != null
                ? new BitmapDrawable(context.getResources(), bitmap)
                : new BitmapDrawable(null, bitmap);

        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bitmapDrawable.canApplyTheme()) {
            bitmapDrawable.applyTheme(context.getTheme());
        }

        return bitmapDrawable;
    }

}
