/*
 * Builds the text for a folded-comments entry and routes clicks on it. The constructor builds
 * foldText once, always ending with a clickable rules link. After that, each change to the folder
 * observable rebuilds it and adds the link only when the folder has a non-empty rule. The link
 * span covers the trailing rule text and opens the fold-rule URI. A click on the entry itself goes
 * to the comment or reply path depending on the primary id.
 */
package app.player;

import android.content.Context;
import android.databinding.Observable;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.app.comm.comment2.comments.viewmodel.PrimaryFoldedViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.TagClickableSpan;
import com.bilibili.app.comm.comment2.model.BiliCommentFolder;

public class PrimaryFoldedItemViewModel extends CommentAction {
    private PrimaryFoldedViewModel viewModel;
    private CommentVisibilityPolicy listener;
    public final ObservableField<CharSequence> foldText = new ObservableField<>();
    public final GuardedMapper<View, Void> foldClick = new GuardedMapper<>(new Mapper<View, Void>() {
        @Override
        public Void map(View view) {
            // The policy may consume the click; otherwise the view model's own action runs.
            if (viewModel.getPrimaryId() == 0) {
                ReplyInfoEyesReporter.reportFoldingReplyClick(1);
                if (listener == null || !listener.onFoldedCommentsClick(viewModel.getCommentContext())) {
                    return viewModel.commentAction.map(null);
                }
                return null;
            }
            ReplyInfoEyesReporter.reportFoldingReplyClick(2);
            if (listener == null || !listener.onFoldedRepliesClick(viewModel)) {
                return viewModel.replyAction.map(null);
            }
            return null;
        }
    });

    public PrimaryFoldedItemViewModel(PrimaryFoldedViewModel viewModel, CommentVisibilityPolicy listener) {
        this.viewModel = viewModel;
        this.viewModel.folder.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if (PrimaryFoldedItemViewModel.this.viewModel != null) {
                    BiliCommentFolder folder = PrimaryFoldedItemViewModel.this.viewModel.folder.get();
                    // Stays empty when the folder is null or has no rule, and the text is then
                    // built and set without a link.
                    String rule = "";
                    if (folder != null && !TextUtils.isEmpty(folder.rule)) {
                        rule = PrimaryFoldedItemViewModel.this.viewModel.getContext().getString(AppResources2.StringResources.comment2_fold_rules);
                    }
                    PrimaryFoldedViewModel.FoldType type = PrimaryFoldedItemViewModel.this.viewModel.foldType.get();
                    // A null fold type leaves foldText as it was.
                    if (type != null) {
                        String text = buildFoldText(PrimaryFoldedItemViewModel.this.viewModel.getContext(), rule, type);
                        if (TextUtils.isEmpty(rule)) {
                            PrimaryFoldedItemViewModel.this.foldText.set(text);
                            return;
                        }
                        // The span covers the last rule.length() characters, relying on the
                        // formatted string ending with the rule text; for a 15-character text and
                        // a 5-character rule it spans 10 to 15.
                        CharSequence ruleText = applyFoldLink(text, text.length() - rule.length(), text.length());
                        PrimaryFoldedItemViewModel.this.foldText.set(ruleText);
                    }
                }
            }
        });
        this.listener = listener;
        // The initial build always appends the rules link and passes foldType straight to the
        // switch, so foldType must be set by now.
        bindFoldText(viewModel.getContext(), this.viewModel.foldType.get());
    }

    private void bindFoldText(Context context, PrimaryFoldedViewModel.FoldType type) {
        String rule = context.getString(AppResources2.StringResources.comment2_fold_rules);
        String result = buildFoldText(context, rule, type);
        CharSequence ruleText = applyFoldLink(result, result.length() - rule.length(), result.length());
        this.foldText.set(ruleText);
    }

    private String buildFoldText(Context context, String rule, PrimaryFoldedViewModel.FoldType type) {
        String str = "";
        switch (type) {
            // COMMENT and REPLY pick different format strings with the rule as the argument; any
            // other type yields an empty string.
            case COMMENT:
                return context.getString(AppResources2.StringResources.comment2_folded_comments, rule);
            case REPLY:
                return context.getString(AppResources2.StringResources.comment2_folded_replies, rule);
            default:
                return str;
        }
    }

    private CharSequence applyFoldLink(String text, int start, int end) {
        SpannableString ss = SpannableString.valueOf(text);
        ss.setSpan(new TagClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ReplyInfoEyesReporter.reportFoldingReplyClick(3);
                String url = PrimaryFoldedItemViewModel.this.viewModel.getFoldRule();
                // An empty fold-rule URL makes the click only report, with no navigation.
                if (!TextUtils.isEmpty(url)) {
                    FollowingRouter.openUriResolver(widget.getContext(), url);
                }
            }
        }, start, end, 33);
        return ss;
    }
}
