/*
 * Row holder for a blocked primary comment. create inflates its layout against the parent without
 * attaching it. bindData only hands the item model to the binding, so the layout's binding
 * expressions draw everything.
 */
package app.player;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public final class BlockedCommentHolder extends BindingHolder<CommentBindingBase, CommentItemViewModel> {
    public BlockedCommentHolder(CommentBindingBase binding) {
        super(binding);
    }

    @Override
    public void bindData(CommentBindingBase binding, CommentItemViewModel commentData) {
        binding.setViewModel(commentData);
    }

    public static BlockedCommentHolder create(ViewGroup parent) {
        CommentBindingBase item = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.bili_app_list_item_comment2_primary_comment_blocked, parent, false);
        return new BlockedCommentHolder(item);
    }
}
