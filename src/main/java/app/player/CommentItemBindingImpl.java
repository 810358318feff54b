package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.databinding.ViewStubProxy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Guideline;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentViewModel;
import com.bilibili.app.comm.comment2.widget.CommentExpandableTextView;
import com.bilibili.app.comm.comment2.widget.CommentNameLayout;
import com.bilibili.app.comm.comment2.widget.FixedPopupAnchor;
import com.bilibili.app.comm.comment2.widget.PendantAvatarLayout;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.relation.widget.FollowButton;

import tv.danmaku.bili.widget.AutoNightImageLayout;
import tv.danmaku.bili.widget.ForegroundConstraintLayout;

/**
 * The binding of bili_app_list_item_comment2_primary_comment_expandable_with_follow: its views are
 * tagged binding_1..binding_27 in the order of CommentItemBindingBase's fields. It shows the author (avatar,
 * pendant, name), the like count, the reply count and the time, and hands the taps to the comment's
 * commands; the message is set by the holder. A change of any bound field binds the row again.
 */
public class CommentItemBindingImpl extends CommentItemBindingBase {

    private static final int FIELDS = 6;
    /** A ViewStub keeps no tag: the row's three stubs are found by their ids. */
    private static final SparseIntArray STUB_IDS = new SparseIntArray();
    static {
        STUB_IDS.put(R.id.high_light, 9);
        STUB_IDS.put(R.id.secondary, 17);
        STUB_IDS.put(R.id.stub_bubble, 19);
    }
    private boolean dirty = true;

    public CommentItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, null, STUB_IDS));
    }

    private CommentItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, FIELDS,
                (TintTextView) bindings[1], (TintTextView) bindings[2], (TintTextView) bindings[3],
                (PendantAvatarLayout) bindings[4], (TintTextView) bindings[5], (TextView) bindings[6],
                (FollowButton) bindings[7], (Guideline) bindings[8], new ViewStubProxy((ViewStub) bindings[9]),
                (TextView) bindings[10], (TextView) bindings[11], (ImageView) bindings[12],
                (FixedPopupAnchor) bindings[13], (CommentExpandableTextView) bindings[14], (TextView) bindings[15],
                (CommentNameLayout) bindings[16], new ViewStubProxy((ViewStub) bindings[17]), (Space) bindings[18],
                new ViewStubProxy((ViewStub) bindings[19]), (TextView) bindings[20], (TintTextView) bindings[21],
                (AutoNightImageLayout) bindings[22], (TintTextView) bindings[23], (ForegroundConstraintLayout) bindings[24],
                (TintImageView) bindings[25], (TintTextView) bindings[26], (TintTextView) bindings[27]);
        for (Object view : bindings) {
            if (view instanceof View) {
                ((View) view).setTag(null);
            }
        }
        stubTop.setContainingBinding(this);
        stubBottom.setContainingBinding(this);
        stubFooter.setContainingBinding(this);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setCommentItem(@Nullable CommentItemViewModel commentItem) {
        this.commentItem = commentItem;
        invalidateAll();
    }

    @Override
    public void setCommentViewModel(@Nullable CommentViewModel commentViewModel) {
        this.commentViewModel = commentViewModel;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == PropertyIds.PROPERTY_DATA) {
            setCommentItem((CommentItemViewModel) variable);
        } else if (variableId == PropertyIds.PROPERTY_TEXT) {
            setCommentViewModel((CommentViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        CommentItemViewModel item = commentItem;
        com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel model =
                commentViewModel instanceof com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel
                        ? (com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel) commentViewModel : null;
        Observable[] fields = item == null ? new Observable[FIELDS] : new Observable[]{
                item.subtitle, item.levelText, item.hint, item.badge, item.avatarSize, null};
        if (model != null) {
            fields[5] = model.info.avatar;
            PendantAvatarLayout.setAvatarUrl(avatarLayout, model.info.avatar.getValue());
            PendantAvatarLayout.setPendantUrl(avatarLayout, model.info.pendant.getValue());
        }
        for (int i = 0; i < FIELDS; i++) {
            updateRegistration(i, fields[i]);
        }
        if (item == null) {
            return;
        }
        PendantAvatarLayout.setVerify(avatarLayout, model != null && model.info.isPersonalVerify.get(),
                model != null && model.info.isOrgVerify.get(), item.avatarSize.get());
        TextBindingAdapter.setText(headerText, item.subtitle.getValue());
        TextBindingAdapter.setText(likeText, item.levelText.getValue());
        TextBindingAdapter.setText(replyText, item.hint.getValue());
        TextBindingAdapter.setText(countText, item.badge.getValue());
        ClickBinder.setOnClick(likeText, item.replyHelper == null ? null : item.replyHelper.likeAction);
        ClickBinder.setOnClick(shareText, item.replyHelper == null ? null : item.replyHelper.shareAction);
        ClickBinder.setOnClick(avatarLayout, item.dislikeClick);
        ClickBinder.setOnLongClick(avatarLayout, item.blockClick);
        ClickBinder.setOnClick(headerText, item.dislikeClick);
        ClickBinder.setOnClick(getRoot(), item.replyClick);
        ClickBinder.setOnLongClick(getRoot(), item.copyClick);
        ClickBinder.setOnViewClick(popupAnchor, item.moreClick);
        ClickBinder.setOnClick(actionText, item.expandClick);
    }
}
