/*
 * Draws a large image file as a grid of tiles, each decoded at a sample size that fits the current
 * zoom, on top of a low-resolution thumbnail. The constructor reads the decoder size and EXIF
 * rotation, then computes the coarsest sample size, the grid shape and the Tile objects, in that
 * order. On each draw, the thumbnail is stretched over the whole image. When zoom exceeds its
 * resolution, each tile is mapped through the supplied matrix, marked visible or not, and painted
 * from the best cached bitmap. Missing sizes are queued as background decodes, which post
 * invalidateSelf to the main executor. Bitmaps go through BitmapCache under keys built from
 * uriString, so draw and worker threads share them there.
 */
package com.bilibili.lib.fasthybrid.uimodule.imageviewer;

import com.bilibili.bplus.imageviewer.BitmapCache;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.AppExecutors;
import app.player.Supplier;
import app.player.TaskExecutors2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.android.log.BLog;

public class TiledBitmapDrawable extends Drawable {
    private static final String TAG = TiledBitmapDrawable.class.getSimpleName();

    private File file;
    /**
     * Prefix of every tile and thumbnail cache key, so keys from different files do not collide.
     */
    private String uriString;
    private RectF viewRect;
    private Supplier<Matrix> matrixProvider;
    /**
     * Coarsest sample size findBitmap will search when it falls back to a lower-resolution tile.
     */
    private int maxSampleSize;

    private Bitmap thumbnail;
    private BitmapRegionDecoder decoder;

    private int orientation;
    /**
     * Oversampling factor used by computeScale, sampleSizeFor, the thumbnail test in draw and
     * loadThumbnail; decoding at 2 keeps bitmaps about twice the on-screen density.
     */
    private float scale = 2F;

    /**
     * Displayed dimensions after EXIF rotation; decoder coordinates come from rotateRect.
     */
    private int imageWidth;
    private int imageHeight;
    private int rows;
    private int columns;

    /**
     * Indexed [row][column]; built once by createTiles.
     */
    private Tile tiles[][];

    static String getTag() {
        return TAG;
    }

    public TiledBitmapDrawable(File file, Rect bound, Supplier<Matrix> matrixProvider, @Nullable Bitmap nullableThumbnail) throws IOException, IllegalArgumentException {
        super();
        this.file = file;
        this.uriString = Uri.fromFile(file).toString();

        if (bound.width() <= 0 || bound.height() <= 0) {
            throw new IllegalArgumentException("Illegal view draw rect: " + bound);
        }
        this.viewRect = new RectF(bound);
        this.matrixProvider = matrixProvider;
        // Keeps a private immutable copy, so later recycling of the caller's bitmap does not
        // affect drawing.
        this.thumbnail = nullableThumbnail == null ? null : nullableThumbnail.copy(nullableThumbnail.getConfig(), false);
        decoder = BitmapRegionDecoder.newInstance(file.getAbsolutePath(), true);
        orientation = ImageFileUtils.getExifRotation(file);
        // At 90 or 270 degrees the stored image is sideways, so width and height swap to give the
        // displayed size.
        if (orientation == 90 || orientation == 270) {
            imageWidth = decoder.getHeight();
            imageHeight = decoder.getWidth();
        } else {
            imageWidth = decoder.getWidth();
            imageHeight = decoder.getHeight();
        }
        if (imageWidth <= 0 || imageHeight <= 0) {
            throw new IOException("Bad image size: (" + imageWidth + ", " + imageHeight + ")");
        }
        // Order matters: tile rectangles depend on rows and columns from computeTiles, and
        // rotateRect reads imageWidth and imageHeight.
        computeScale();
        computeTiles();
        createTiles();
    }

    /**
     * Example: a 3000x2000 image in a 1000x1000 view gives scaleX 3 and scaleY 2, factor 3,
     * currentScale 6, and maxSampleSize 4.
     */
    private void computeScale() {
        float scaleX = imageWidth / viewRect.width();
        float scaleY = imageHeight / viewRect.height();
        // the larger factor is truncated before applying the scale
        float scaleFactor = (int) Math.max(scaleX, scaleY);
        float currentScale = scaleFactor * scale;
        maxSampleSize = powerOfTwoFloor((int) currentScale);
    }

