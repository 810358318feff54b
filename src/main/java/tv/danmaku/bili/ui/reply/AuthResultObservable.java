/*
 * Broadcasts an auth result message to observers kept in one class-wide list. Each new instance
 * copies whatever is registered at construction time, so observers registered afterwards reach
 * only instances created later.
 */
package tv.danmaku.bili.ui.reply;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import tv.danmaku.bili.cb.AuthResultCbMsg;

public class AuthResultObservable extends Observable {
    @Nullable
    private static List<Observer> observers = null;

    public AuthResultObservable() {
        synchronized (AuthResultObservable.class) {
            if (observers != null) {
                for (Observer observer : observers) {
                    addObserver(observer);
                }
            }
        }
    }

    public void dispatchAuthResult(AuthResultCbMsg msg) {
        // Without setChanged, Observable.notifyObservers returns without notifying anyone.
        setChanged();
        notifyObservers(msg);
    }

    public static synchronized void registerObserver(Observer observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    public static synchronized void unregisterObserver(Observer observer) {
        if (observers != null) {
            observers.remove(observer);
            // The list is dropped when it becomes empty, so constructors skip copying until
            // something registers again.
            if (observers.size() == 0) {
                observers = null;
            }
        }
    }
}
