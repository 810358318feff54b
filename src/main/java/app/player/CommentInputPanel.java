/*
 * Builds a docking comment input bar inside a caller-supplied FrameLayout and wires up its
 * checkbox, emotion, topic, vote and topic-back controls. setContext must come before bindView,
 * because inflation uses the stored context. bindView must come before bindContext,
 * setEmotionEnabled and the icon methods, which use the inflated views without null checks. The
 * bar stays hidden after bindView until bindContext picks which buttons to show and makes it
 * visible. The topic button loads suggestions through CommentTopicLoader, keyed by the current
 * input text, and feeds them to TopicAdapter; the vote button reads any vote in that same text and
 * opens a publish page with request code 2001.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.MessageVoteSpan;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.VoteUtils;
import com.bilibili.app.comm.comment2.model.BiliCommentTopic;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.okretro.ApiCallback;

public class CommentInputPanel {
    /**
     * Mirrors the checkbox state through its change listener and is read by isChecked.
     */
    protected boolean checked;
    private FrameLayout root;
    private Context context;
    private Fragment fragment;

    /**
     * Controls whether the checkbox and its description are shown; bindView applies it first and
     * setShowTopic changes it later.
     */
    private boolean showTopic = false;
    protected CheckBox checkbox;
    protected TextView descText;
    protected LinearLayout topicLayout;
    private RecyclerView topicRecycler;
    private TopicAdapter topicAdapter;
    /**
     * Last topic data loaded; once it is non-empty, loadTopics reuses it instead of fetching
     * again.
     */
    private BiliCommentTopic topic;
    private CommentTopicLoader topicLoader;

    /**
     * Shared by the vote button and the topic loader; when it is null, topics are searched with an
     * empty keyword.
     */
    private Editable inputText;
    private CommentContext commentContext;
    protected TintImageView topicBackButton;
    private View emotionBadge;

    private TopicClickListener topicClickListener;
    private EmotionClickListener emotionListener;
    protected TintImageView emotionButton;
    protected TintImageView topicButton;
    protected TintImageView voteButton;

    public CommentInputPanel(boolean showTopic) {
        this.showTopic = showTopic;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Inflates the bar into root and looks up every control, so all later view access depends on
     * this call. The topic list gets a horizontal LinearLayoutManager and whatever topic listener
     * is set at this moment.
     */
    public void bindView(FrameLayout root) {
        this.root = root;
        LayoutInflater.from(context).inflate(R.layout.bili_app_layout_comment2_input_bar_docking_sync_timeline, this.root, true);
        // Clipping is turned off so that children placed past root's bounds or into its padding
        // are still drawn.
        this.root.setClipChildren(false);
        this.root.setClipToPadding(false);

        topicLayout = this.root.findViewById(R.id.topic_layout);
        checkbox = this.root.findViewById(R.id.checkbox);
        descText = this.root.findViewById(R.id.desc);
        emotionButton = this.root.findViewById(R.id.emotion);
        topicButton = this.root.findViewById(R.id.topic);
        voteButton = this.root.findViewById(R.id.vote);
        topicBackButton = this.root.findViewById(R.id.topic_back);
        emotionBadge = this.root.findViewById(R.id.emotion_badge);

        checkbox.setOnCheckedChangeListener((button, checked) -> {
            this.checked = checked;
            descText.setSelected(checked);
        });
        // An empty click listener makes root clickable, so taps on the bar's background are
        // consumed instead of reaching views beneath it.
        this.root.setOnClickListener(view -> {
        });
        // Tapping the description toggles the checkbox, which runs the listener above and updates
        // checked and the selected state.
        descText.setOnClickListener(view -> checkbox.toggle());

        emotionButton.setOnClickListener(view -> {
            if (emotionListener != null) {
                emotionListener.onEmotionClick();
            }
        });
        topicButton.setOnClickListener(view -> {
            loadTopics();
            topicLayout.setVisibility(View.VISIBLE);
            // Clearing the listener matters because the back button's fade-out uses the same
            // ViewPropertyAnimator. Otherwise its end callback would set the layout to GONE again
            // when this fade-in finishes.
            topicLayout.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .setListener(null);
            ReplyInfoEyesReporter.reportInputBoxClick(2);
        });

        voteButton.setOnClickListener(view -> {
            // The vote's count field is passed on as the vote id; with no vote in the text the id
            // is 0.
            MessageVoteSpan.Vote vote = VoteUtils.getVoteFromEditable(inputText);
            long voteId = vote != null ? vote.count : 0;
            Uri uri = FollowingRouter.publishVote(view.getContext(), voteId);
            // The page opens only when publishVote returns a URI. A fragment, when set, is
            // preferred so that its result callback receives request code 2001; otherwise the
            // context must be an Activity, and for any other context nothing opens.
            if (uri != null) {
                if (fragment != null) {
                    FollowingRouter.openWebFromFragment(fragment, uri, 2001);
                } else if (view.getContext() instanceof Activity) {
                    FollowingRouter.openWebWithCode(view.getContext(), uri, 2001);
                }
            }

            ReplyInfoEyesReporter.reportInputBoxClick(3);
        });

        topicBackButton.setOnClickListener(view -> {
            // The layout becomes GONE only when the fade-out ends, so it stays visible while it
            // fades.
            topicLayout.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            topicLayout.setVisibility(View.GONE);
                        }
                    });
        });

        // The bar starts hidden, and bindContext is what makes it visible.
        this.root.setVisibility(View.GONE);

        if (showTopic) {
            // 显示话题
            checkbox.setVisibility(View.VISIBLE);
            descText.setVisibility(View.VISIBLE);
        } else {
            // 隐藏话题
            checkbox.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
        }

        topicRecycler = this.root.findViewById(R.id.topic_recycler);
        topicAdapter = new TopicAdapter();
        topicRecycler.setAdapter(topicAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        topicRecycler.setLayoutManager(linearLayoutManager);
        topicAdapter.setClickListener(topicClickListener);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * bottomMarginView is not used; only root's visibility changes, and before bindView nothing
     * happens.
     */
    public void setLayoutVisible(View bottomMarginView, boolean visible) {
        if (root != null) {
            root.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies a change of the topic flag to the checkbox and description. Passing the same value
     * returns early. Before bindView the call is dropped and the flag keeps its old value, so
     * bindView still applies the constructor's value.
     */
    public void setShowTopic(boolean showTopic) {
        if (this.showTopic == showTopic) {
            return;
        }
        if (root == null) {
            return;
        }
        this.showTopic = showTopic;
        if (this.showTopic) {
            // 显示话题
            checkbox.setVisibility(View.VISIBLE);
            descText.setVisibility(View.VISIBLE);
        } else {
            // 隐藏话题
            checkbox.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
        }

    }

    /**
     * Picks which buttons to show from the comment context, then shows the bar; a null context is
     * replaced by a default CommentContext. This must run after bindView, because the vote and
     * topic buttons are used without a check. For example, a context sorted by time but muted
     * hides the vote button, and one that is not shareable hides the topic button.
     */
    public void bindContext(CommentContext commentContext) {
        if (commentContext == null) {
            this.commentContext = new CommentContext();
        } else {
            this.commentContext = commentContext;
        }

        if (this.commentContext.isSortedByTime() && !this.commentContext.isMuted()) {
            voteButton.setVisibility(View.VISIBLE);
        } else {
            voteButton.setVisibility(View.GONE);
        }
        if (this.commentContext.isShareable()) {
            topicButton.setVisibility(View.VISIBLE);
        } else {
            topicButton.setVisibility(View.GONE);
        }
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both keyboard callbacks do nothing here.
     */
    public void onKeyboardShown(boolean hasBottom) {
    }

    public void onKeyboardHidden(boolean hasBottom) {
    }

    public boolean isChecked() {
        return checked;
    }

    public BiliCommentTopic getTopic() {
        return topic;
    }

    /**
     * The Editable is kept by reference, so later edits are seen by the vote button and by the
     * next topic search.
     */
    public void setInputText(Editable inputText) {
        if (inputText == null) {
            this.inputText = null;
        } else {
            this.inputText = inputText;
        }
    }

    /**
     * This reaches the adapter only in bindView or at the next showTopics call, and holders that
     * already exist keep the listener they were built with.
     */
    public void setTopicClickListener(TopicClickListener topicClickListener) {
        this.topicClickListener = topicClickListener;
    }

    public void setEmotionListener(EmotionClickListener emotionListener) {
        this.emotionListener = emotionListener;
    }

    /**
     * Disabling also makes the button unclickable, so the emotion listener cannot fire.
     */
    public void setEmotionEnabled(boolean isEnabled) {
        emotionButton.setEnabled(isEnabled);
        emotionButton.setClickable(isEnabled);
    }

    /**
     * Switches the emotion button to a keyboard icon with the secondary theme tint; showEmojiIcon
     * restores the emoji icon with its own tint.
     */
    public void showKeyboardIcon() {
        emotionButton.setImageDrawable(emotionButton.getResources()
                .getDrawable(R.drawable.ic_comment2_input_keyboard));
        emotionButton.setImageTintList(R.color.theme_color_secondary);
    }

    public void showEmojiIcon() {
        emotionButton.setImageDrawable(emotionButton.getResources()
                .getDrawable(R.drawable.ic_comment2_input_emoji));
        emotionButton.setImageTintList(R.color.daynight_color_text_supplementary_dark);
    }

    /**
     * Fetches topics only when none are cached or the cached data is empty. The loader is created
     * once, with the comment context current at that moment, so a later bindContext does not reach
     * it. For example, the first tap with input "abc" searches "abc", and later taps reuse that
     * result even after the text changes.
     */
    private void loadTopics() {
        if (topic == null || topic.isEmpty()) {
            if (topicLoader == null) {
                topicLoader = new CommentTopicLoader(context, commentContext);
            }
            String keyword = inputText == null ? "" : inputText.toString();
            topicLoader.loadTopic(keyword, new ApiCallback<BiliCommentTopic>() {
                @Override
                public void onSuccess(@Nullable BiliCommentTopic data) {
                    topic = data;
                    showTopics();
                }

                @Override
                public void onError(Throwable t) {

                }

                @Override
                public boolean isCancel() {
                    return root == null || !root.isShown();
                }
            });
        } else {
            showTopics();
        }
    }

    private void showTopics() {
        // The listener is applied again so that one set after bindView reaches holders created
        // from now on.
        topicAdapter.setClickListener(topicClickListener);
        topicAdapter.setTopics(topic);
    }

    public void showBadge() {
        if (emotionBadge != null) {
            emotionBadge.setVisibility(View.VISIBLE);
        }
    }

    public void hideBadge() {
        if (emotionBadge != null) {
            emotionBadge.setVisibility(View.GONE);
        }
    }

    public interface EmotionClickListener {
        void onEmotionClick();
    }

    /**
     * Receives the raw topic string of the tapped item, not its formatted display text.
     */
    public interface TopicClickListener {
        void onTopicSelected(String topic);
    }

    /**
     * Ignores every selection.
     */
    public static class NoOpTopicClickListener implements TopicClickListener {
        @Override
        public void onTopicSelected(String topic) {

        }
    }
}
