/*
 * Draws a large image file in image coordinates by combining a whole-image thumbnail with tiles
 * decoded on demand through BitmapRegionDecoder. The constructor reads the EXIF rotation, sizes
 * the image in its displayed orientation and splits it into a grid of tiles. draw paints the
 * thumbnail and, when the zoom reported by the MatrixProvider outruns it, asks each visible tile
 * for a bitmap at a sample size derived from that zoom. Tiles return nearby cached samples and
 * queue background decodes that fill BitmapCache and invalidate on the UI executor.
 */
package com.bilibili.bplus.imageviewer;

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

import app.player.DecodeExecutor;
import app.player.ErrorReporter2;
import app.player.MatrixProvider;
import app.player.TaskExecutors2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.android.log.BLog;

/**
 * 封装 BitmapRegionDecoder 的 Drawable
 */
public class LargeImageDrawable extends Drawable {

    private static final String TAG = LargeImageDrawable.class.getSimpleName();

    /**
     * Every sample size is about twice what the on-screen scale alone asks for, and draw keeps the
     * thumbnail alone until the displayed width passes twice its pixel width.
     */
    private float sampleFactor = 2;
    /**
     * 图片资源的 key, 用 uri
     */
    private String imageUri;
    /**
     * 缩略图
     */
    private Bitmap cachedBitmap;

    private BitmapRegionDecoder regionDecoder;
    private int imageWidth;
    private int imageHeight;

    /**
     * decoding matrix, 相当于一个窗口
     */
    private MatrixProvider<Matrix> matrixSource;
    /**
     * view rect
     */
    private RectF viewRect;
    /**
     * tiles
     */
    private Tile[][] tiles;
    /**
     * 最大 sample size
     */
    private int maxSampleSize;
    private int tileRows;
    private int tileColumns;
    /**
     * 图片原始角度
     */
    private int orientation;

    static String getTag() {
        return TAG;
    }

    public LargeImageDrawable(File sourceFile, Rect drawRect, MatrixProvider<Matrix> matrixSource, @Nullable Bitmap cachedBitmap) throws IOException, IllegalArgumentException {
        this.imageUri = Uri.fromFile(sourceFile).toString();
        if (drawRect.width() <= 0 || drawRect.height() <= 0) {
            throw new IllegalArgumentException("Illegal view draw rect: " + drawRect);
        }
        this.viewRect = new RectF(drawRect);
        this.matrixSource = matrixSource;
        // copy with false gives an immutable bitmap that this drawable holds on its own.
        this.cachedBitmap = cachedBitmap == null ? null : cachedBitmap.copy(cachedBitmap.getConfig(), false);

        this.regionDecoder = BitmapRegionDecoder.newInstance(sourceFile.getAbsolutePath(), true);
        orientation = ImageFileUtils.getExifRotation(sourceFile);
        // imageWidth and imageHeight are in displayed orientation, so a 4000x3000 file at 90 is
        // handled as 3000x4000; the decoder still reads raw coordinates, which Tile.rotatedRect
        // supplies.
        if (orientation == 90 || orientation == 270) {
            imageWidth = regionDecoder.getHeight();
            imageHeight = regionDecoder.getWidth();
        } else {
            imageWidth = regionDecoder.getWidth();
            imageHeight = regionDecoder.getHeight();
        }
        if (imageWidth <= 0 || imageHeight <= 0) {
            throw new IOException("Bad image size: (" + imageWidth + ", " + imageHeight + ")");
        }

        computeSampleSize();
        computeTiling();
        createTiles();
    }

    private void computeSampleSize() {
        // A 4000x3000 image in a 1000x800 view gives max(4, 3.75), truncated to 4, times 2 is 8.
        // An image no larger than the view gives 0, and floorPowerOfTwo(0) returns 0, so
        // Tile.getBitmap then never searches coarser samples.
        int rawSampleSize = (int) Math.max(imageWidth / viewRect.width(), imageHeight / viewRect.height());
        int sampleSize = (int) (rawSampleSize * this.sampleFactor);
        this.maxSampleSize = floorPowerOfTwo(sampleSize);
    }

