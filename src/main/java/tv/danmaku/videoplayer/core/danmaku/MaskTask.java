/*
 * Masks the danmaku layer with per-frame one-bit images streamed in fixed-length segments, so
 * danmaku are hidden wherever a frame's bit is set. On the drawing thread, draw passes the
 * playback time to getBitmapAt, which posts segment loads to a private handler thread and picks a
 * decoded frame through selectFrame. On the handler thread, loadSegment takes a stream prefetched
 * by SegmentLoader on an executor, or opens one through StreamFetcher. parseSegment then decodes
 * frames into frameQueue, pacing itself against videoTime. The threads share the frame queue, a
 * small frame pool, volatile timestamps and waitLock; prepare must run before anything is drawn,
 * and release stops the threads.
 */
package tv.danmaku.videoplayer.core.danmaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.player.ErrorReporter2;
import app.player.HttpClientHolder;

import com.bilibili.api.ApiConfig;
import com.bilibili.commons.io.IoUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.android.log.BLog;

public class MaskTask
  implements Handler.Callback
{
  private int cid;
  protected Frame currentFrame;
  /**
   * Pts of the last frame header the parser read, whether that frame was queued or skipped; seek
   * compares its target time against it.
   */
  protected volatile long currentPts;
  private ExecutorService executor;
  /**
   * Consecutive failed loads; reset by any load that completes, and used to grow the back-off in
   * loadSegment.
   */
  protected int failCount = 0;
  protected RectF frameRect = new RectF();
  /**
   * Decoded frames waiting to be shown, filled on the handler thread and drained by selectFrame;
   * it stays in ascending pts order because an older frame first empties it.
   */
  protected Queue<Frame> frameQueue = new ConcurrentLinkedQueue<>();
  /**
   * Spare frames kept for reuse, at most three, each still holding its bitmap.
   */
  private Queue<Frame> framePool = new ConcurrentLinkedQueue<>();
  private HandlerThread handlerThread;
  protected volatile boolean aborted;
  protected Handler handler;
  private boolean visible = false;
  /**
   * Monitor the parser sleeps on while waiting for playback; seek and release notify it so those
   * waits end early.
   */
  protected final Object waitLock = new Object();
  private int logCount = 0;
  /**
   * Pts of the newest queued frame, or 0 after clearFrames.
   */
  protected volatile long lastQueuedPts = 0L;
  protected volatile boolean released;
  private ByteBuffer byteBuffer = null;
  protected int[] pixels = null;
  protected boolean gzipEnabled = true;
  /**
   * Start byte sent in the Range header of every mask request.
   */
  protected volatile long byteOffset = 0L;
  /**
   * Segment index of the last load attempt; together with skipCount it lets repeated requests for
   * a failing segment be ignored for a while.
   */
  private long lastSegment = -1L;
  private SegmentLoader loader;
  private Matrix tmpMatrix = new Matrix();
  private RectF tmpRect = new RectF();
  private int segmentCount;
  protected long segmentDuration;
  protected int skipCount = 0;
  /**
   * Playback time at the last seek; while videoTime still equals it, the parser waits instead of
   * decoding.
   */
  protected volatile long seekTime = 0L;
  /**
   * Index the handler thread is loading right now, or -1 when idle; scheduleSegment does not post
   * this index again.
   */
  private volatile int loadingSegment = -1;
  private String uriTemplate;
  private volatile long videoTime;
  protected boolean prepared = false;
  private Paint paint;
  
  public MaskTask()
  {
    this.paint = new Paint();
    // DST_IN keeps the existing canvas pixels only where the mask bitmap is opaque, so transparent
    // mask pixels erase the danmaku beneath them.
    this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    this.loader = new SegmentLoader();
  }
  
  private synchronized void clearFramePool()
  {
    Log.d("DanmakuMaskTask", "clearRecycles RecycleFrames Count:" + this.framePool.size());
    while (!this.framePool.isEmpty())
    {
      Frame frame = this.framePool.poll();
      if (frame != null) {
        frame.recycle();
      }
    }
  }
  
  /**
   * A pooled frame is reused only when its size matches; one of another size has its bitmap
   * recycled and a new frame with a new bitmap is built. The caller must still fill the bits and
   * mark the frame dirty.
   */
  protected synchronized Frame obtainFrame(int width, int height, long pts)
  {
    Frame frame = this.framePool.poll();
    if ((frame != null) && ((frame.width != width) || (frame.height != height)))
    {
      frame.recycle();
      frame = null;
    }
    if (frame == null)
    {
      frame = new Frame(width, height, pts);
    }
    else
    {
      frame.setPts(pts);
    }
    return frame;
  }
  
  /**
   * Pools the frame while fewer than three are pooled, otherwise frees its bitmap. A frame whose
   * bitmap is already freed is never pooled, so obtainFrame never hands one out.
   */
  protected synchronized void recycleFrame(Frame frame)
  {
    if (frame != null)
    {
      if (this.framePool.size() >= 3) {
        frame.recycle();
      } else if (frame.bitmap != null) {
        this.framePool.add(frame);
      }
    }
  }
  
  /**
   * Drops pending loads and queued frames and sets aborted so a running parse leaves its loop;
   * with prepared false, draw does nothing until the next successful prepare.
   */
  public void cancel()
  {
    Log.d("DanmakuMaskTask", "cancel");
    if (this.handler != null) {
      this.handler.removeCallbacksAndMessages(null);
    }
    clearFrames();
    this.aborted = true;
    this.prepared = false;
  }
  
  /**
   * Resetting lastQueuedPts keeps the next queued frame from being taken as out of order.
   */
  protected synchronized void clearFrames()
  {
    Log.d("DanmakuMaskTask", "clearFrames Frames Count:" + this.frameQueue.size());
    while (!this.frameQueue.isEmpty()) {
      recycleFrame(this.frameQueue.poll());
    }
    this.lastQueuedPts = 0L;
  }
  
  /**
   * Draws nothing until prepare has succeeded and setVisible(true) was called, or when no frame is
   * available for the time.
   */
  public void draw(Canvas canvas, long time, RectF bounds, Matrix viewMatrix, Matrix contentMatrix)
  {
    if ((this.prepared) && (this.visible))
    {
      Bitmap bitmap = getBitmapAt(time);
      if (bitmap != null)
      {
        updateDrawMatrix(bounds, viewMatrix, contentMatrix);
        canvas.drawBitmap(bitmap, this.tmpMatrix, this.paint);
      }
    }
  }
  
  public long getVideoTime()
  {
    return this.videoTime;
  }
  
  @Override
  public boolean handleMessage(Message message)
  {
    // message codes are the segment index offset by 900
    if (message.what >= 900) {
      loadSegment(message.what - 900);
    }
    return false;
  }
  
  /**
   * True when the segment is being loaded now or a load message for it is still pending on the
   * handler.
   */
  public boolean isSegmentScheduled(int index)
  {
    return (this.loadingSegment == index) || ((this.handler != null) && (this.handler.hasMessages(index + 900)));
  }
  
  private void loadSegment(int index)
  {
    if ((this.lastSegment == index) && (this.skipCount > 0))
    {
      // back off after failed loads of the same segment
      this.skipCount -= 1;
      return;
    }
    this.lastSegment = index;
    this.skipCount = 0;
    this.loadingSegment = index;
    try
    {
      BLog.d("DanmakuMaskTask", "loadSegmentFrom -> segment index:" + index);
      this.aborted = false;
      InputStream stream = null;
      if (this.loader != null)
      {
        // A prefetched stream is used only when the loader fetched this same index; otherwise this
        // returns null and the segment is opened directly below.
        stream = this.loader.takeStream(index);
        BLog.d("DanmakuMaskTask", "loadSegmentFrom -> prelink stream?:" + (stream != null));
      }
      if (stream == null) {
        // Substitutes cid and segment index into the template: with cid 7 and index 3, every
        // ${cid} becomes 7 and every ${count} becomes 3. openStream makes up to three attempts.
        stream = StreamFetcher.openStream(this.uriTemplate.replaceAll("\\$\\{cid\\}", String.valueOf(this.cid)).replaceAll("\\$\\{count\\}", String.valueOf(index)), this.gzipEnabled, this.byteOffset);
      }
      if (stream == null) {
        throw new LoadSegmentException("url cannot reach");
      }
      parseSegment(index, new DataInputStream(stream));
      this.failCount = 0;
      BLog.d("DanmakuMaskTask", "loadSegmentFrom over ,index=" + index);
    }
    catch (LoadSegmentException exception)
    {
      BLog.e("DanmakuMaskTask", "LoadSegmentException e:" + exception.toString());
      // Back-off grows with each failure: the first ignores the next 50 requests for this segment,
      // the second the next 100, unless another segment is requested first.
      this.skipCount = (50 * (1 + this.failCount));
      this.failCount = (1 + this.failCount);
    }
    catch (Exception exception)
    {
      // Other exceptions are only logged and set no back-off, so the segment can be tried again on
      // the next schedule.
      BLog.e("DanmakuMaskTask", "loadSegmentFrom exception " + exception.toString() + ",lines:" + exception.getStackTrace()[0].getLineNumber());
    }
    // Cleared after every outcome so scheduleSegment can post this index again.
    this.loadingSegment = -1;
  }
  
  private Bitmap getBitmapAt(long time)
  {
    // Published for the handler thread, where parseSegment paces and checks decoding against it.
    this.videoTime = time;
    long sincePts = time - this.currentPts;
    // With 60000 ms segments and time 125000, index is 2 and remaining is 55000. At time 178000
    // remaining is 2000, below 3000, so segment 3 is also scheduled and prefetched if it exists.
    int index = (int)(time / this.segmentDuration);
    if (index >= this.segmentCount)
    {
      logThrottled("DanmakuMaskTask", "no more segment index:" + index + " segCount:" + this.segmentCount);
      return null;
    }
    long remaining = this.segmentDuration - time % this.segmentDuration;
    // Calling this on every draw is cheap because scheduleSegment skips the index already loading;
    // in the last 100 ms of a segment its own load is no longer requested.
    if (remaining > 100L) {
      scheduleSegment(index);
    }
    int next = index + 1;
    // close to the end of the segment: schedule and prefetch the next one
    if ((remaining < 3000L) && (next < this.segmentCount))
    {
      // scheduleSegment clears all pending messages, so this post replaces any one just made for
      // index.
      scheduleSegment(next);
      if (this.loader != null)
      {
        // The executor is created lazily, and again after release has shut it down.
        if ((this.executor == null) || (this.executor.isShutdown())) {
          this.executor = Executors.newSingleThreadExecutor();
        }
        this.loader.requestSegment(this.executor, next);
      }
    }
    Frame frame = selectFrame(time);
    if (frame != null) {
      return frame.getBitmap();
    }
    return null;
  }
  
  public void prepare(String uri, int cid, long duration, int count, float ratio)
  {
    Log.d("DanmakuMaskTask", "prepare");
    // An earlier session is cancelled first, even when the new arguments are then rejected, which
    // leaves the task unprepared.
    cancel();
    if ((TextUtils.isEmpty(uri)) || (cid <= 0) || (duration <= 0L) || (count <= 0))
    {
      BLog.e("DanmakuMaskTask", "prepare failed,IllegalArgumentException");
      BLog.e("DanmakuMaskTask", String.format(Locale.getDefault(), "    uri:%s cid:%d dur:%d count:%d", new Object[] { uri, Integer.valueOf(cid), Long.valueOf(duration), Integer.valueOf(count) }));
      return;
    }
    this.cid = cid;
    setSegmentDuration(duration);
    this.segmentCount = count;
    this.uriTemplate = uri;
    this.prepared = true;
    this.loader.setSource(uri, this.cid);
    // The handler thread and its handler are created once and reused by later prepare calls;
    // release quits the thread.
    if (this.handlerThread == null)
    {
      this.handlerThread = new HandlerThread("DanmakuMask Thread");
      this.handlerThread.start();
      this.handler = new Handler(this.handlerThread.getLooper(), this);
    }
    this.skipCount = 0;
    // Loading of the first segment starts before any draw.
    scheduleSegment(0);
  }
  
  /**
   * Logs the first message on the 32nd call and then one on every 30th call after that, dropping
   * the rest.
   */
  protected void logThrottled(String tag, String message)
  {
    if (this.logCount++ > 30)
    {
      BLog.d(tag, message);
      this.logCount -= 30;
    }
  }
  
  /**
   * Reads frames of the form: short width, short height, long pts, then one bit per pixel.
   */
  protected void parseSegment(long index, DataInputStream stream)
    throws MaskTask.LoadSegmentException
  {
    try
    {
      long lastVideoTime = -1L;
      long pts = -1L;
      do
      {
        long currentVideoTime = getVideoTime();
        // Right after a seek, playback time has not moved yet; the loop sleeps in 50 ms steps
        // until it does, or until seek or release wakes it.
        if (currentVideoTime == this.seekTime)
        {
          logThrottled("DanmakuMaskTask", "wait seek" + currentVideoTime);
          synchronized (this.waitLock)
          {
            this.waitLock.wait(50L);
          }
        }
        else
        {
          // A backward jump of more than 120 ms means playback moved back, so the parse is
          // abandoned with aborted set; the exception also starts the back-off in loadSegment.
          if (currentVideoTime < lastVideoTime - 120L)
          {
            BLog.d("DanmakuMaskTask", "video时间戳向前跳变，退出当前parse lastVts:" + lastVideoTime + ",currentVts:" + currentVideoTime);
            this.aborted = true;
            throw new LoadSegmentException("videoTime jump front");
          }
          if (pts >= 0L)
          {
            // Example: pts 10000 with playback at 70500 and 60000 ms segments gives newIndex 1, so
            // a parse of segment 0 stops because playback has left its range.
            if (Math.abs(pts - currentVideoTime) > 2000L)
            {
              long newIndex = currentVideoTime / this.segmentDuration;
              if (index != newIndex)
              {
                BLog.d("DanmakuMaskTask", "parseInputStream 分段检查失败 currentVideoTime:" + currentVideoTime + ",pts:" + pts + ",index:" + index + ",newIndex:" + newIndex);
                throw new LoadSegmentException("segment index not matching");
              }
            }
            // pts here is that of the last frame read; while it is more than 100 ms ahead of
            // playback, the loop waits 50 ms and checks again instead of reading on, which limits
            // how far decoding runs ahead.
            if (pts - currentVideoTime > 100L)
            {
              logThrottled("DanmakuMaskTask", "parseInputStream 50等播放进度 currentVideoTime:" + currentVideoTime + ",Pts:" + pts);
              synchronized (this.waitLock)
              {
                this.waitLock.wait(50L);
                lastVideoTime = currentVideoTime;
                // In a do-while, continue jumps to the loop condition, so released or aborted
                // still end this wait.
                continue;
              }
            }
          }
          // readShort is signed, so sizes above 32767 read as negative and are rejected along with
          // zero sizes.
          int width = stream.readShort();
          int height = stream.readShort();
          if ((width <= 0) || (height <= 0)) {
            throw new LoadSegmentException("invalid frame size:" + width + "x" + height);
          }
          pts = stream.readLong();
          this.frameRect.set(0.0F, 0.0F, width, height);
          this.currentPts = pts;
          // Frames already behind playback are skipped without decoding; this is how a forward
          // seek within the loading segment catches up.
          if (pts < currentVideoTime)
          {
            BLog.d("DanmakuMaskTask", "parseInputStream skip currentVideoTime:" + currentVideoTime + ",pts:" + pts);
            // Each frame body holds one bit per pixel, width*height/8 bytes: 320x180 gives 7200
            // bytes.
            stream.skipBytes(width * height / 8);
            lastVideoTime = currentVideoTime;
          }
          else
          {
            Frame frame;
            try
            {
              frame = obtainFrame(width, height, pts);
            }
            catch (OutOfMemoryError error)
            {
              Log.e("DanmakuMaskTask", "OOM Frames Count:" + this.frameQueue.size());
              throw error;
            }
            stream.readFully(frame.getBits());
            // The bits were overwritten, so the frame must be converted again; fillPixels does
            // that on this thread and clears the flag, sparing the drawing thread, and reuses the
            // shared pixels array across frames.
            frame.markDirty();
            this.pixels = frame.fillPixels(this.pixels);
            synchronized (this)
            {
              // A frame older than the last queued one starts a fresh queue, keeping the queue
              // sorted by pts.
              if (this.lastQueuedPts > pts) {
                clearFrames();
              }
              this.frameQueue.add(frame);
              this.lastQueuedPts = pts;
            }
            lastVideoTime = getVideoTime();
            // After queueing a frame more than 60 ms ahead of playback, the parser pauses 30 ms.
            if (pts - lastVideoTime > 60L) {
              synchronized (this.waitLock)
              {
                this.waitLock.wait(30L);
              }
            }
          }
        }
      } while ((!this.released) && (!this.aborted));
    }
    catch (EOFException exception)
    {
      // End of stream is the normal end of a segment and counts as success.
      return;
    }
    catch (IOException exception)
    {
      // Other read errors become LoadSegmentException so that loadSegment backs off.
      throw new LoadSegmentException("masktask io exception:" + exception.toString());
    }
    catch (InterruptedException exception) {}
    finally
    {
      // The stream is closed on every exit, including InterruptedException, which ends the parse
      // without an error.
      IoUtils.closeQuietly(stream);
    }
  }
  
  /**
   * Wakes a waiting parser, quits the handler thread, frees all frame bitmaps and stops the loader
   * and the executor.
   */
  public void release()
  {
    this.released = true;
    synchronized (this.waitLock)
    {
      this.waitLock.notifyAll();
    }
    if (this.handlerThread != null) {
      this.handlerThread.quit();
    }
    this.handlerThread = null;
    this.pixels = null;
    this.byteBuffer = null;
    clearFrames();
    clearFramePool();
    if (this.loader != null) {
      this.loader.stop();
    }
    if (this.executor != null)
    {
      this.executor.shutdown();
      this.executor = null;
    }
  }
  
  /**
   * At most one load is pending at a time, because posting a segment first removes every queued
   * message; the index currently loading is not posted again.
   */
  private void scheduleSegment(int index)
  {
    if ((this.handler != null) && (this.loadingSegment != index))
    {
      this.handler.removeCallbacksAndMessages(null);
      this.handler.obtainMessage(index + 900).sendToTarget();
    }
  }
  
  /**
   * Does nothing before prepare or after release. Seek posts no load itself; the next draw
   * schedules the target segment.
   */
  public void seek(long time)
  {
    Log.d("DanmakuMaskTask", "seek seekMills:" + time);
    if ((this.released) || (!this.prepared) || (this.segmentDuration <= 0L)) {
      return;
    }
    this.seekTime = time;
    this.skipCount = 0;
    // A forward seek whose segment is already loading or pending keeps the running parse, which
    // then skips frames behind playback; only the shown frame is dropped.
    if ((time - this.currentPts > 0L) && (isSegmentScheduled((int)(time / this.segmentDuration))))
    {
      if (this.currentFrame != null)
      {
        recycleFrame(this.currentFrame);
        this.currentFrame = null;
      }
      return;
    }
    // Otherwise the parse is aborted, pending loads are dropped, the parser is woken from its
    // waits and all queued frames are recycled.
    this.aborted = true;
    this.handler.removeCallbacksAndMessages(null);
    synchronized (this.waitLock)
    {
      this.waitLock.notifyAll();
    }
    clearFrames();
    if (this.currentFrame != null)
    {
      recycleFrame(this.currentFrame);
      this.currentFrame = null;
    }
  }
  
  protected void setSegmentDuration(long duration)
  {
    this.segmentDuration = duration;
  }
  
  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }
  
  /**
   * Example: at time 1000 with queued pts 900, 980 and 1020, the first two are recycled and 1020
   * becomes the current frame. When every queued frame is behind time, all are recycled and the
   * current frame stays.
   */
  private synchronized Frame selectFrame(long time)
  {
    Frame selected;
    if (this.frameQueue.isEmpty())
    {
      selected = this.currentFrame;
    }
    else
    {
      Frame head = this.frameQueue.peek();
      selected = this.currentFrame;
      // The queue is left alone only when the current frame is still ahead of time and earlier
      // than the head, so it keeps showing until time reaches it.
      if ((head == null) || (head.pts <= time) || (selected == null) || (selected.pts <= time) || (selected.pts >= head.pts))
      {
        Frame next = this.frameQueue.poll();
        while ((next != null) && (next.pts < time))
        {
          recycleFrame(next);
          next = this.frameQueue.poll();
        }
        if (next != null)
        {
          if (selected != null) {
            recycleFrame(selected);
          }
          this.currentFrame = next;
        }
        selected = this.currentFrame;
      }
    }
    return selected;
  }
  
  /**
   * Maps the mask onto bounds: it inverts the view matrix, moves to the bounds origin, applies the
   * content matrix, then scales the frame to the bounds size.
   */
  private void updateDrawMatrix(RectF bounds, Matrix viewMatrix, Matrix contentMatrix)
  {
    this.tmpRect.set(bounds);
    viewMatrix.invert(this.tmpMatrix);
    this.tmpMatrix.preTranslate(bounds.left, bounds.top);
    this.tmpMatrix.preConcat(contentMatrix);
    float width = this.frameRect.width();
    float height = this.frameRect.height();
    if ((width > 0.0F) && (height > 0.0F)) {
      // A 320x180 frame drawn into 1280x720 bounds is scaled by 4 on both axes; before any frame
      // header is read the frame size is zero and no scale is applied.
      this.tmpMatrix.preScale(this.tmpRect.width() / width, this.tmpRect.height() / height);
    }
  }
  
  /**
   * One mask image: the packed bits as read from the stream, plus the ARGB bitmap built from them.
   */
  public static class Frame
  {
    public byte[] bits;
    private Bitmap bitmap;
    private boolean dirty;
    public int height;
    public long pts;
    public int width;
    
    public Frame(int width, int height, long pts)
    {
      this.width = width;
      this.height = height;
      this.pts = pts;
      this.bits = new byte[width * height / 8];
      this.dirty = true;
      this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
    }
    
    public byte[] getBits()
    {
      return this.bits;
    }
    
    public void markDirty()
    {
      this.dirty = true;
    }
    
    /**
     * After recycle the frame has no bitmap: getBitmap and fillPixels return null, and
     * recycleFrame will not pool it.
     */
    public void recycle()
    {
      if (this.bitmap != null)
      {
        if (!this.bitmap.isRecycled()) {
          this.bitmap.recycle();
        }
        this.bitmap = null;
      }
    }
    
    public void setPts(long pts)
    {
      this.pts = pts;
    }
    
    /**
     * Converts the bits again only when the frame is marked dirty, using a newly allocated buffer.
     */
    Bitmap getBitmap()
    {
      if ((this.bitmap != null) && (!this.bitmap.isRecycled()))
      {
        if (!this.dirty) {
          return this.bitmap;
        }
        fillPixels(null);
        return this.bitmap;
      }
      return null;
    }
    
    /**
     * Returns the buffer it filled so callers can reuse it; a buffer shorter than width*height is
     * replaced with a new one, and null is returned once the bitmap is gone.
     */
    int[] fillPixels(int[] buffer)
    {
      if ((this.bitmap != null) && (!this.bitmap.isRecycled()))
      {
        int size = this.bitmap.getWidth() * this.bitmap.getHeight();
        if ((buffer == null) || (buffer.length < size)) {
          buffer = new int[size];
        }
        // each byte holds eight pixels, high bit first: a cleared bit is opaque black, a set bit transparent
        int pixel = 0;
        // Stops at the last full group of eight pixels that fits in width*height.
        for (int index = 0; (index < this.bits.length) && (pixel + 7 < size); index++, pixel += 8)
        {
          buffer[pixel] = (this.bits[index] & 0x80) == 0 ? -16777216 : 0;
          buffer[(pixel + 1)] = (this.bits[index] & 0x40) == 0 ? -16777216 : 0;
          buffer[(pixel + 2)] = (this.bits[index] & 0x20) == 0 ? -16777216 : 0;
          buffer[(pixel + 3)] = (this.bits[index] & 0x10) == 0 ? -16777216 : 0;
          buffer[(pixel + 4)] = (this.bits[index] & 0x8) == 0 ? -16777216 : 0;
          buffer[(pixel + 5)] = (this.bits[index] & 0x4) == 0 ? -16777216 : 0;
          buffer[(pixel + 6)] = (this.bits[index] & 0x2) == 0 ? -16777216 : 0;
          buffer[(pixel + 7)] = (this.bits[index] & 0x1) == 0 ? -16777216 : 0;
        }
        this.bitmap.copyPixelsFromBuffer(IntBuffer.wrap(buffer));
        this.dirty = false;
      }
      else
      {
        buffer = null;
      }
      return buffer;
    }
  }
  
  /**
   * Checked failure of a segment load; loadSegment turns each one into a longer back-off.
   */
  protected static class LoadSegmentException
    extends Exception
  {
    LoadSegmentException(String message)
    {
      super(message);
    }
  }
  
  /**
   * Prefetches the stream of an upcoming segment on a worker thread.
   * state: 0 not running, 1 idle, 2 fetching; requestState: 0 fetch requested, 1 done, 2 asked again during a running fetch, 3 stopped.
   */
  class SegmentLoader
    implements Runnable
  {
    private int cid;
    private final Object lock = new Object();
    private InputStream stream;
    private String uri;
    volatile int state = 0;
    volatile int requestState = 1;
    volatile int requestedSegment = -1;
    
    /**
     * A repeat of the index already requested and not yet taken is ignored. When the worker is not
     * running it is submitted to the executor; when it is waiting it is woken with the new index.
     */
    public void requestSegment(ExecutorService service, int index)
    {
      if (this.requestedSegment == index) {
        return;
      }
      if (this.state == 0)
      {
        this.requestState = 0;
        this.requestedSegment = index;
        service.execute(this);
        return;
      }
      if (this.state == 1)
      {
        this.requestedSegment = index;
        this.requestState = 0;
        synchronized (this)
        {
          notifyAll();
        }
        return;
      }
      if (this.state == 2)
      {
        // During a fetch the new request is dropped: requestState 2 stops the retry loop and keeps
        // run from marking the fetch done. If the fetch finished between the two checks, the index
        // is requested as in the waiting case.
        this.requestState = 2;
        synchronized (this.lock)
        {
          if (this.state == 2) {
            return;
          }
        }
        this.requestedSegment = index;
        this.requestState = 0;
        synchronized (this)
        {
          notifyAll();
        }
      }
    }
    
    @Override
    public void run()
    {
      // Runs on the executor until stop. Each pass fetches at most one requested segment and then
      // waits on this object's monitor for the next request; exceptions, including an interrupted
      // wait, are swallowed and the loop goes on.
      this.state = 1;
      while (this.requestState != 3)
      {
        try
        {
          if (this.requestState == 0)
          {
            BLog.d("DanmakuMaskTask", "RUNNING index :" + this.requestedSegment);
            this.state = 2;
            String url = this.uri.replaceAll("\\$\\{cid\\}", String.valueOf(this.cid)).replaceAll("\\$\\{count\\}", String.valueOf(this.requestedSegment));
            // A stream fetched earlier but never taken is closed before it is replaced.
            if (this.stream != null) {
              IoUtils.closeQuietly(this.stream);
            }
            this.stream = StreamFetcher.tryOpenStream(url, MaskTask.this.gzipEnabled, MaskTask.this.byteOffset);
            int retry = 0;
            // Up to three attempts in total, cut short when a newer request or stop changes
            // requestState.
            while ((this.stream == null) && (retry + 1 < 3) && (this.requestState == 0))
            {
              retry++;
              BLog.d("DanmakuMaskTask", "RUNNING retry :" + retry);
              this.stream = StreamFetcher.tryOpenStream(url, MaskTask.this.gzipEnabled, MaskTask.this.byteOffset);
            }
            if (this.requestState == 0) {
              this.requestState = 1;
            }
            BLog.d("DanmakuMaskTask", "RUNNING complete index:" + this.requestedSegment);
            // Waking lock waiters lets a takeStream call that is blocked on this fetch collect the
            // stream.
            synchronized (this.lock)
            {
              this.state = 1;
              this.lock.notifyAll();
            }
          }
          if (this.requestState != 3) {
            synchronized (this)
            {
              wait();
            }
          }
        }
        catch (Exception exception) {}
      }
      this.state = 0;
    }
    
    public void setSource(String uri, int cid)
    {
      this.uri = uri;
      this.cid = cid;
    }
    
    /**
     * Sets the stop state, wakes both the worker and any takeStream waiter, and closes a stream
     * that was never taken.
     */
    public void stop()
    {
      this.requestState = 3;
      try
      {
        synchronized (this.lock)
        {
          this.lock.notifyAll();
        }
      }
      catch (Exception exception) {}
      try
      {
        synchronized (this)
        {
          notifyAll();
        }
      }
      catch (Exception exception) {}
      if (this.stream != null) {
        IoUtils.closeQuietly(this.stream);
      }
    }
    
    /**
     * Hands over the stream only for the index last requested, blocking on lock while that fetch
     * runs. Ownership passes to the caller and the request is forgotten, so the same index can be
     * requested again; the result is still null when every attempt failed.
     */
    InputStream takeStream(int index)
    {
      if (this.requestedSegment == index)
      {
        if (this.state == 2) {
          synchronized (this.lock)
          {
            BLog.d("DanmakuMaskTask", "myJoin wait:" + this.requestedSegment);
            try
            {
              this.lock.wait();
            }
            catch (InterruptedException exception)
            {
              ErrorReporter2.report(exception);
            }
          }
        }
        InputStream result = this.stream;
        this.stream = null;
        this.requestedSegment = -1;
        return result;
      }
      return null;
    }
  }
  
  static class StreamFetcher
  {
    /**
     * Up to three attempts; returns null only when all of them fail.
     */
    static InputStream openStream(String url, boolean gzip, long offset)
    {
      InputStream stream = tryOpenStream(url, gzip, offset);
      int retry = 0;
      while ((stream == null) && (retry + 1 < 3))
      {
        retry++;
        stream = tryOpenStream(url, gzip, offset);
      }
      return stream;
    }
    
    static OkHttpClient createClient()
    {
      // A new client with 10 s connect and 30 s read timeouts is built for each attempt.
      return HttpClientHolder.newBuilder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
    }
    
    static Request buildRequest(HttpUrl url, long offset)
    {
      // The Range header asks for the body from offset onward; with offset 0 that is the whole
      // resource.
      return new Request.Builder().addHeader("User-Agent", ApiConfig.getChannel()).addHeader("Range", "bytes=" + String.valueOf(offset) + "-").addHeader("Accept", "*/*").url(url).get().build();
    }
    
    /**
     * Returns the response body stream, with gzip decoding when asked, or null on a non-success
     * status or on any exception, which is reported.
     */
    static InputStream tryOpenStream(String url, boolean gzip, long offset)
    {
      InputStream stream = null;
      OkHttpClient client = createClient();
      Request request = buildRequest(HttpUrl.parse(url), offset);
      boolean failed = false;
      Response response = null;
      try
      {
        BLog.i("DanmakuMaskTask", "mask url request start");
        response = client.newCall(request).execute();
        BLog.i("DanmakuMaskTask", "mask url request suc, size:" + response.body().contentLength());
        if (response.isSuccessful())
        {
          if (gzip) {
            // GZIPInputStream reads the gzip header here, so a body that is not gzip fails with an
            // IOException at this point.
            stream = new GZIPInputStream(response.body().byteStream());
          } else {
            stream = response.body().byteStream();
          }
        }
        return stream;
      }
      catch (IOException exception)
      {
        failed = true;
        ErrorReporter2.report(exception);
        return stream;
      }
      catch (Exception exception)
      {
        failed = true;
        ErrorReporter2.report(exception);
        return stream;
      }
      finally
      {
        if (failed) {
          IoUtils.closeQuietly(stream);
        }
        // When there is no stream to hand out, the response is closed here; once a stream is
        // returned, closing it is up to the caller.
        if ((stream == null) && (response != null)) {
          response.close();
        }
      }
    }
  }
}
