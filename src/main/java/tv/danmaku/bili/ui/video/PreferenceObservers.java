/*
 * Process-wide store of boolean player settings with per-key change notification. setFlag writes
 * through PlayerSettings and then notifies the observers registered for that key with addObserver,
 * while getFlag reads straight from PlayerSettings. Each key has its own Observable, which is
 * created on the first addObserver and dropped when removeObserver leaves it empty.
 */
package tv.danmaku.bili.ui.video;

import app.player.PlayerSettings;

import com.bilibili.base.BiliContext;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores boolean settings and notifies observers registered for a key when it changes.
 */
public class PreferenceObservers {
    private static PreferenceObservers instance;
    /**
     * Keys with no observers have no entry here, so notifyChanged on such a key does nothing.
     */
    private Map<String, KeyObservable> observers = new ConcurrentHashMap<>();

    private PreferenceObservers() {
    }

    public static PreferenceObservers getInstance() {
        if (instance == null) {
            synchronized (PreferenceObservers.class) {
                if (instance == null) {
                    instance = new PreferenceObservers();
                }
            }
        }
        return instance;
    }

    public void setFlag(String key, boolean value) {
        PlayerSettings.setBoolean(BiliContext.getApplication(), key, value);
        // Observers run on the caller's thread after the value has been stored, so they read the
        // new value.
        notifyChanged(key);
    }

    public boolean getFlag(String key, boolean defValue) {
        return PlayerSettings.getBoolean(BiliContext.getApplication(), key, defValue);
    }

    public void addObserver(String key, Observer observer) {
        KeyObservable observable = observers.get(key);
        if (observable == null) {
            observable = new KeyObservable();
            observers.put(key, observable);
        }

        observable.addObserver(observer);
    }


    private void notifyChanged(String key) {
        KeyObservable observable = observers.get(key);
        if (observable != null) {
            observable.setChanged();
            observable.notifyObservers();
        }
    }

    public void removeObserver(String key, Observer observer) {
        Observable observable = observers.get(key);
        if (observable != null) {
            observable.deleteObserver(observer);
            if ((observable.countObservers() == 0)) {
                observers.remove(key);
            }
        }
    }

    private class KeyObservable extends Observable {
        @Override
        public synchronized void setChanged() {
            super.setChanged();
        }
    }
}