    private void computeTiling() {
        int maxTextureSize = ImageFileUtils.getMaxTextureSize();
        // The grid follows the view's longer axis: columns come from the width and the texture
        // limit via ceilDiv, tile height follows the view's aspect ratio, and rows are imageHeight
        // / height, at least 1, recomputed from the tile height if rows would exceed the limit.
        // Tiles 1000 wide in a 1000x500 view are 500 high, so a 2200-tall image gets 4 rows. The
        // else branch mirrors this for a portrait or square view.
        if (viewRect.width() > viewRect.height()) {
            this.tileColumns = ImageFileUtils.ceilDiv(imageWidth, maxTextureSize);
            int width = ImageFileUtils.ceilDiv(imageWidth, tileColumns);
            int height = (int) ((viewRect.height() * 1F / viewRect.width()) * width);
            this.tileRows = imageHeight / height;
            if (tileRows <= 0) this.tileRows = 1;
            if (ImageFileUtils.ceilDiv(imageHeight, tileRows) > maxTextureSize) {
                this.tileRows = ImageFileUtils.ceilDiv(imageHeight, height);
            }
        } else {
            this.tileRows = ImageFileUtils.ceilDiv(imageHeight, maxTextureSize);
            int height = ImageFileUtils.ceilDiv(imageHeight, tileRows);
            int width = (int) ((viewRect.width() * 1F / viewRect.height()) * height);
            this.tileColumns = imageWidth / width;
            if (tileColumns <= 0) this.tileColumns = 1;
            if (ImageFileUtils.ceilDiv(imageWidth, tileColumns) > maxTextureSize) {
                this.tileColumns = ImageFileUtils.ceilDiv(imageWidth, width);
            }
        }
    }

    private void createTiles() {
        tiles = new Tile[tileRows][];
        for (int row = 0; row < tileRows; row++) {
            tiles[row] = new Tile[tileColumns];
            for (int col = 0; col < tileColumns; col++) {
                Rect tileRect = getTileRect(row, col);
                tiles[row][col] = new Tile(tileRect, orientation);
            }
        }
    }

