/*
 * Static factories for the converters the list presenters use. Each mapper method returns a method
 * reference into CommentStateFactory. createPresenter combines one of them with a visibility
 * policy into a converter that builds a new row view model for every raw item it is given.
 */
package app.player;

import android.databinding.ObservableInt;


/**
 * Pairs each list with a CommentState factory. It also builds presenters that wrap a comment's
 * view model (comment2.comments.viewmodel.CommentItemViewModel) into a CommentItemViewModel.
 */
public final class CommentPresenters {

    public static Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentState> pinnedMapper() {
        // pinnedMapper returns createModeratorState; CommentListController uses it for the root
        // items section.
        return CommentStateFactory::createModeratorState;
    }

    public static Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentState> replyCountMapper() {
        return CommentStateFactory::createBaseState;
    }

    public static Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentState> likeMapper() {
        return CommentStateFactory::createHighlightedState;
    }

    public static Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentState> timeMapper() {
        // timeMapper returns createSimpleState; CommentListController uses it for the reply items
        // section.
        return CommentStateFactory::createSimpleState;
    }

    public static Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentState> hotMapper() {
        return CommentStateFactory::createReplyCountState;
    }

    public static Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentState> authorMapper() {
        return CommentStateFactory::createConditionalState;
    }

    public static Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentState> floorMapper() {
        return CommentStateFactory::createMessageState;
    }

    public static Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentItemViewModel>
    createPresenter(Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentState> mapper) {
        // The single-argument form passes a null policy to each row view model.
        return createPresenter(mapper, null);
    }

    public static Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentItemViewModel>
    createPresenter(Converter<com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel, CommentState> mapper, CommentVisibilityPolicy policy) {
        // There is no caching: each convert call runs the mapper and creates a fresh
        // CommentItemViewModel, so converting the same item twice gives two objects.
        return item -> new CommentItemViewModel(item, mapper.convert(item), policy);
    }

    public static Converter<Integer, Integer> forwardConverter(final ObservableInt offset) {
        // The forward and reverse converters wrap the given ObservableInt in SubtractOffset and
        // AddOffset respectively.
        return new SubtractOffset(offset);
    }

    public static Converter<Integer, Integer> reverseConverter(final ObservableInt offset) {
        return new AddOffset(offset);
    }
}
