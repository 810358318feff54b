/*
 * Bottom dialog with like, dislike, delete and report actions for one video tag. The caller sets
 * the tag and the listener before showing it. On every onStart it pins the window to the bottom
 * and runs bindData, which sets each action's state from the account level and the tag's flags,
 * fills the title and count prompts, and wires the clicks. handleTagClick shows a toast for
 * actions whose view reports not expressed, and forwards the others to the listener.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.video.widgets.TagExpressView;
import tv.danmaku.bili.utils.CountFormatter;

public class TagEditDialog extends AppCompatDialog implements View.OnClickListener {

    private View closeView;
    private TagExpressView likeView;
    private TextView titleView;
    private TagExpressView hateView;
    /**
     * Fixed slot order: 0 like, 1 hate, 2 delete, 3 report. bindData and onDetachedFromWindow both
     * index by it.
     */
    private TagExpressView[] tagViews = new TagExpressView[4];
    private BiliVideoDetail.Tag tag;
    private TagActionListener listener;

    public TagEditDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up here, so bindData works only after onCreate has run. Dialog's
        // lifecycle calls onStart after onCreate.
        setContentView(R.layout.bili_app_layout_tag_edit_dialog);

        closeView = findViewById(R.id.close);
        likeView = (TagExpressView) findViewById(R.id.like);
        tagViews[0] = likeView;
        titleView = (TextView) findViewById(R.id.title);
        hateView = (TagExpressView) findViewById(R.id.hate);
        tagViews[1] = hateView;
        tagViews[2] = (TagExpressView) findViewById(R.id.delete);
        tagViews[3] = (TagExpressView) findViewById(R.id.report);
    }

    /**
     * Requires setTag to have been called, since tag fields are read without a null check. With no
     * account it dismisses but still fills the views below.
     */
    public void bindData() {
        AccountInfo accountInfo = BiliAccount.getInstance(getContext()).getAccountInfo2();
        if (accountInfo != null) {
            tagViews[0].setExpressState(accountInfo.getLevel() >= 1 , tag.hasLike);
            tagViews[1].setExpressState(accountInfo.getLevel() >= 1, tag.hasHate);
            // Delete is always enabled, whatever the account level.
            tagViews[2].setExpressState(true, false);
            tagViews[3].setExpressState(accountInfo.getLevel() >= 1, tag.hasReport);
        } else {
            dismiss();
        }

        // Names longer than 14 characters are cut. A 20-character name shows its first 14
        // characters followed by "...".
        titleView.setText(tag.name.length() > 14 ? tag.name.substring(0, 14) + "..." : tag.name);
        // A zero count switches to a separate prompt and passes no formatted number.
        tagViews[0].setPrompt(tag.likeNum == 0 ? R.string.tag_express_like_prompt_zero : R.string.tag_express_like_prompt,
                tag.likeNum == 0 ? null : CountFormatter.formatCount(tag.likeNum));
        tagViews[1].setPrompt(tag.hateNum == 0 ? R.string.tag_express_hate_prompt_zero : R.string.tag_express_hate_prompt,
                tag.hateNum == 0 ? null : CountFormatter.formatCount(tag.hateNum));
        tagViews[3].setPrompt(tag.hasReport ? R.string.tag_express_report_has_prompt : R.string.tag_express_report_prompt);

        // All four actions and the close view share this dialog as their click listener, and
        // onClick routes by view id.
        tagViews[0].setOnClickListener(this);
        tagViews[1].setOnClickListener(this);
        tagViews[2].setOnClickListener(this);
        tagViews[3].setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.Widget_App_VideoDetail_TagDialog);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Binding on each start means a re-shown dialog reflects the tag's current flags and
        // counts.
        bindData();
    }

    @Override
    public void onDetachedFromWindow() {
        // Running animations on the four views are cancelled before the dialog leaves its window.
        tagViews[0].cancelAnimation();
        tagViews[1].cancelAnimation();
        tagViews[2].cancelAnimation();
        tagViews[3].cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismiss();
        } else {
            handleTagClick(v);
        }
    }

    private void handleTagClick(View v) {
        // Without a listener, tag clicks are ignored, including the toasts.
        if (v instanceof TagExpressView && listener != null) {
            TagExpressView tag = (TagExpressView) v;
            int id = tag.getId();
            Resources res = getContext().getResources();
            if (id == R.id.like) {
                if (!tag.isExpressed()) {
                    ToastHelper.showShort(getContext(),
                            res.getString(R.string.tag_express_forbidden_reason, 1, res.getString(R.string.tag_express_like_prompt_zero)));
                } else {
                    listener.onLike(this.tag, likeView, hateView);
                }
            } else if (id == R.id.hate) {
                if (!tag.isExpressed()) {
                    ToastHelper.showShort(getContext(),
                            res.getString(R.string.tag_express_forbidden_reason, 1, res.getString(R.string.tag_express_hate_prompt_zero)));
                } else {
                    listener.onHate(this.tag, likeView, hateView);
                }
            } else if (id == R.id.delete) {
                // Delete has no toast path; it fires only while its icon is not already selected.
                if (!tag.isIconSelected()) {
                    listener.onDelete(this.tag);
                }
            } else if (id == R.id.report) {
                if (!tag.isExpressed()) {
                    ToastHelper.showShort(getContext(),
                            res.getString(R.string.tag_express_forbidden_reason, 1, res.getString(R.string.tag_express_report_prompt)));
                } else if (!tag.isIconSelected()) {
                    listener.onReport(this.tag);
                }
            }
        }
    }

    public void setTag(BiliVideoDetail.Tag tag) {
        // Only stores the tag; the views change on the next bindData.
        this.tag = tag;
    }

    public void setListener(TagActionListener listener) {
        this.listener = listener;
    }

    public interface TagActionListener {

        void onLike(BiliVideoDetail.Tag tag, TagExpressView likeView, TagExpressView hateView);

        void onHate(BiliVideoDetail.Tag tag, TagExpressView likeView, TagExpressView hateView);

        void onDelete(BiliVideoDetail.Tag tag);

        void onReport(BiliVideoDetail.Tag tag);
    }
}