    private Rect getTileRect(int row, int col) {
        // (n - 1) / k + 1 is integer ceiling division: 1000 px in 3 columns gives 334, so the
        // columns span 0-334, 334-668 and 668-1002, the last clipped to 1000.
        int tileWidth = (imageWidth - 1) / tileColumns + 1;
        int tileHeight = (imageHeight - 1) / tileRows + 1;
        Rect rect = new Rect(
                col * tileWidth,
                row * tileHeight,
                (col + 1) * tileWidth,
                (row + 1) * tileHeight);
        if (rect.right > imageWidth) rect.right = imageWidth;
        if (rect.bottom > imageHeight) rect.bottom = imageHeight;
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
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    /**
     * 不透明
     */
    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // && binds tighter than ||, so the memory cache is consulted only when no usable thumbnail
        // is held; a hit stores a copy in cachedBitmap. The thumbnail is stretched over the full
        // image bounds whatever its own size.
        if (cachedBitmap != null && !cachedBitmap.isRecycled() || loadThumbFromCache()) {
            canvas.drawBitmap(cachedBitmap,
                    new Rect(0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight()),
                    new RectF(0, 0, imageWidth, imageHeight),
                    null);
        }
        Matrix transform = matrixSource.create();
        // Tiles are drawn when there is no thumbnail, or when the displayed width exceeds twice
        // the thumbnail width plus 1 while the thumbnail is below full size. A 500-wide thumbnail
        // of a 4000-wide image at scaleX 0.25 shows 1000 px and is enough; at 0.3 it shows 1200 px
        // and tiles are added.
        if (cachedBitmap == null || cachedBitmap.isRecycled()
                || !(ImageFileUtils.getMatrixScaleX(transform) * imageWidth <= cachedBitmap.getWidth() * sampleFactor + 1) //界面上显示的尺寸超出缓存图
                && (cachedBitmap.getWidth() < this.imageWidth || cachedBitmap.getHeight() < imageHeight)) { //缓存图的高或宽比图片原始尺寸还小

            int sampleSize = sampleSizeFor(transform);
            RectF tileRect = new RectF();
            RectF rotatedRect = new RectF();
            for (Tile[] tileRows : tiles) {
                for (Tile tile : tileRows) {
                    /**
                     * 1. 如果 tile矩形与 imageView的 view rect 相交,在这个 tile 中启动decode过程
                     * 2. 绘制一个缓存的 bitmap 到 canvas上去
                     */
                    tileRect.set(tile.tileRect);
                    // Maps the tile from image coordinates into the space of viewRect for the
                    // visibility test.
                    transform.mapRect(rotatedRect, tileRect);
                    boolean visible = RectF.intersects(viewRect, rotatedRect);

                    // Runs for every tile, visible or not, so a queued DecodeTask can tell whether
                    // its tile is still wanted at that sample size.
                    tile.update(visible, sampleSize);
                    if (visible) {
                        Bitmap bitmap = tile.getBitmap(sampleSize);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Rect rectByOrientation = tile.rotatedRect;

                            // The bitmap may be a finer or coarser cached sample, so the scale
                            // comes from its actual width: a 1000 px wide source rect decoded at
                            // sample 4 is 250 px, giving scale 4. It is then rotated by the EXIF
                            // angle about the center of the raw-sized rect and moved so that
                            // center lands on the center of tileRect.
                            float scale = rectByOrientation.width() * 1F / bitmap.getWidth();
                            Matrix mx = new Matrix();
                            mx.postScale(scale, scale);
                            float pivotX = rectByOrientation.width() / 2f, pivotY = rectByOrientation.height() / 2f;
                            mx.postRotate(orientation, pivotX, pivotY);
                            mx.postTranslate(tile.tileRect.left + tile.tileRect.width() / 2f - pivotX, tile.tileRect.top + tile.tileRect.height() / 2f - pivotY);
                            try {
                                canvas.drawBitmap(bitmap, mx, null);
                            } catch (Exception e) {
                                ErrorReporter2.report(e);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Converts a tile rect from displayed orientation to raw file coordinates for the decoder. At
     * orientation 90 on a displayed 3000x4000 image, (0, 0, 1000, 500) becomes (0, 2000, 500,
     * 3000).
     */
    private Rect rotateRect(Rect tileRect, int orientation) {
        int left, top, right, bottom;
        if (orientation == 270) {
            left = imageHeight - tileRect.bottom;
            top = tileRect.left;
            right = imageHeight - tileRect.top;
            bottom = tileRect.right;
        } else if (orientation == 90) {
            left = tileRect.top;
            top = imageWidth - tileRect.right;
            right = tileRect.bottom;
            bottom = imageWidth - tileRect.left;
        } else if (orientation == 180) {
            left = imageWidth - tileRect.right;
            top = imageHeight - tileRect.bottom;
            right = imageWidth - tileRect.left;
            bottom = imageHeight - tileRect.top;
        } else {
            left = tileRect.left;
            top = tileRect.top;
            right = tileRect.right;
            bottom = tileRect.bottom;
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * 在这里决定 sample size
     */
    private int sampleSizeFor(Matrix transformMatrix) {
        // scaleX 0.3 gives 2 / 0.3 = 6.67, truncated to 6 and floored to sample 4; exactly 1 gives
        // 2, and any scaleX above 1 gives 1.
        int scale = (int) (sampleFactor / ImageFileUtils.getMatrixScaleX(transformMatrix));
        return scale > 1 ? floorPowerOfTwo(scale) : 1;
    }

    private boolean isRotated90() {
        return this.orientation == 90 || orientation == 270;
    }

    private Matrix getImageToViewMatrix() {
        RectF src = new RectF(0, 0, this.getIntrinsicWidth(), this.getIntrinsicHeight());
        Matrix imageToViewMatrix = new Matrix();
        // Fits the whole image centered inside viewRect with its aspect ratio kept; the fitted
        // size keys the thumbnail cache.
        imageToViewMatrix.setRectToRect(src, new RectF(viewRect), Matrix.ScaleToFit.CENTER);
        return imageToViewMatrix;
    }

    private RectF getMappedBounds() {
        RectF mappedViewRect = new RectF(0, 0, this.getIntrinsicWidth(), this.getIntrinsicHeight());
        Matrix imageToViewMatrix = getImageToViewMatrix();
        imageToViewMatrix.mapRect(mappedViewRect);
        return mappedViewRect;
    }

    private BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    private String thumbKey(int w, int h) {
        // The fitted size is part of the key, so the same file in a view of another size gets its
        // own thumbnail entry.
        return imageUri + "@" + w + "x" + h + "@thumb";
    }

    private int floorPowerOfTwo(int sampleSize) {
        // Rounds down to a power of two with logarithms: 12 gives 3.58, truncated to 3, so 8.
        double d = Math.log(sampleSize) / Math.log(2);
        return (int) Math.pow(2, (int) d);
    }

    private boolean loadThumbFromCache() {
        RectF mappedViewRect = getMappedBounds();
        String cacheKey = thumbKey((int) mappedViewRect.width(), (int) mappedViewRect.height());
        // Same fitted-size key as loadThumbnail, so a thumbnail decoded for the same file and view
        // size is reused.
        Bitmap cached = BitmapCache.getInstance().get(cacheKey);
        if (cached != null) {
            this.cachedBitmap = cached.copy(cached.getConfig(), false);
            return true;
        }
        return false;
    }

    public void loadThumbnail() {
        RectF mapRect = new RectF();
        RectF imageBounds = new RectF(0, 0, this.imageWidth, this.imageHeight);
        Matrix matrix = getImageToViewMatrix();
        matrix.mapRect(mapRect, imageBounds);

        String cacheKey = thumbKey((int) mapRect.width(), (int) mapRect.height());
        Bitmap bitmap = BitmapCache.getInstance().get(cacheKey);
        if (bitmap == null) {
            BitmapFactory.Options options1 = createDecodeOptions();
            // This sample is not floored to a power of two; a fit scale of 0.25 gives 8. The
            // region covers the whole file in raw orientation, so width and height swap back for
            // 90 and 270.
            int scale = (int) (sampleFactor / ImageFileUtils.getMatrixScaleX(matrix));
            options1.inSampleSize = scale;
            BLog.d(TAG, "Decoding thumb with sample: " + scale);
            bitmap = regionDecoder.decodeRegion(new Rect(0, 0,
                            isRotated90() ? imageHeight : imageWidth,
                            isRotated90() ? imageWidth : imageHeight),
                    options1);
        }
        this.cachedBitmap = bitmap.copy(bitmap.getConfig(), false);
        // Invalidation is posted to the UI executor, so this can run off the main thread; the
        // cache keeps the original while this drawable keeps its copy.
        TaskExecutors2.uiExecutor().execute(this::invalidateSelf);
        BitmapCache.getInstance().put(cacheKey, bitmap);
    }

    /**
     * 如果 tile与 viewRect 相交， 中计算并缓存 bitmap, 以 getBitmap 方法返回
     */
    private class Tile {
        /**
         * visible and sampleSize hold the latest draw request, which DecodeTask reads to skip work
         * no longer wanted.
         */
        private boolean visible = true;
        private int sampleSize = 1;
        private Rect tileRect;
        private Rect rotatedRect;
        /**
         * One pending task per sample size; tasks remove themselves from executor threads, so the
         * map is concurrent.
         */
        private ConcurrentHashMap<Integer, DecodeTask> decodeTasks;

        public Tile(Rect tileRect, int orientation) {
            this.tileRect = tileRect;
            this.rotatedRect = rotateRect(this.tileRect, orientation);
            this.decodeTasks = new ConcurrentHashMap<>();
        }

        @Nullable
        private Bitmap getBitmap(int requestSample) {
            // An exact hit schedules nothing. Otherwise finer samples are tried from requestSample
            // / 2 down to 1, then coarser ones up to maxSampleSize keeping the coarsest found, and
            // a decode at requestSample is queued either way. For request 4 and maxSampleSize 16
            // the order is 2, 1, 8, 16.
            Bitmap bitmap = BitmapCache.getInstance().get(keyFor(requestSample));

            if (bitmap == null || bitmap.isRecycled()) {
                // try previous(smaller size)
                int smaller = requestSample / 2;
                while (smaller >= 1) {
                    bitmap = BitmapCache.getInstance().get(keyFor(smaller));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        break;
                    }
                    smaller /= 2;
                }
                // smaller reaches 0 only when no finer bitmap was usable, and the last lookup may
                // have left a recycled one here.
                if (smaller < 1) {
                    bitmap = null;
                }

                if (bitmap != null) {
                    scheduleDecode(requestSample);
                    return bitmap;
                } else {
                    // try pre(bigger size)
                    int bigger = requestSample * 2;
                    while (bigger <= maxSampleSize) {
                        Bitmap cachedBitmap = BitmapCache.getInstance().get(keyFor(bigger));
                        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                            bitmap = cachedBitmap;
                        }
                        bigger *= 2;
                    }
                    if (bitmap != null) {
                        scheduleDecode(requestSample);
                        return bitmap;
                    } else {
                        scheduleDecode(requestSample);
                        return null;
                    }
                }
            } else {
                return bitmap;
            }

        }

        void update(boolean visible, int sampleSize) {
            this.visible = visible;
            this.sampleSize = sampleSize;
        }

        private String keyFor(int sample) {
            // The displayed tile rect plus the sample size give each tile and zoom level its own
            // cache entry.
            return imageUri + "@" + tileRect + "@" + sample;
        }

        private void scheduleDecode(int requestSampleSize) {
            // A decode already queued or running for this sample is not queued again.
            if (decodeTasks.containsKey(requestSampleSize)) {
                return;
            }
            DecodeTask decodeTask = new DecodeTask(requestSampleSize);
            decodeTasks.put(requestSampleSize, decodeTask);
            DecodeExecutor.cachedExecutor().execute(decodeTask);
        }

        class DecodeTask implements Runnable {
            private int sampleSize;

            DecodeTask(int requestSample) {
                this.sampleSize = requestSample;
            }

            @Override
            public void run() {
                // Checks the tile's latest request first, so a task for a tile scrolled away or a
                // superseded zoom level does no work.
                if (visible && sampleSize == Tile.this.sampleSize) {
                    BLog.d(getTag(), "Decoding " + rotatedRect + " with sample " + sampleSize);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // The temporary buffer is borrowed from BitmapCache and handed back in
                    // finally, even when decoding throws.
                    options.inTempStorage = BitmapCache.getInstance().obtainBuffer();
                    try {
                        Bitmap bitmap = regionDecoder.decodeRegion(rotatedRect, options);
                        BitmapCache.getInstance().put(keyFor(this.sampleSize), bitmap);
                        // Rechecked after decoding, so only a result still wanted triggers a
                        // redraw; the bitmap is cached either way.
                        if (visible && sampleSize == Tile.this.sampleSize) {
                            TaskExecutors2.uiExecutor().execute(LargeImageDrawable.this::invalidateSelf);
                        }
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    } finally {
                        BitmapCache.getInstance().recycleBuffer(options.inTempStorage);
                    }
                }
                // Runs whether the task decoded, skipped or failed, so a later draw can queue this
                // sample again.
                Tile.this.decodeTasks.remove(sampleSize);
            }
        }

    }
}