    private void computeTiles() {
        int maxTextureSize = ImageFileUtils.getMaxTextureSize();

        // Split along the view's longer axis, keeping tiles within the max texture size
        if (viewRect.width() > viewRect. height()) {
            columns = ImageFileUtils.divideRoundUp(imageWidth, maxTextureSize);
            int tileWidth = ImageFileUtils.divideRoundUp(imageWidth, columns);
            // Tile height keeps the view's aspect ratio: a tile width of 2000 in a 1000x500 view
            // gives a tile height of 1000.
            int tileHeight = (int) (tileWidth * (1.0F * viewRect.height()/ viewRect.width()));

            // Rows are floored and forced to at least 1 when the image is shorter than one tile.
            rows = imageHeight / tileHeight;
            if (rows <= 0) {
                rows = 1;
            }
            // If spreading the height over those rows would still exceed the texture limit, rows
            // are recomputed from tileHeight instead.
            if (ImageFileUtils.divideRoundUp(imageHeight, rows) > maxTextureSize) {
                rows = ImageFileUtils.divideRoundUp(imageHeight, tileHeight);
            }
        } else {
            rows = ImageFileUtils.divideRoundUp(imageHeight, maxTextureSize);
            int tileHeight = ImageFileUtils.divideRoundUp(imageHeight, rows);
            int tileWidth = (int) (tileHeight * (1.0f * viewRect.width() / viewRect.height()));

            columns = imageWidth / tileWidth;
            if (columns <= 0) {
                columns = 1;
            }
            if (ImageFileUtils.divideRoundUp(imageWidth, columns) > maxTextureSize) {
                columns = ImageFileUtils.divideRoundUp(imageWidth, tileWidth);
            }
        }
    }

    private void createTiles() {
        tiles = new Tile[rows][];
        for (int row = 0; row < rows; row++) {
            tiles[row] = new Tile[columns];
            for (int col = 0; col < columns; col++) {
                tiles[row][col] = new Tile(tileRect(row, col), orientation);
            }
        }
    }

    private Rect tileRect(int row, int col) {
        // Ceiling division, e.g. width 5000 over 3 columns gives 1667; the last tile's 5001 edge
        // is clamped to 5000.
        int tileWidth = (imageWidth - 1) / columns + 1;
        int tileHeight = (imageHeight - 1) / rows + 1;
        Rect rect = new Rect(col * tileWidth, row * tileHeight, (col + 1) * tileWidth, (row + 1) * tileHeight);
        if (rect.right > imageWidth) {
            rect.right = imageWidth;
        }
        if (rect.bottom > imageHeight) {
            rect.bottom = imageHeight;
        }
        return rect;
    }

