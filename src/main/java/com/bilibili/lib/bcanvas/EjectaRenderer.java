/*
 * Connects a GL surface view's render callbacks to a native canvas engine. Callers on any thread
 * hand in work through postTask (cancellable by id) or queueTask, and each asks the view to
 * render. onDrawFrame drains both lists between native prepare and end-draw calls and reports
 * whether a frame was produced. onSurfaceCreated initializes the native side once and replays
 * calls buffered in preInitTasks; onSurfaceChanged picks first creation, recreation or plain
 * resize. Volatile released, destroyed and paused flags gate most entry points, and listener hooks
 * report engine readiness, recreation and the first frame.
 */
package com.bilibili.lib.bcanvas;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.CallSuper;
import android.support.annotation.Keep;
import android.view.SurfaceView;

import com.bilibili.lib.v8.JNIV8GenericObject;
import com.bilibili.lib.v8.V8Engine;
import com.bilibili.lib.v8.V8Exception;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tv.danmaku.android.log.BLog;

public class EjectaRenderer implements BaseGLSurfaceView.GlRenderer {
  private static final String TAG = "BCanvas-Render";

  /**
   * Pairs a runnable with the id returned by postTask so removeTask can find and drop it before it
   * runs.
   */
  private class PendingTask {
    Runnable runnable;
    long id;

    public PendingTask(Runnable runnable, long id) {
      this.runnable = runnable;
      this.id = id;
    }
  }

  /**
   * Volatile because they are set by the lifecycle methods and read by onDrawFrame and the posting
   * methods, which may run on other threads.
   */
  private volatile boolean released;
  private volatile boolean destroyed;
  private volatile boolean paused;

  /**
   * Although a Stack, it is only appended to and iterated from index 0 upward, so tasks run in
   * posting order, not LIFO. Every access locks on the list itself.
   */
  private final Stack<PendingTask> pendingTasks = new Stack<>();
  /**
   * incrementAndGet makes the first id 1, so real ids are always positive and never collide with
   * the -1 failure value of postTask.
   */
  private AtomicLong idCounter = new AtomicLong(0);
  private final List<Runnable> runnableQueue = new ArrayList<>();

  /**
   * A weak reference, so the renderer does not keep the view alive; every user checks for null and
   * quietly does nothing once it is gone.
   */
  private WeakReference<EjectaGLSurfaceView> viewRef;
  private int width, height;
  private AssetManager assets;
  /**
   * Set by onSurfaceCreated and cleared by onSurfaceChanged; together with created it picks the
   * native call in onSurfaceChanged.
   */
  private boolean surfaceReady;
  private boolean created;
  private boolean drawn;
  /**
   * Set by setScale and divided by the requested size in requestChangeSize.
   */
  private float scaleX, scaleY;
  private String resourcePath;
  private boolean debug;
  private EjectaV8Engine errorListener;
  private float density;
  private CanvasEventListener listener;
  private boolean initialized;
  private boolean firstFrameSent;
  /**
   * Reflection handles are looked up once and cached for later resizes.
   */
  private Field formatField;
  private Method updateSurfaceMethod;
  // Tasks deferred until the native side has been initialized on the GL thread.
  private List<Runnable> preInitTasks = new ArrayList<>();

  public EjectaRenderer(Context context, EjectaGLSurfaceView ejectaGLSurfaceView, EjectaV8Engine errorListener, String resourcePath, boolean debug, float density) {
    this.created = false;
    this.drawn = false;
    this.initialized = false;
    this.viewRef = new WeakReference<EjectaGLSurfaceView>(ejectaGLSurfaceView);
    this.resourcePath = resourcePath;
    this.assets = context.getResources().getAssets();
    this.debug = debug;
    this.errorListener = errorListener;
    this.density = density;
    AppLifecycleHandler.ensureInitialized();
  }

