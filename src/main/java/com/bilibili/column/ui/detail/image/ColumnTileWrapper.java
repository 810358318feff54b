/*
 * Splits a large image into a grid of rectangular regions that are decoded on demand and drawn
 * through a Drawable that follows a matrix. createDrawable picks a tile size from the GL texture
 * limit, and buildTiles measures the image and creates region tiles that share one region decoder,
 * one options object and one bitmap cache. On each draw, TileDrawable maps every tile rectangle
 * through the provider's matrix, finds the visible rows and columns, and asks those tiles to load.
 * Loads run on one static single-thread executor shared by all tiles. Decoded bitmaps live in the
 * cache under a key built from path, rectangle and sample size, with a soft reference as fallback.
 */
package com.bilibili.column.ui.detail.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.opengl.GLES10;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import app.player.ErrorReporter2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ColumnTileWrapper {
    /**
     * Cached result of the GL query, where 0 means it has not been read yet; a query that yields 0
     * is repeated on the next call.
     */
    private static int maxTextureSize = 0;

    /**
     * Called on the executor thread when a background load succeeds, or on the caller's thread
     * when load() finds the tile already loaded.
     */
    public interface TileListener {
        public void onTileLoaded(Tile tile);
    }

    /**
     * The array starts at 2048, so that value is cached if the query leaves the array unchanged.
     */
    public static int getMaxTextureSize(){
        if (maxTextureSize == 0){
            int[] maxSize = new int[]{2048};
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE,maxSize,0);
            maxTextureSize = maxSize[0] ;
        }

        return maxTextureSize;
    }

    public interface Tile {
        int getTileWidth2();

        int getTileHeight2();

        Bitmap getBitmap();

        void recycle2();

        boolean isLoaded();

        void load();

        void setListener(TileListener listener);

        int getByteCount2();

        boolean isCached();

        Bitmap getCachedBitmap();
    }

    /**
     * RegionTile borrows temp storage for each decode and returns it in a finally block, and calls
     * clear() after any decode failure.
     */
    public interface BitmapCache {
        boolean put(String key, Bitmap bmp);

        Bitmap get2(String key);

        boolean contains(String key);

        byte[] getTempStorage();

        void releaseTempStorage(byte[] data);

        void clear();
    }


    /**
     * Bitmaps are looked up in the cache first and in the soft reference second, so a tile counts
     * as loaded while either one holds a usable bitmap.
     */
    public static abstract class AbstractTile implements Tile {
        protected TileListener listener = null;
        protected int tileWidth = 0;
        protected int tileHeight = 0;
        protected int tileIndex = 0;
        protected SoftReference<Bitmap> softBitmap = null;
        /**
         * Volatile because the worker thread sets it to null after a failed load, and the next
         * load() on another thread must see that in order to create a fresh task.
         */
        protected volatile LoadTask loadTask = null;

        public AbstractTile(int tileWidth, int tileHeight, int tileIndex) {
            super();
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
            this.tileIndex = tileIndex;
        }

        @Override
        public int getTileWidth2() {
            return tileWidth;
        }

        @Override
        public int getTileHeight2() {
            return tileHeight;
        }

        @Override
        public Bitmap getBitmap() {
            if (isCached()) {
                return getCachedBitmap();
            }

            if (softBitmap != null && softBitmap.get() != null) {
                return softBitmap.get();
            }

            return null;
        }

        /**
         * Only drops the soft reference; the bitmap is not recycled, and any copy held in the
         * BitmapCache stays there.
         */
        @Override
        public void recycle2() {
            if (softBitmap != null) {
                softBitmap.clear();
            }
            softBitmap = null;
        }

        @Override
        protected void finalize() throws Throwable {
            recycle2();
            super.finalize();
        }

        @Override
        public boolean isLoaded() {
            if (isCached())
                return true;

            // A soft-referenced bitmap that was recycled elsewhere does not count as loaded.
            if (softBitmap != null && softBitmap.get() != null && !softBitmap.get().isRecycled()) {
                return true;
            }
            return false;
        }

        /**
         * Static, so every tile of every drawable queues on the same single thread and decodes run
         * one at a time in submission order.
         */
        public static ExecutorService executor = null;

        public String getKey() {
            return "BaseTile";
        }

        @Override
        public void setListener(TileListener listener) {
            this.listener = listener;
        }

        /**
         * Repeated calls during drawing do not queue duplicate decodes, because a task that is
         * still marked loading is reused and not resubmitted.
         */
        @Override
        public void load() {
            if (isLoaded()) {
                if (listener != null)
                    listener.onTileLoaded(this);
                return;
            }

            // After a successful load the old task stays with loading false, so if its bitmap is
            // later evicted this creates a new task.
            if (loadTask == null || !loadTask.isLoading()) {
                loadTask = new LoadTask();
            }

            if (loadTask != null && !loadTask.isLoading()) {
                // The flag is set before submitting, so a load() that arrives before the task
                // starts running sees it as busy.
                loadTask.setLoading(true);
                // Uses the same class lock as the static synchronized shutdownExecutor, so lazy
                // creation and shutdown cannot interleave.
                synchronized (AbstractTile.class) {
                    if (executor == null) {
                        executor = Executors.newSingleThreadExecutor();
                    }
                    executor.execute(loadTask);
                }
            }
        }

        public class LoadTask implements Runnable {
            private volatile boolean loading = false;

            /**
             * Makes two decodeBitmap attempts; RegionTile's decodeBitmap itself tries three times,
             * so a region tile can be decoded up to six times before it gives up.
             */
            @Override
            public void run() {

                boolean mBmpLoaded = false;
                int times = 0;
                do {
                    Bitmap mBmp = decodeBitmap();
                    mBmpLoaded = mBmp != null;
                    if (mBmpLoaded) {
                        softBitmap = new SoftReference<Bitmap>(mBmp);
                        break;
                    }
                    Log.e("mBmp", "mBmp fill failed");
                    times++;

                } while (times < 2);

                if (mBmpLoaded && listener != null) {
                    listener.onTileLoaded(AbstractTile.this);
                }

                // Dropping the failed task lets a later load() start over and not wait on a task
                // that will never finish.
                if (!mBmpLoaded) {
                    loadTask = null;
                }

                // The flag is cleared last, after the listener has run, so load() cannot resubmit
                // while this run is still notifying.
                loading = false;
            }

            public void setLoading(boolean loading) {
                this.loading = loading;
            }

            public boolean isLoading() {
                return loading;
            }
        }

        protected abstract Bitmap decodeBitmap();

        /**
         * Queued tasks still finish after shutdown(); the next load() creates a new executor
         * because the field is reset to null.
         */
        public static synchronized void shutdownExecutor() {
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
    }

    /**
     * Decodes its tileRect through a shared region decoder when one is set, and otherwise opens a
     * decoder on filePath for that single call.
     */
    public static class RegionTile extends AbstractTile {
        BitmapFactory.Options decodeOptions = null;
        String filePath;
        Rect tileRect;
        final BitmapCache cache;
        BitmapRegionDecoder regionDecoder;

        private int scaleRatio = 1;

        public RegionTile(int tileWidth, int tileHeight, int tileIndex,
                          String path, Rect tileRect,
                          @Nullable BitmapFactory.Options options, @NonNull BitmapCache cache) {
            super(tileWidth, tileHeight, tileIndex);
            this.filePath = path;
            this.tileRect = tileRect;
            this.cache = cache;
            this.decodeOptions = options;
        }

        public Rect getTileRect() {
            return tileRect;
        }

        public int getSampleSize() {
            if (decodeOptions != null)
                return decodeOptions.inSampleSize;
            return 1;
        }

        /**
         * The options object is shared by every tile built by buildTiles, so this changes the
         * sample size, and with it the cache key, of all tiles of the image at once.
         */
        public void setSampleSize(int size) {
            if (decodeOptions != null)
                decodeOptions.inSampleSize = size;
        }


        public void setRegionDecoder(BitmapRegionDecoder regionDecoder) {
            this.regionDecoder = regionDecoder;
        }

        /**
         * Three attempts, as index takes the values 0, 1 and 2 before the test fails; each attempt
         * first checks the cache under the current key.
         */
        @Override
        protected Bitmap decodeBitmap() {
            int samleSize = getSampleSize();

            int index = 0;
            while (index++ <= 2) {
                Bitmap b = null;
                BitmapRegionDecoder decoder = null;
                try {
                    b = cache.get2(getKey());
                    if (!(b != null && !b.isRecycled())) {
                        try {
                            if (decodeOptions != null)
                                decodeOptions.inTempStorage = cache.getTempStorage();

                            if (regionDecoder != null) {
                                b = regionDecoder.decodeRegion(getTileRect(), decodeOptions);
                            } else if (!TextUtils.isEmpty(filePath)) {
                                decoder = BitmapRegionDecoder.newInstance(filePath, false);
                                b = decoder.decodeRegion(getTileRect(), decodeOptions);
                            }

                            if (b != null) {
                                // Integer ratio of region width to bitmap width; for example, a
                                // 2048-wide rectangle decoded with inSampleSize 2 gives a
                                // 1024-wide bitmap and a ratio of 2, so the key matches getKey()
                                // at sample size 2.
                                scaleRatio = this.getTileRect().width() / b.getWidth();

                                cache.put(buildCacheKey(scaleRatio), b);
                            }
                        } finally {
                            if (decodeOptions != null)
                                cache.releaseTempStorage(decodeOptions.inTempStorage);
                        }
                    }


                    if (b != null && !b.isRecycled()) {
                        // The sample size read at entry is kept even if another thread changed the
                        // shared options during the decode.
                        scaleRatio = samleSize;
                        return b;
                    }
                } catch (Throwable e) {
                    // any decode failure clears the cache before the next attempt
                    ErrorReporter2.report(e);
                    // The log message names the failing region in short rectangle form.
                    Log.e("OOM", "decode OOM>>>>>>>>>" + getTileRect().toShortString());
                    cache.clear();
                } finally {
                    // Only a decoder opened in this attempt is recycled; the shared regionDecoder
                    // is left open for the other tiles.
                    if (decoder != null)
                        decoder.recycle();
                }
            }

            return null;
        }

        /**
         * For example, path /a.jpg, rectangle (0,0,2048,1024) and ratio 2 give
         * "/a.jpg?r=0,0,2048,1024&ss=2", so each resolution of a region has its own cache entry.
         */
        private String buildCacheKey(int scaleRatio) {
            return filePath + "?r=" + tileRect.left + "," + tileRect.top + "," + tileRect.right + "," + tileRect.bottom + "&ss=" + scaleRatio;
        }

        @Override
        public String getKey() {
            return buildCacheKey(getSampleSize());
        }

        @Override
        public int getByteCount2() {
            int byteCount = 0;

            Bitmap bmp = getBitmap();
            if (isLoaded() && bmp != null) {
                // Row bytes times height; a 1024 by 512 RGB_565 bitmap with 2048 row bytes counts
                // as 1,048,576. Returns 0 when the tile is not loaded.
                byteCount = bmp.getRowBytes();
                byteCount *= bmp.getHeight();
            }

            return byteCount;
        }

        @Override
        public boolean isCached() {
            // True only with a cache that holds the key for the current sample size, so changing
            // the sample size makes tiles report not cached.
            return !(cache == null || !cache.contains(getKey()));
        }

        @Override
        public Bitmap getCachedBitmap() {
            return cache != null ? cache.get2(getKey()) : null;
        }
    }


    /**
     * Tiles are held in row-major order, so the tile at row r and column c sits at r times
     * getSplitCountX() plus c; width and height are those of the whole image.
     */
    public static class TileImage extends ArrayList<Tile> {
        private int mWidth;

        private int mHeight;

        private String mFileName;

        private BitmapFactory.Options mOpts;

        public int getWidth() {
            return mWidth;
        }

        public void setWidth(int width) {
            this.mWidth = width;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setHeight(int height) {
            this.mHeight = height;
        }

        /**
         * The first tile's size stands for all tiles, which holds for lists built by buildTiles,
         * where every tile has the same size.
         */
        public int getTileWidth() {
            if (size() > 0)
                return get(0).getTileWidth2();

            return 0;
        }

        public int getTileHeight() {
            if (size() > 0)
                return get(0).getTileHeight2();
            return 0;
        }

        public String getFileName() {
            return mFileName;
        }

        public void setFileName(String fileName) {
            this.mFileName = fileName;
        }

        public BitmapFactory.Options getDecodeOptions() {
            return mOpts;
        }

        public void setDecodeOptions(BitmapFactory.Options opts) {
            this.mOpts = opts;
        }

        private static final long serialVersionUID = 8024266721371566039L;

        /**
         * Only drops soft references; cached bitmaps stay in the BitmapCache.
         */
        public void recycle() {
            if (size() > 0) {
                int i = 0;
                while (i < size()) {
                    get(i).recycle2();
                    i++;
                }
            }
        }

        public int getSplitCountX() {
            // This is integer division rounded up, using the first tile's width.
            int tileWidth = getTileWidth();
            // For example, width 5000 with 1667-wide tiles gives (5000 + 1666) / 1667 = 3 columns;
            // an empty list gives 0.
            return tileWidth > 0 ? (getWidth() + tileWidth - 1) / tileWidth : 0;
        }

        public int getSplitCountY() {
            int tileHeight = getTileHeight();
            return tileHeight > 0 ? (getHeight() + tileHeight - 1) / tileHeight : 0;
        }

        /**
         * Summed as a long, so the totals of many tiles do not wrap an int.
         */
        public long getByteCount() {
            long size = 0;
            for (Tile tile : this) {
                size += tile.getByteCount2();
            }

            return size;
        }

    }

    /**
     * Compares the image rectangle on screen with its value at the previous draw to tell the
     * scroll direction, and lets loaded tiles request a redraw through a handler.
     */
    public static class TileDrawable extends Drawable implements Handler.Callback {

        private MatrixProvider matrixProvider;
        /**
         * The handler is bound to the Looper of the thread that builds the drawable, so
         * tile-loaded messages posted from the executor thread run there.
         */
        private Handler handler = new Handler(this);
        private TileImage tileImage = null;

        private RectF displayRect = new RectF();

        private RectF visibleRect = new RectF();

        private int visibleTileCount = 0;
        private int firstVisibleRow = 0;

        private RectF lastDrawRect = null;

        private RectF tileBounds = new RectF();

        private static Paint tilePaint = null;

        public TileDrawable(TileImage tileImage) {
            super();

            setTileImage(tileImage);

        }

        /**
         * Returns 1 when the top edge moved down since the last draw, 2 when it moved up, and 0
         * otherwise; truncation to int means a move of less than one pixel counts as no move.
         */
        private int getVerticalDirection() {
            if (lastDrawRect != null && displayRect != null) {
                int offset = (int) (displayRect.top - lastDrawRect.top);
                if (offset > 0)
                    return 1;
                else if (offset < 0)
                    return 2;
            }
            return 0;
        }

        /**
         * Returns 4 when the left edge moved right, 3 when it moved left, and 0 otherwise.
         */
        private int getHorizontalDirection() {
            if (lastDrawRect != null && displayRect != null) {
                int offset = (int) (displayRect.left - lastDrawRect.left);
                if (offset != 0) {
                    return offset > 0 ? 4 : 3;
                }
            }
            return 0;
        }

        /**
         * The rectangle is the visible area in screen space; tileBounds covers the whole image,
         * and copying the mapped result seeds lastDrawRect so the first draw sees no movement.
         */
        public void bind(MatrixProvider mProvider, Rect rect) {
            visibleRect.set(rect);
            tileBounds = new RectF(0, 0, this.getIntrinsicWidth(), this.getIntrinsicHeight());
            this.matrixProvider = mProvider;
            matrixProvider.getMatrix().mapRect(displayRect, tileBounds);

            if (displayRect != null)
                lastDrawRect = new RectF(displayRect);
        }

        @Override
        public void draw(Canvas canvas) {
            if (matrixProvider == null)
                return;

            Matrix mMatrix = matrixProvider.getMatrix();
            mMatrix.mapRect(displayRect, tileBounds);

            float[] values = new float[9];
            mMatrix.getValues(values);

            // Sample size from the inverse x scale: a scale of 0.3 gives 3, while any scale of 1
            // or more, or a negative scale, gives 0 or less, which is clamped to 1.
            int scale = (int) (1 / values[Matrix.MSCALE_X]);
            scale = scale <= 0 ? 1 : scale;

            if (tileImage != null && tileImage.size() > 0) {
                int r = 0;
                int c = 0;

                int startRowIndex = -1;
                int startColIndex = -1;

                int visibleColCount = 0;
                int visibleRowCount = 0;

                int size = tileImage.size();
                // w holds the number of rows and h the number of columns.
                int w = tileImage.getSplitCountY();
                int h = tileImage.getSplitCountX();

                RectF sc = this.visibleRect;
                RectF dst = new RectF();

                while (r < w) {
                    c = 0;
                    while (c < h) {
                        // Row-major index, matching the order in which buildTiles adds tiles.
                        int i = r * h + c;
                        Tile tile = tileImage.get(i);

                        if (tile instanceof RegionTile) {
                            ((RegionTile) tile).setSampleSize(scale);
                            Rect origin = ((RegionTile) tile).getTileRect();
                            dst.set(origin);
                            mMatrix.mapRect(dst);

                            if (RectF.intersects(sc, dst)) {
                                if (startColIndex == -1)
                                    startColIndex = c;
                                // The counters hold the number of visible columns and rows, counted
                                // from the first visible tile. They are also clamped to h and w
                                // below.
                                startRowIndex = startRowIndex == -1 ? r : startRowIndex;
                                // Taken as a maximum because each row's visible columns are
                                // counted from the first visible column found in any row.
                                visibleColCount = Math.max(visibleColCount, c - startColIndex + 1);
                                visibleRowCount = r - startRowIndex + 1;
                            }
                        }
                        c++;
                    }
                    r++;
                }

                if (startColIndex > -1 && startRowIndex > -1) {
                    if (visibleColCount > 0 && visibleRowCount > 0) {

                        int direction = getVerticalDirection();

                        boolean isDirectionDown = direction == 1;

                        // One extra row is added: above the visible rows when moving down, below
                        // them otherwise. For example, visible rows 2 to 4 become rows 1 to 4 when
                        // moving down and rows 2 to 5 otherwise.
                        if (isDirectionDown) {
                            startRowIndex -= 1;
                            visibleRowCount += 1;
                        } else {
                            visibleRowCount += 1;
                        }

                        startRowIndex = startRowIndex < 0 ? 0 : startRowIndex;

                        // The counts are clamped to the grid size, but start plus count can still
                        // pass the grid edge, which the index checks in the loops below handle.
                        visibleColCount = visibleColCount > h ? h : visibleColCount;
                        visibleRowCount = visibleRowCount > w ? w : visibleRowCount;

                        this.firstVisibleRow = startRowIndex;
                        this.visibleTileCount = visibleColCount * visibleRowCount;

                        // Moving up draws from the top left, and every other case draws from the
                        // bottom right; since drawTile calls load() and the executor runs tasks in
                        // order, this order decides which tiles are decoded first.
                        if (direction == 2) {
                            for (r = startRowIndex; r < startRowIndex + visibleRowCount; r++) {
                                for (c = startColIndex; c < startColIndex + visibleColCount; c++) {
                                    int tileIndex = r * h + c;

                                    // Leaves only the column loop for this row once the index
                                    // passes the last tile.
                                    if (tileIndex > (size - 1))
                                        break;

                                    drawTile(tileIndex, canvas);
                                }
                            }
                        } else {
                            for (r = startRowIndex + visibleRowCount - 1; r >= startRowIndex && r >= 0; r--) {
                                for (c = startColIndex + visibleColCount - 1; c >= startColIndex && c >= 0; c--) {
                                    int tileIndex = r * h + c;
                                    if (tileIndex < 0) break;
                                    if (tileIndex > (size - 1)) continue;
                                    drawTile(tileIndex, canvas);
                                }
                            }

                        }

                    }
                }

                // The current position becomes the reference point for the next draw's direction
                // checks and for handleMessage.
                if (lastDrawRect != null && displayRect != null) {
                    lastDrawRect.set(displayRect);
                }
            }

        }

        /**
         * Tiles built by buildTiles are always RegionTiles. The second isLoaded() check catches
         * tiles that load() found in the cache, whose listener has already run on this thread.
         */
        private void drawTile(int tileIndex, Canvas canvas) {
            Tile tile = tileImage.get(tileIndex);
            RegionTile region = ((RegionTile) tile);
            if (!tile.isLoaded()) {
                tile.load();
            }

            if (tile.isLoaded()) {
                Rect top = region.getTileRect();
                Bitmap bitmap = tile.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    // An integer ratio of 1 or less means the bitmap is at full size for its
                    // rectangle, so it is drawn unscaled at the rectangle's image coordinates.
                    if (top.width() / bitmap.getWidth() <= 1) {
                        canvas.drawBitmap(bitmap, top.left, top.top, null);
                    } else {
                        // A downsampled bitmap is stretched back to tile size; for example, a
                        // 1024-wide bitmap for a 2048-wide tile is scaled by 2 and then moved to
                        // the tile origin.
                        Matrix mt = new Matrix();
                        mt.postScale(1f * tileImage.getTileWidth() / bitmap.getWidth(), 1f * tileImage.getTileHeight() / bitmap.getHeight());
                        mt.postTranslate(top.left, top.top);
                        canvas.drawBitmap(bitmap, mt, null);
                    }
                }
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }


        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        /**
         * Shutting down the static executor affects the tiles of every drawable, and a later
         * load() creates a new executor.
         */
        @Override
        protected void finalize() throws Throwable {
            if (tileImage != null) {
                tileImage.recycle();
            }

            AbstractTile.shutdownExecutor();
            super.finalize();
        }


        @Override
        public int getIntrinsicHeight() {
            return tileImage != null ? tileImage.getHeight() : 0;
        }

        @Override
        public int getIntrinsicWidth() {
            return tileImage != null ? tileImage.getWidth() : 0;
        }

        /**
         * Returns false before bind(), when there is no matrix provider yet.
         */
        private boolean isTileVisible(RegionTile tile) {
            Rect rect = tile.getTileRect();
            Matrix matrix = matrixProvider == null ? null : matrixProvider.getMatrix();

            if (rect != null && matrix != null) {
                RectF dst = new RectF(rect);

                matrix.mapRect(dst);
                return RectF.intersects(dst, visibleRect);
            }

            return false;
        }

        /**
         * Every tile gets a listener, and only the tile at index 0 is loaded eagerly; the rest
         * load when draw() reaches them.
         */
        public void setTileImage(final TileImage tileImage) {
            this.tileImage = tileImage;
            int i = tileImage.size() - 1;
            while (i >= 0) {
                Tile tile = tileImage.get(i);
                tile.setListener(new TileListener() {
                    @Override
                    public void onTileLoaded(Tile tile) {
                        if (tile instanceof RegionTile
                                && isTileVisible((RegionTile) tile)) {

                            // Removing pending messages before posting with a 50 ms delay merges a
                            // burst of finished loads into one redraw request.
                            handler.removeMessages(0);
                            Message m = handler.obtainMessage(0, tile);
                            if (m != null)
                                handler.sendMessageDelayed(m, 50);
                        }
                    }
                });

                if (i < 1 && !tile.isLoaded()) {
                    tile.load();
                }

                i--;
            }

        }

        /**
         * Visibility is checked again when the message is delivered, since the matrix may have
         * changed during the 50 ms delay; the direction checks compare displayRect with
         * lastDrawRect as bind() and draw() last left them.
         */
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // 如果正在滚动，则不会刷新
                if (isTileVisible((RegionTile) msg.obj) && getHorizontalDirection() == 0 && getVerticalDirection() == 0) {
                    invalidateSelf();
                }
            }
            return false;
        }
    }

    /**
     * Drawing code reads the matrix only through getMatrix().
     */
    public abstract static class MatrixProvider extends Matrix {
        public abstract Matrix getMatrix();
    }

    public static BitmapFactory.Options createDefaultOptions(BitmapCache bmpCache) {
        return createOptions(bmpCache, true);
    }

    /**
     * RGB_565 uses 2 bytes per pixel, half of ARGB_8888; bitmaps are not scaled for screen
     * density.
     */
    public static BitmapFactory.Options createOptions(BitmapCache bmpCache, boolean enableNativeAlloc) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        if (enableNativeAlloc) {
            enableNativeAlloc(options);
        }

        return options;
    }

    /**
     * Sets the inNativeAlloc field through reflection; where the field is missing, the exception
     * is reported, the options stay unchanged, and the method returns false.
     */
    public static boolean enableNativeAlloc(BitmapFactory.Options options) {
        boolean successNativeAlloc = true;
        try {
            BitmapFactory.Options.class
                    .getField("inNativeAlloc")
                    .setBoolean(options, true);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            successNativeAlloc = false;
        }
        return successNativeAlloc;
    }

    /**
     * Returns null when the stream cannot be opened as a region decoder. Every entry of tileSize
     * must be positive, and the array is overwritten with the evened-out tile size.
     */
    public static TileImage buildTiles(InputStream is, String filePath, int[] tileSize, BitmapFactory.Options options, BitmapCache bmpCache) {
        BitmapRegionDecoder decoder = null;
        TileImage tiles = null;

        try {
            decoder = BitmapRegionDecoder.newInstance(is, true);
        } catch (IOException e) {
            ErrorReporter2.report(e);
        }

        if (decoder != null && !decoder.isRecycled()) {
            int[] dstSize = new int[]{decoder.getWidth(), decoder.getHeight()};

            tiles = new TileImage();

            tiles.setFileName("tile-list");
            tiles.setWidth(dstSize[0]);
            tiles.setHeight(dstSize[1]);

            int xCount = dstSize[0] / tileSize[0];
            int yCount = dstSize[1] / tileSize[1];

            int w = dstSize[0] % tileSize[0];
            int h = dstSize[1] % tileSize[1];

            // The counts are rounded up. For example, a 5000 by 3000 image with 2048 by 1024 tiles
            // gives 2 columns with 904 pixels left over, so 3 columns, and 2 rows with 952 left
            // over, so 3 rows.
            xCount = w == 0 ? xCount : xCount + 1;
            yCount = h == 0 ? yCount : yCount + 1;

            // The tile size is then spread evenly across the counts: (5000 + 2) / 3 = 1667 and
            // (3000 + 2) / 3 = 1000, so the grid uses tiles of 1667 by 1000.
            tileSize[0] = (dstSize[0] + xCount - 1) / xCount;
            tileSize[1] = (dstSize[1] + yCount - 1) / yCount;

            int row = 0;

            while (row < yCount) {
                int col = 0;
                while (col < xCount) {
                    final int left = col * tileSize[0];
                    final int top = row * tileSize[1];
                    final int right = left + tileSize[0];
                    final int bottom = top + tileSize[1];
                    final Rect tileRect = new Rect(left, top, right, bottom);
                    // Every tile gets index 0; its position is carried only by its rectangle and
                    // its place in the list.
                    Tile tile = new RegionTile(tileSize[0], tileSize[1], 0, filePath, tileRect, options, bmpCache);

                    ((RegionTile) tile).setRegionDecoder(decoder);
                    tiles.add(tile);
                    col++;
                }
                row++;
            }
        }

        return tiles;
    }

    /**
     * Tiles are as wide as the GL texture limit and half as tall, so a limit of 4096 gives 4096 by
     * 2048. Returns null when no tiles could be built. A sample size above 1 applies only until
     * the first draw, which sets each tile's sample size from the matrix scale.
     */
    public static Drawable createDrawable(InputStream is, String filePath, Rect displayRect, MatrixProvider matrixProvider, int inSampleSize, BitmapCache cache) {
        int[] tileSize = new int[2];
        tileSize[0] = getMaxTextureSize();
        tileSize[1] = getMaxTextureSize() / 2;

        Drawable td = null;

        BitmapFactory.Options o = ColumnTileWrapper.createDefaultOptions(cache);
        if (inSampleSize > 1) o.inSampleSize = inSampleSize;
        TileImage decodedTile = ColumnTileWrapper.buildTiles(is, filePath, tileSize, o, cache);
        if (decodedTile != null && decodedTile.size() > 0) {
            td = new TileDrawable(decodedTile);
            ((TileDrawable) td).bind(matrixProvider, displayRect);
        }

        return td;
    }

}
