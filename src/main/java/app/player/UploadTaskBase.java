/*
 * Keeps the listener and observer lists for upload drivers and fans events out to them by integer
 * code. notifyListeners also writes each code it dispatches into state, so state follows the
 * events that listeners receive. notifyCallbacks forwards only start, pause and finish to
 * UploadTaskObserver, passing along the VideoUploadTask. Subclasses supply the rest of
 * UploadController and hold the delegate given to the constructor.
 */
package app.player;

import com.bilibili.upper.videoup.UploadTaskObserver;
import com.bilibili.upper.videoup.VideoUploadTask;

import java.util.ArrayList;
import java.util.List;

public abstract class UploadTaskBase implements UploadController {
    private final List<TaskListener> listeners;
    private final List<UploadTaskObserver> callbacks;
    final UploadController delegate;
    int state;

    UploadTaskBase(UploadController delegate) {
        listeners = new ArrayList<>();
        callbacks = new ArrayList<>();
        this.delegate = delegate;
    }

    /**
     * Ignores null and already registered listeners, so each listener gets each event once.
     */
    @Override
    public void addListener(TaskListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(TaskListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    void addCallback(UploadTaskObserver callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    void removeCallback(UploadTaskObserver callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    /**
     * state is assigned inside the loop, so an event changes it only when at least one listener is
     * registered. Codes 3, 9, 10 and 11 all reach onFailure with msg, and any other unlisted code
     * does nothing. Example: code 4 with two listeners sets state to 4 and calls onProgress(msg)
     * on both.
     */
    void notifyListeners(int code, String msg) {
        if (listeners.size() != 0) {
            for (int i = 0; i < listeners.size(); i++) {
                switch (code) {
                    case 1:
                        state = 1;
                        listeners.get(i).onStart();
                        break;
                    case 2:
                        state = 2;
                        listeners.get(i).onPause();
                        break;
                    case 3:
                        state = 3;
                        listeners.get(i).onFailure(msg);
                        break;
                    case 4:
                        state = 4;
                        listeners.get(i).onProgress(msg);
                        break;
                    case 5:
                        state = 5;
                        listeners.get(i).onSuccess(msg);
                        break;
                    case 6:
                        state = 6;
                        listeners.get(i).onMessage(msg);
                        break;
                    case 7:
                        state = 7;
                        listeners.get(i).onCancel();
                        break;
                    case 9:
                        state = 9;
                        listeners.get(i).onFailure(msg);
                        break;
                    case 10:
                        state = 10;
                        listeners.get(i).onFailure(msg);
                        break;
                    case 11:
                        state = 11;
                        listeners.get(i).onFailure(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Codes 1, 2 and 3 go to onTaskStart, onTaskPause and onTaskFinish, and other codes are
     * ignored; unlike notifyListeners, no state is recorded here.
     */
    void notifyCallbacks(int code, VideoUploadTask task) {
        if (callbacks.size() != 0) {
            for (int i = 0; i < callbacks.size(); i++) {
                switch (code) {
                    case 1:
                        callbacks.get(i).onTaskStart(task);
                        break;
                    case 2:
                        callbacks.get(i).onTaskPause(task);
                        break;
                    case 3:
                        callbacks.get(i).onTaskFinish(task);
                        break;
                }
            }
        }
    }
}
