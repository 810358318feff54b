package app.player;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.j;

public final class ObservableUtils {

    /**
     * An unchecked downcast: any other type throws ClassCastException. Null passes the cast, but
     * get() then throws.
     */
    public static ObservableBoolean toObservableBoolean(j observable) {
        return (ObservableBoolean) observable;
    }

    public static boolean getBoolean(j observable) {
        return toObservableBoolean(observable).get();
    }

    public static ObservableInt toObservableInt(j observable) {
        return (ObservableInt) observable;
    }

    public static int getInt(j observable) {
        return toObservableInt(observable).get();
    }
}
