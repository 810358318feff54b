package app.player;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;

import com.bilibili.app.comm.comment2.comments.viewmodel.LoadState;

/**
 * One item of a comment list, present while its gate is open: the load-more footer, and (through
 * the subclasses) the notice, sort header, hot-comments entry, fold entry and manuscript tip.
 */
public class BoolGatedItem extends Section3 {
    private final Object item;
    private final ObservableBoolean gate;

    /** A footer that is always present. */
    public BoolGatedItem(ViewModelPair pair) {
        this(pair, new ObservableBoolean(true));
    }

    public BoolGatedItem(ViewModelPair pair, ObservableBoolean gate) {
        this((Object) pair, gate);
    }

    protected BoolGatedItem(Object item, ObservableBoolean gate) {
        this.item = item;
        this.gate = gate;
        gate.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (BoolGatedItem.this.gate.get()) {
                    notifyItemRangeInserted(0, 1);
                } else {
                    notifyItemRangeRemoved(0, 1);
                }
            }
        });
    }

    @Override
    public Object getItem(int pos) {
        return item;
    }

    @Override
    public int getCount() {
        return gate.get() ? 1 : 0;
    }

    /** The load state that the footer shows, and the command that loads the next page (a retry). */
    public static final class ViewModelPair {
        public final LoadState viewModel;
        public final GuardedMapper<Void, Boolean> extra;

        public ViewModelPair(LoadState viewModel, GuardedMapper<Void, Boolean> extra) {
            this.viewModel = viewModel;
            this.extra = extra;
        }
    }
}