  /**
   * Posts straight to the view's event queue without asking for a render; it is dropped when
   * destroyed or when the view is gone.
   */
  void postToView(Runnable runnable) {
    if (destroyed) return;
    EjectaGLSurfaceView surfaceView = viewRef.get();
    if (surfaceView != null) {
      surfaceView.queueEvent(runnable);
    }
  }

  /**
   * Unlike postTask it returns no id, so it cannot be cancelled. It is refused after destroy or
   * release, and it runs after all pending tasks in the same frame.
   */
  public void queueTask(final Runnable runnable) {
    if (destroyed || released) return;
    EjectaGLSurfaceView surfaceView = viewRef.get();
    if (surfaceView != null) {
      synchronized (runnableQueue) {
        runnableQueue.add(runnable);
        surfaceView.requestRender();
      }
    }
  }

  @Keep
  public void requestRender() {
    if (destroyed) {
      BLog.d("EjectaRender:notifyRenderThread destoried");
      return;
    }
    EjectaGLSurfaceView surfaceView = viewRef.get();
    if (surfaceView == null) {
      BLog.e("EjectaRender:notifyRenderThread surfaceView == null");
      return;
    }
    surfaceView.requestRender();
  }

  /**
   * Example: with scaleX 1080 and width 540 the view scale is 2.0. A zero size gives scale 0
   * instead of dividing by zero. It then calls SurfaceView's private updateSurface through
   * reflection; if that throws, it re-applies the view's current mFormat through the holder.
   */
  @Keep
  public void requestChangeSize(int width, int height) {
    EjectaGLSurfaceView surfaceView = viewRef.get();
    if (surfaceView != null) {
      surfaceView.getHolder().setFixedSize(width, height);
      surfaceView.setViewScale(width == 0 ? 0 : scaleX / width, height == 0 ? 0 : scaleY / height);
      try {
        if (updateSurfaceMethod == null) {
          updateSurfaceMethod = SurfaceView.class.getDeclaredMethod("updateSurface");
          updateSurfaceMethod.setAccessible(true);
        }
        updateSurfaceMethod.invoke(surfaceView);
      } catch (Throwable t) {
        BLog.e(TAG, t);
        try {
          if (formatField == null) {
            formatField = SurfaceView.class.getDeclaredField("mFormat");
            formatField.setAccessible(true);
          }
          int format = formatField.getInt(surfaceView);
          surfaceView.getHolder().setFormat(format);
        } catch (Throwable t2) {
          BLog.e(TAG, t2);
        }
      }
    }
  }

  public void setScale(float x, float y) {
    this.scaleX = x;
    this.scaleY = y;
  }

  public boolean isReady() {
    EjectaGLSurfaceView surfaceView = viewRef.get();
    if (surfaceView == null) {
      return false;
    }
    return surfaceView.ready();
  }

  /**
   * Returns false without any native call while destroyed, released or paused. Both lists are
   * copied and cleared under their locks, then run outside the locks, so a task that posts more
   * work does not block; that work waits for the next frame.
   */
  @Override
  public boolean onDrawFrame(GL10 gl10) {
    if (destroyed || released || paused) return false;
    drawn = false;
    List<Runnable> pen;
    synchronized (pendingTasks) {
      pen = new ArrayList<>(pendingTasks.size());
      for (PendingTask pt : pendingTasks) pen.add(pt.runnable);
      pendingTasks.clear();
    }
    List<Runnable> queue;
    synchronized (runnableQueue) {
      queue = new ArrayList<>(runnableQueue.size());
      for (Runnable r : runnableQueue) queue.add(r);
      runnableQueue.clear();
    }

    // If nothing was queued, no native call happens and false is returned, so requestRender alone
    // produces no frame.
    if (!pen.isEmpty() || !queue.isEmpty()) {
      {
        // The order is: prepare draw, native message queue, postTask tasks, queueTask tasks, end
        // draw. Each call's failure is caught on its own, with V8Exception sent to errorListener
        // and anything else logged, so one failing task does not skip the rest.
        nativePrepareDraw();
        try {
          nativeConsumeMessageQueue();
        } catch (V8Exception v8Exception) {
          errorListener.notifyV8Error(v8Exception);
        } catch (Exception e) {
          BLog.e(TAG, e);
        }
        for (Runnable r : pen) {
          try {
            r.run();
          } catch (V8Exception v8Exception) {
            errorListener.notifyV8Error(v8Exception);
          } catch (Exception e) {
            BLog.e(TAG, e);
          }
        }
        for (Runnable r : queue) {
          try {
            r.run();
          } catch (V8Exception v8Exception) {
            errorListener.notifyV8Error(v8Exception);
          } catch (Exception e) {
            BLog.e(TAG, e);
          }
        }
        drawn = nativeEndDraw();
      }
      // firstFrameSent makes onFrameDrawn fire once per renderer, only after nativeEndDraw first
      // reports a drawn frame.
      if (drawn && !firstFrameSent) {
        onFrameDrawn();
        firstFrameSent = true;
      }
    } else {
      drawn = false;
    }
    return drawn;
  }

