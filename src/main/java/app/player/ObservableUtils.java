/*
 * Casts a data-binding Observable to ObservableBoolean or ObservableInt and reads its current
 * value. The casts throw ClassCastException for an observable of another type, and the get helpers
 * throw NullPointerException for null.
 */
package app.player;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.Observable;

public final class ObservableUtils {

    public static ObservableBoolean toObservableBoolean(Observable observable) {
        return (ObservableBoolean) observable;
    }

    public static boolean getBoolean(Observable observable) {
        return toObservableBoolean(observable).get();
    }

    public static ObservableInt toObservableInt(Observable observable) {
        return (ObservableInt) observable;
    }

    public static int getInt(Observable observable) {
        return toObservableInt(observable).get();
    }
}
