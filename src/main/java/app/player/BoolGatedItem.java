package app.player;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;

import com.bilibili.app.comm.comment2.comments.viewmodel.LoadState;

/** The load-more footer of a comment list: one item, present while its gate is open. */
public final class BoolGatedItem extends Section3 {
    private final ViewModelPair pair;
    private final ObservableBoolean gate;

    /** A footer that is always present. */
    public BoolGatedItem(ViewModelPair pair) {
        this(pair, new ObservableBoolean(true));
    }

    public BoolGatedItem(ViewModelPair pair, ObservableBoolean gate) {
        this.pair = pair;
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
        return pair;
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