  private native void nativePrepareDraw();
  private native boolean nativeEndDraw();
  private native void nativeConsumeMessageQueue();

  /**
   * Runs on each surface creation, but native initialization happens once. Because it holds the
   * preInitTasks lock, a setter that checks initialized under the same lock either buffers its
   * call before this point or sees initialized as true. Buffered calls, including destroy, pause
   * and resume, run in the order they were added and are then cleared.
   */
  @Override
  public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
    if (!initialized) {
      synchronized (preInitTasks) {
        if (!initialized) {
          nativeInitialize(errorListener);
          initialized = true;
        }
        for (Runnable r : preInitTasks) {
          r.run();
        }
        preInitTasks.clear();
      }
    }
    surfaceReady = true;
  }

  private native void nativeInitialize(V8Engine ejejtaJSEngine);

  /**
   * Example: created, then changed(1080,1920), calls nativeCreated and onEngineReady. A later
   * changed(1920,1080) with no creation before it calls only nativeChanged. A new creation
   * followed by a change calls nativeRecreated and onRecreate. surfaceReady is cleared in every
   * branch, so each creation is used once.
   */
  @Override
  public void onSurfaceChanged(GL10 gl10, int w, int h) {
    if (destroyed || released) return;
    width = w;
    height = h;
    if (surfaceReady && !created) {
      surfaceReady = false;
      created = true;
      this.nativeCreated(assets, resourcePath, w, h, debug, density);
      onSurfaceResized(w, h);
    } else if (surfaceReady) {
      surfaceReady = false;
      this.nativeRecreated(w, h);
      onSurfaceRecreated(w, h);
    } else {
      surfaceReady = false;
      this.nativeChanged(w, h);
    }
  }

  /**
   * Returns -1 when destroyed, released or the view is gone. Otherwise the id stays valid for
   * removeTask until the next frame drains the list.
   */
  public long postTask(Runnable runnable) {
    if (destroyed || released) return -1;
    EjectaGLSurfaceView surfaceView = viewRef.get();
    if (surfaceView == null) {
      return -1;
    }
    long id = idCounter.incrementAndGet();
    synchronized (pendingTasks) {
      pendingTasks.add(new PendingTask(runnable, id));
    }
    surfaceView.requestRender();
    return id;
  }

  /**
   * Passes the int to the view's setFrameRate and returns its result. It returns false when
   * destroyed or when the view is gone.
   */
  public boolean dispatchEvent(int event) {
    if (destroyed) {
      BLog.d("EjectaRender:notifyRenderThread destoried");
      return false;
    }
    EjectaGLSurfaceView surfaceView = viewRef.get();
    if (surfaceView == null) {
      BLog.e("EjectaRender:notifyRenderThread surfaceView == null");
      return false;
    }
    return surfaceView.setFrameRate(event);
  }

  /**
   * Linear scan that removes the first matching id and stops. Unknown, -1 or already-run ids leave
   * the list unchanged.
   */
  public void removeTask(long id) {
    if (destroyed || released) return;
    synchronized (pendingTasks) {
      for (int i = 0; i < pendingTasks.size(); i++) {
        PendingTask pendingTask = pendingTasks.get(i);
        if (pendingTask.id == id) {
          pendingTasks.remove(i);
          return;
        }
      }
    }
  }

  private native void nativeCreated(AssetManager asset, String resourcePath, int w, int h, boolean isDebug, float ppdp);

  private native void nativeChanged(int w, int h);

  private native void nativeRecreated(int w, int h);

  private native void nativeDestory(long nativeHandle);

  /**
   * Subclasses overriding these hooks must call super, or the listener callbacks stop firing.
   */
  @CallSuper
  protected void onSurfaceResized(int w, int h) {
    if (listener != null) {
      listener.onEngineReady();
    }
  }

  @CallSuper
  protected void onSurfaceRecreated(int w, int h) {
    if (listener != null) {
      listener.onRecreate();
    }
  }

  @CallSuper
  protected void onFrameDrawn() {
    if (listener != null) {
      listener.onFirstFrame();
    }
  }

  /**
   * Sets destroyed first, so new posts are refused at once. Before initialization, teardown is
   * buffered and runs right after nativeInitialize in onSurfaceCreated. Otherwise it runs directly
   * when the view reports ready(), or is queued on the view's event queue. Teardown always clears
   * both task lists before nativeDestory.
   */
  void destroy() {
    destroyed = true;
    EjectaGLSurfaceView surfaceView = viewRef.get();
    if (surfaceView != null) {
      if (!initialized) {
        synchronized (preInitTasks) {
          if (!initialized) {
            preInitTasks.add(new Runnable() {
              @Override
              public void run() {
                synchronized (runnableQueue) {
                  runnableQueue.clear();
                }
                synchronized (pendingTasks) {
                  pendingTasks.clear();
                }
                // nativeHandle is read when this runnable runs, not when destroy was called.
                nativeDestory(nativeHandle);
              }
            });
            return;
          }
        }
      }
      if (surfaceView.ready()) {
        synchronized (runnableQueue) {
          runnableQueue.clear();
        }
        synchronized (pendingTasks) {
          pendingTasks.clear();
        }
        nativeDestory(nativeHandle);
      } else {
        surfaceView.queueEvent(new Runnable() {
          @Override
          public void run() {
            synchronized (runnableQueue) {
              runnableQueue.clear();
            }
            synchronized (pendingTasks) {
              pendingTasks.clear();
            }
            nativeDestory(nativeHandle);
          }
        });
      }
    }
  }

  /**
   * Uses the same three-way dispatch as destroy. Setting paused next to nativePause makes
   * onDrawFrame return early from then on.
   */
  public void pause() {
    EjectaGLSurfaceView surfaceView = viewRef.get();
    if (surfaceView != null) {
      if (!initialized) {
        synchronized (preInitTasks) {
          if (!initialized) {
            preInitTasks.add(new Runnable() {
              @Override
              public void run() {
                paused = true;
                nativePause();
              }
            });
            return;
          }
        }
      }
      if (surfaceView.ready()) {
        paused = true;
        nativePause();
      } else {
        surfaceView.queueEvent(new Runnable() {
          @Override
          public void run() {
            paused = true;
            nativePause();
          }
        });
      }
    }
  }

  /**
   * Also asks for a render so drawing restarts. The queued branch goes through this class's
   * requestRender, which checks destroyed and the view again.
   */
  public void resume() {
    EjectaGLSurfaceView surfaceView = viewRef.get();
    if (surfaceView != null) {
      if (!initialized) {
        synchronized (preInitTasks) {
          if (!initialized) {
            preInitTasks.add(new Runnable() {
              @Override
              public void run() {
                paused = false;
                nativeResume();
              }
            });
            return;
          }
        }
      }
      if (surfaceView.ready()) {
        paused = false;
        nativeResume();
        surfaceView.requestRender();
      } else {
        surfaceView.queueEvent(new Runnable() {
          @Override
          public void run() {
            paused = false;
            nativeResume();
            requestRender();
          }
        });
      }
    }
  }

  private native void nativePause();
  private native void nativeResume();

  @Keep
  private long nativeHandle;
  private native void nativeBufferPreserved();

  /**
   * Before initialization the call is buffered in preInitTasks; afterwards the native setter is
   * called directly on the caller's thread. setTempPath, setAvailableSpace and setDebug follow the
   * same pattern.
   */
  public void setPersistPath(final String path) {
    if (!initialized) {
      synchronized (preInitTasks) {
        if (!initialized) {
          preInitTasks.add(new Runnable() {
            @Override
            public void run() {
              nativeSetResourcePersistPath(path);
            }
          });
          return;
        }
      }
    }
    this.nativeSetResourcePersistPath(path);
  }

  private native void nativeSetResourcePersistPath(String path);

  public void setTempPath(final String path) {
    if (!initialized) {
      synchronized (preInitTasks) {
        if (!initialized) {
          preInitTasks.add(new Runnable() {
            @Override
            public void run() {
              nativeSetResourceTempPath(path);
            }
          });
          return;
        }
      }
    }
    this.nativeSetResourceTempPath(path);
  }

  public void setAvailableSpace(final long availableSpace) {
    if (!initialized) {
      synchronized (preInitTasks) {
        if (!initialized) {
          preInitTasks.add(new Runnable() {
            @Override
            public void run() {
              nativeSetResourceAvailableSpace(availableSpace);
            }
          });
          return;
        }
      }
    }
    this.nativeSetResourceAvailableSpace(availableSpace);
  }

  /**
   * Separate from the constructor's debug flag, which is only passed to nativeCreated.
   */
  public void setDebug(final boolean debug) {
    if (!initialized) {
      synchronized (preInitTasks) {
        if (!initialized) {
          preInitTasks.add(new Runnable() {
            @Override
            public void run() {
              nativeDebug(debug);
            }
          });
          return;
        }
      }
    }
    this.nativeDebug(debug);
  }

  private native void nativeSetResourceTempPath(String path);
  private native void nativeSetResourceAvailableSpace(long availableSpace);
  private native void nativeDebug(boolean debug);
  private native void nativeOnKeyDown(int keyCode);
  private native void nativeOnKeyUp(int keyCode);
  private native void nativeOnSensorChanged(float x, float y, float z);
  private native void nativeTouch(String method, JNIV8GenericObject touches);

  /**
   * Only sets the flag. After this, drawing, posting and touches are refused, but unlike destroy
   * no native teardown runs.
   */
  void release() {
    released = true;
  }

  private native JNIV8GenericObject nativeGetOpenDataGlobalObject();
  private native void nativeOpenDataContextEnter();
  private native void nativeInitOpenDataContext();

  /**
   * Touches are dropped silently when destroyed, when released, when touches is null, or before
   * initialization.
   */
  void touch(String method, JNIV8GenericObject touches) {
    if (!destroyed && !released && touches != null && initialized) {
      nativeTouch(method, touches);
    }
  }

  /**
   * These open-data calls go straight to native code with no destroyed, released or initialized
   * checks.
   */
  public void initOpenDataContext() {
    nativeInitOpenDataContext();
  }

  public JNIV8GenericObject getOpenDataGlobalObject() {
    return nativeGetOpenDataGlobalObject();
  }

  public void enterOpenDataContext() {
    nativeOpenDataContextEnter();
  }

  /**
   * May be null; each hook checks it before calling.
   */
  public void setListener(CanvasEventListener listener) {
    this.listener = listener;
  }
}
