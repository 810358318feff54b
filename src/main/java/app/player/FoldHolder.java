/*
 * Row holder for a folded-comments entry. create inflates its layout against the parent without
 * attaching it, and bindData passes the folded item model to the binding.
 */
package app.player;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class FoldHolder extends BindingHolder<CommentSpanBinding, PrimaryFoldedItemViewModel> {
    public FoldHolder(CommentSpanBinding binding) {
        super(binding);
    }

    @Override
    public void bindData(CommentSpanBinding binding, PrimaryFoldedItemViewModel comment) {
        binding.setComment(comment);
    }

    public static FoldHolder create(ViewGroup parent) {
        CommentSpanBinding item = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.bili_app_list_item_comment2_primary_fold, parent, false);
        return new FoldHolder(item);
    }
}