    @Override
    public int getIntrinsicWidth() {
        return imageWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return imageHeight;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The thumbnail is stretched to the full image rectangle, so it shares image coordinates
        // with the tiles; loadCachedThumbnail runs only when no usable thumbnail is held.
        if (thumbnail != null && !thumbnail.isRecycled() || loadCachedThumbnail()) {
            canvas.drawBitmap(
                    thumbnail,
                    new Rect(0, 0, thumbnail.getWidth(), thumbnail.getHeight()),
                    new RectF(0, 0, imageWidth, imageHeight),
                    null
            );
        }
        Matrix matrix = matrixProvider.get();
        // Tiles are drawn only when the thumbnail is missing or too coarse for the current zoom
        if (thumbnail == null || thumbnail.isRecycled()
                || !(ImageFileUtils.getMatrixScaleX(matrix) * imageWidth <= thumbnail.getWidth() * scale + 1.0F)
                && (thumbnail.getWidth() < imageWidth || thumbnail.getHeight() < imageHeight)) {
            int newSampleSize = sampleSizeFor(matrix);

            RectF dstRect = new RectF();
            RectF tileRect = new RectF();

            // Every tile, visible or not, gets update, so decode tasks queued for tiles now off
            // screen or at an old size skip their work.
            for (Tile[] row: tiles) for (Tile tile: row) {
                tileRect.set(tile.region);
                matrix.mapRect(dstRect, tileRect);
                boolean visible = RectF.intersects(viewRect, dstRect);
                tile.update(visible, newSampleSize);
                if (visible) {
                    // The bitmap may come from another sample size; the scale below stretches it
                    // to the tile's decoder-space width.
                    Bitmap bitmap = tile.findBitmap(newSampleSize);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        Rect region = tile.regionRect;
                        // Example: a 1000-pixel-wide region decoded at sample 4 is 250 pixels
                        // wide, so s is 4.
                        float s = 1.0f * region.width() / bitmap.getWidth();
                        Matrix drawMatrix = new Matrix();
                        drawMatrix.postScale(s, s);
                        // Rotates the scaled bitmap by the EXIF angle about a point half the
                        // region's shorter side, then moves it to the tile's displayed top-left.
                        float wh = Math.min(region.width(), region.height()) / 2.0f;
                        drawMatrix.postRotate(orientation, wh, wh);
                        drawMatrix.postTranslate(tile.region.left, tile.region.top );
                        canvas.drawBitmap(bitmap, drawMatrix, null);
                    }
                }
            }
        }
    }

    @Override
    public void setAlpha(int i) {
        /* NO OP */
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        /* NO OP */
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /**
     * Converts a rectangle in displayed coordinates to decoder coordinates. Example at 90 degrees
     * with imageWidth 3000: displayed (0,0,1000,500) becomes (0,2000,500,3000).
     */
    private Rect rotateRect(Rect rect, int orientation) {


        int left, top, right, bottom;

        if (orientation == 270) {
            left = imageHeight - rect.bottom;
            top = rect.left;
            right = imageHeight - rect.top;
            bottom = rect.right;
        } else if (orientation == 90) {
            left = rect.top;
            top = imageWidth - rect.right;
            right = rect.bottom;
            bottom = imageWidth - rect.left;
        } else if (orientation == 180) {
            left = imageWidth - rect.right;
            top = imageHeight - rect.bottom;
            right = imageWidth - rect.left;
            bottom = imageHeight - rect.top;
        } else {
            left = rect.left;
            top = rect.top;
            right = rect.right;
            bottom = rect.bottom;
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Example: scale 2 and a matrix scaleX of 0.3 give 6.67, truncated to 6 and floored to 4. A
     * scaleX of 2 or more gives 1.
     */
    private int sampleSizeFor(Matrix matrix) {
        // mapping relationship: view -> screen, therefore, sample size should be determined by view-screen scale factor
        float factor = ImageFileUtils.getMatrixScaleX(matrix);
        int sampleSize = (int) (scale / factor);
        return sampleSize > 1 ? powerOfTwoFloor(sampleSize) : 1 ;
    }

    private boolean isRotated() {
        return orientation == 90 || orientation == 270;
    }

    /**
     * Fits the displayed image into viewRect, centred and keeping its aspect ratio.
     */
    private Matrix getImageMatrix() {
        RectF src = new RectF(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        RectF dst = new RectF(viewRect);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        return matrix;
    }

    /**
     * Size the image takes when fitted to the view; loadCachedThumbnail uses it to build the same
     * thumbnail key as loadThumbnail.
     */
    private RectF getScaledBounds() {
        RectF rect = new RectF(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        return rect;
    }


    /**
     * region is in displayed coordinates and is used for placement, visibility and cache keys;
     * regionRect is the matching decoder-space rectangle passed to decodeRegion. visible and
     * sampleSize are written by draw and read by decode tasks on executor threads.
     */
    private class Tile {
        private boolean visible = true;
        private int sampleSize = 1;
        private Rect region;
        private Rect regionRect;
        private ConcurrentHashMap<Integer, TileDecodeTask> pendingDecodes;

        public Tile(Rect rect, int orientation) {
            region = rect;
            regionRect = rotateRect(region, orientation);
            pendingDecodes = new ConcurrentHashMap<>();
        }


        /**
         * Search order for a request at 4 with maxSampleSize 16: exact size 4, then finer 2 and 1
         * (first hit wins), then coarser 8 and 16. Any fallback or miss also queues a decode at
         * the requested size.
         */
        @Nullable
        private Bitmap findBitmap(int sampleSize) {

            Bitmap bitmap = BitmapCache.getInstance().get(cacheKey(sampleSize));
            if (bitmap == null || bitmap.isRecycled()) {
                for (int s = sampleSize / 2; s >= 1; s /= 2) {
                    bitmap = BitmapCache.getInstance().get(cacheKey(s));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        scheduleDecode(sampleSize);
                        return bitmap;
                    }
                }
                bitmap = null;
                // The coarser loop keeps overwriting, so the last hit, the coarsest available, is
                // returned.
                for (int s = sampleSize * 2; s <= maxSampleSize; s *= 2) {
                    Bitmap bitmap2 = BitmapCache.getInstance().get(cacheKey(s));
                    if (bitmap2 != null && !bitmap2.isRecycled()) {
                        bitmap = bitmap2;
                    }
                }
                if (bitmap != null) {
                    scheduleDecode(sampleSize);
                    return bitmap;
                }
                // Nothing is cached at any size; the tile draws nothing this frame, and only the
                // thumbnail shows there.
                scheduleDecode(sampleSize);
                return null;
            }
            return bitmap;
        }

        void update(boolean visible, int sampleSize) {
            this.visible = visible;
            this.sampleSize = sampleSize;
        }

        /**
         * Unique per file, tile and sample size, so each resolution of a tile is cached
         * separately.
         */
        private String cacheKey(int sampleSize) {
            return uriString + "@" + region + "@" + sampleSize;
        }

        /**
         * At most one queued task per sample size per tile; the entry is cleared when the task
         * finishes.
         */
        private void scheduleDecode(int sampleSize) {
            if (!pendingDecodes.containsKey(sampleSize)) {
                TileDecodeTask task = new TileDecodeTask(sampleSize);
                pendingDecodes.put(sampleSize, task);
                AppExecutors.getFixedExecutor().execute(task);
            }
        }

        class TileDecodeTask implements Runnable{
            private int sampleSize;
            TileDecodeTask(int size) {
                sampleSize = size;
            }

            @Override
            public void run() {
                // Skips the decode when the tile scrolled away or draw now wants another size
                // since the task was queued.
                if (visible && sampleSize == Tile.this.sampleSize) {
                    BLog.d(TiledBitmapDrawable.getTag(), "Decoding " + regionRect + " with sample " + sampleSize);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    // RGB_565 uses 2 bytes per pixel and has no alpha, which matches getOpacity
                    // reporting OPAQUE.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inTempStorage = BitmapCache.getInstance().obtainBuffer();
                    try {
                        Bitmap bitmap = decoder.decodeRegion(regionRect, options);
                        if (bitmap == null) {
                            throw new IOException("Failed to decode " + regionRect);
                        }
                        BitmapCache.getInstance().put(cacheKey(sampleSize), bitmap);

                        // Redraws only if this size is still the one wanted; invalidateSelf is
                        // posted to the main executor rather than called from the worker.
                        if (visible && sampleSize == Tile.this.sampleSize) {
                            TaskExecutors2.getMainExecutor().execute(TiledBitmapDrawable.this::invalidateSelf);
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        // a failed tile is scheduled again on a later draw
                        BLog.e(TiledBitmapDrawable.getTag(), "Failed to decode " + regionRect + " with sample " + sampleSize, e);
                    } finally {
                        BitmapCache.getInstance().recycleBuffer(options.inTempStorage);
                    }
                }
                // Runs on every path, including the skipped one, so findBitmap can queue this size
                // again.
                pendingDecodes.remove(sampleSize);
            }
        }
    }

    /**
     * Largest power of two not above value, via log base 2: 6 gives 2^2 = 4. For 0 the log is
     * negative infinity, the exponent casts to Integer.MIN_VALUE, and the result is 0.
     */
    private int powerOfTwoFloor(int value) {
        return (int) Math.pow(2D, (int)(Math.log(value) / Math.log(2D)));
    }

    private BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    private String thumbKey(int w, int h) {
        // Keyed by the fitted on-screen size, so a different view size looks for a different
        // thumbnail.
        return uriString + "@" + w + "x" + h + "@" + "thumb";
    }

    private boolean loadCachedThumbnail() {
        boolean result = false;
        RectF scaledBounds = getScaledBounds();
        Bitmap bitmap = BitmapCache.getInstance().get(thumbKey((int) scaledBounds.width(), (int) scaledBounds.height()));
        if (bitmap != null) {
            // Keeps a private copy, so the cached bitmap can be released without affecting
            // drawing.
            thumbnail = bitmap.copy(bitmap.getConfig(), false);
            result = true;
        }
        return result;
    }

    /**
     * Decodes and caches a full-image thumbnail if none is cached under the current fitted size;
     * draw later finds it through loadCachedThumbnail.
     */
    public void loadThumbnail() {
        RectF rectF = new RectF();
        RectF intrinsicSize = new RectF(0, 0, imageWidth, imageHeight);
        Matrix matrix = getImageMatrix();
        matrix.mapRect(rectF, intrinsicSize);

        String key = thumbKey((int)rectF.width(), (int)rectF.height());

        if (BitmapCache.getInstance().get(key) == null) {
            // compute the sample size to decode image
            BitmapFactory.Options options = createDecodeOptions();
            // Example: a 4000-wide image fitted at matrix scale 0.25 gives 2 / 0.25 = 8, so the
            // thumbnail is decoded 500 pixels wide, twice its fitted width.
            options.inSampleSize = (int) (scale / ImageFileUtils.getMatrixScaleX(matrix));
            BLog.d(TAG, "Decoding thumb with sample: " + options.inSampleSize);

            // No thumbnail is built when the sample size would exceed 12 or the file is larger
            // than 20 MiB (20971520 bytes).
            if (options.inSampleSize > 12 || file.length() > 20 * 1024 * 1024) {
                thumbnail = null;
            } else {
                // The full image in decoder coordinates, so the displayed width and height swap
                // back for rotated images.
                Bitmap bitmap = decoder.decodeRegion(
                        // portion to decode
                        new Rect(0, 0, isRotated() ? imageHeight : imageWidth, isRotated() ? imageWidth : imageHeight),
                        // decoding options
                        options);
                if (orientation != 0) {
                    Matrix rotation = new Matrix();
                    rotation.postRotate(orientation);
                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
                    // createBitmap can return its input unchanged, so the source is recycled only
                    // when a new bitmap was made.
                    if (rotated != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = rotated;
                }
                // The drawable keeps its own copy while the decoded bitmap itself goes into the
                // cache.
                thumbnail = bitmap.copy(bitmap.getConfig(), false);
                TaskExecutors2.getMainExecutor().execute(this::invalidateSelf);
                BitmapCache.getInstance().put(key, bitmap);
            }
        }
    }
}
