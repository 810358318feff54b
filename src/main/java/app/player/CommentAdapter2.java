/*
 * Builds a flat item list for one comment: its replies, trimmed to the context's page size,
 * followed by a single reply-count row. Both sit in a section list whose listener can be replaced
 * later. Counts and lookups delegate to that section list.
 */
package app.player;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

public final class CommentAdapter2 extends CommentAction {
    private CommentItemViewModel viewModel;
    private SectionList adapterHelper;

    public CommentAdapter2(CommentItemViewModel viewModel) {
        this(viewModel, null);
    }

    public CommentAdapter2(CommentItemViewModel viewModel, SectionList.Listener listener) {
        this.viewModel = viewModel;
        this.adapterHelper = new SectionList(listener);
        updateItems();
    }

    public void addListener(SectionList.Listener listener) {
        adapterHelper.setListener(listener);
    }

    private void updateItems() {
        // Removes replies from the end until the count fits the page size. For example, 25 replies
        // with a page size of 20 loses the last 5. This changes the view model's own replies list.
        while (viewModel.replies.size() > viewModel.getCommentContext().getPageSize()) {
            viewModel.replies.remove(viewModel.replies.size() - 1);
        }
        // Replies come first, so the reply-count row is always the last item.
        adapterHelper.add(new MappedList(viewModel.replies,
                CommentPresenters.createPresenter(CommentPresenters.likeMapper())));
        adapterHelper.add(new ReplyCountItem(viewModel));
    }

    public int getItemCount() {
        return adapterHelper.getCount();
    }

    public Object getItem(int index) {
        return adapterHelper.getItem(index);
    }
}
