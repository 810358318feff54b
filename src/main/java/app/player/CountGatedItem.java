package app.player;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;

/** The reply count above a reply list (an Integer item), shown once the list's beginning is reached. */
public final class CountGatedItem extends BoolGatedItem {
    private final ObservableInt count;

    public CountGatedItem(ObservableInt count, ObservableBoolean gate) {
        super(count, gate);
        this.count = count;
        count.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                notifyItemRangeChanged(0, getCount());
            }
        });
    }

    @Override
    public Object getItem(int pos) {
        return count.get();
    }
}
