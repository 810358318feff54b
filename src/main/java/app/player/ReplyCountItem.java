package app.player;

import android.databinding.Observable;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

/** The "N replies" entry under a comment's first replies, shown while the comment has replies. */
public final class ReplyCountItem extends Section3 {
    private final ReplyCountModel model;

    public ReplyCountItem(CommentItemViewModel viewModel) {
        model = new ReplyCountModel(viewModel);
        model.hasReplies.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (model.hasReplies.getValue()) {
                    notifyItemRangeInserted(0, 1);
                } else {
                    notifyItemRangeRemoved(0, 1);
                }
            }
        });
    }

    @Override
    public Object getItem(int pos) {
        return model;
    }

    @Override
    public int getCount() {
        return model.hasReplies.getValue() ? 1 : 0;
    }
}
