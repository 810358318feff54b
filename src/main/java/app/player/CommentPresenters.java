package app.player;

import android.databinding.ObservableInt;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentViewModel;

/**
 * Pairs each list with a CommentState factory. It also builds presenters that wrap a
 * CommentViewModel into a CommentItemViewModel.
 */
public final class CommentPresenters {

    public static Converter<CommentViewModel, CommentState> pinnedMapper() {
        return CommentStateFactory::createModeratorState;
    }

    public static Converter<CommentViewModel, CommentState> replyCountMapper() {
        return CommentStateFactory::createBaseState;
    }

    public static Converter<CommentViewModel, CommentState> likeMapper() {
        return CommentStateFactory::createHighlightedState;
    }

    public static Converter<CommentViewModel, CommentState> timeMapper() {
        return CommentStateFactory::createSimpleState;
    }

    public static Converter<CommentViewModel, CommentState> hotMapper() {
        return CommentStateFactory::createReplyCountState;
    }

    public static Converter<CommentViewModel, CommentState> authorMapper() {
        return CommentStateFactory::createConditionalState;
    }

    public static Converter<CommentViewModel, CommentState> floorMapper() {
        return CommentStateFactory::createMessageState;
    }

    public static Converter<CommentViewModel, CommentItemViewModel>
    createPresenter(Converter<CommentViewModel, CommentState> mapper) {
        // Without a policy, the item view model gets null.
        return createPresenter(mapper, null);
    }

    public static Converter<CommentViewModel, CommentItemViewModel>
    createPresenter(Converter<CommentViewModel, CommentState> mapper, CommentVisibilityPolicy policy) {
        // Each conversion creates a new CommentItemViewModel, and its state is computed by the
        // mapper at that moment.
        return item -> new CommentItemViewModel(item, mapper.convert(item), policy);
    }

    /**
     * forwardConverter and reverseConverter are built on the same ObservableInt offset and are
     * meant to be used as a pair.
     */
    public static Converter<Integer, Integer> forwardConverter(final ObservableInt offset) {
        return new SubtractOffset(offset);
    }

    public static Converter<Integer, Integer> reverseConverter(final ObservableInt offset) {
        return new AddOffset(offset);
    }
}
