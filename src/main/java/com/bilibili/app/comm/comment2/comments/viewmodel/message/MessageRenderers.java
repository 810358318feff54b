/*
 * Formats a comment's message by running it through a fixed, ordered chain of span processors.
 * There are three chains: one with every processor, one without the pinned label, and one for
 * name-prefixed text that also leaves out emotes and votes. formatWithName then hands the
 * processed message to UserNameLabel so the author name span is added last.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel.message;

import android.content.Context;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;

import java.util.ArrayList;
import java.util.List;

public final class MessageRenderers {
    /**
     * Each processor exists once and is shared by all three chains and by every call from any
     * comment.
     */
    private static final PinnedTopRenderer pinnedTopRenderer = new PinnedTopRenderer();
    private static final EmoteRenderer emoteRenderer = new EmoteRenderer();
    private static final AvLinkRenderer avRenderer = new AvLinkRenderer();
    private static final CvLinkRenderer cvRenderer = new CvLinkRenderer();
    private static final MentionProcessor mentionProcessor = new MentionProcessor();
    private static final TopicTextProcessor topicProcessor = new TopicTextProcessor();
    private static final UrlLinkProcessor urlProcessor = new UrlLinkProcessor();
    private static final VoteTextProcessor voteProcessor = new VoteTextProcessor();

    /**
     * Emotes run first and the pinned label second, so the label is inserted in front of text that
     * has already been through the emote pass.
     */
    private static final List<SpanProcessor> allProcessors = new ArrayList<>();
    /**
     * The same order as allProcessors minus the pinned label.
     */
    private static final List<SpanProcessor> richProcessors = new ArrayList<>();
    /**
     * Only link-style processors: no emotes, pinned label or votes.
     */
    private static final List<SpanProcessor> nameLabelProcessors = new ArrayList<>();

    static {
        allProcessors.add(emoteRenderer);
        allProcessors.add(pinnedTopRenderer);
        allProcessors.add(avRenderer);
        allProcessors.add(cvRenderer);
        allProcessors.add(mentionProcessor);
        allProcessors.add(topicProcessor);
        allProcessors.add(urlProcessor);
        allProcessors.add(voteProcessor);

        richProcessors.add(emoteRenderer);
        richProcessors.add(avRenderer);
        richProcessors.add(cvRenderer);
        richProcessors.add(mentionProcessor);
        richProcessors.add(topicProcessor);
        richProcessors.add(urlProcessor);
        richProcessors.add(voteProcessor);

        nameLabelProcessors.add(avRenderer);
        nameLabelProcessors.add(cvRenderer);
        nameLabelProcessors.add(mentionProcessor);
        nameLabelProcessors.add(topicProcessor);
        nameLabelProcessors.add(urlProcessor);
    }

    /**
     * Reads the current message from the state, so a null message reaches the first processor
     * unchanged.
     */
    public static CharSequence formatAll(Context context,
                                         CommentContext commentContext,
                                         CommentItemViewModel.CommentState state) {
        CharSequence message = state.message.get();
        return applyAll(context, commentContext, message, state, allProcessors);
    }

    public static CharSequence formatWithoutPinned(Context context,
                                                   CommentContext commentContext,
                                                   CommentItemViewModel.CommentState state) {
        CharSequence message = state.message.get();
        return applyAll(context, commentContext, message, state, richProcessors);
    }

    /**
     * Runs the link processors first, then builds the user name span around their result.
     */
    public static CharSequence formatWithName(Context context,
                                              CommentContext commentContext,
                                              CommentItemViewModel.CommentInfo data,
                                              CommentItemViewModel.CommentState state) {
        CharSequence message = state.message.get();
        message = applyAll(context, commentContext, message, state, nameLabelProcessors);
        return UserNameLabel.buildUserNameSpan(context, data, state, message);
    }

    /**
     * Each processor receives the previous processor's output, so order matters; an empty list
     * returns the message unchanged.
     */
    private static CharSequence applyAll(Context context,
                                         CommentContext commentContext,
                                         CharSequence message,
                                         CommentItemViewModel.CommentState state,
                                         List<SpanProcessor> processors) {
        CharSequence result = message;
        for (int i = 0, size = processors.size(); i < size; ++i) {
            result = processors.get(i).process(context, commentContext, result, state);
        }
        return result;
    }
}
