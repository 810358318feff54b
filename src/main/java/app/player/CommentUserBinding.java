/*
 * Binds a NoticeViewModel into a row with an avatar, a name and a LinearLayout root. The content
 * string becomes the name text, closeCommand is wired to avatar clicks and jumpCommand to clicks
 * on the whole row. Setting the model, or a change in the observed content field, records dirty
 * bits; requestRebind schedules a pass, and executeBindings applies only the parts whose bits are
 * set. Content is watched through local slot 0, while the two commands are plain fields re-read
 * only when the model is replaced or everything is invalidated.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.comments.viewmodel.NoticeViewModel;
import com.bilibili.magicasakura.widgets.TintImageView;

public class CommentUserBinding extends CommentFooterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Bit 0x1 content change, 0x2 new model, 0x4 full invalidate.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final LinearLayout layout;

    public CommentUserBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 root layout, 1 name, 2 avatar; with no id map, all three are located by
        // their binding tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private CommentUserBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (TintImageView) bindings[2]
                , (TextView) bindings[1]
        );
        this.avatar.setTag(null);
        this.name.setTag(null);
        this.layout = ((LinearLayout) bindings[0]);
        this.layout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This binding answers to BR.text, not BR.data, so callers passing the model through
        // setVariable must use that id; any other id returns false.
        if (BR.text == variableId) {
            setCommentItem((NoticeViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void setCommentItem(@Nullable NoticeViewModel commentItem) {
        this.viewModel = commentItem;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.text);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeTitle((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeTitle(ObservableField<String> title, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        GuardedMapper<Void, Boolean> jumpCommand = null;
        GuardedMapper<Void, Boolean> closeCommand = null;
        String titleAvatar = null;
        NoticeViewModel commentItem = this.viewModel;
        ObservableField<String> title = null;

        if (((dirtyFlags & 0x7L) != 0)) {


            // 0x6 leaves out the content bit 0x1, so a content-only change keeps the existing
            // click bindings and skips reading the commands.
            if (((dirtyFlags & 0x6L) != 0)) {

                if (commentItem != null) {
                    // read commentItem.jumpCommand
                    jumpCommand = commentItem.jumpCommand;
                    // read commentItem.closeCommand
                    closeCommand = commentItem.closeCommand;
                }
            }
            if (commentItem != null) {
                // read commentItem.content
                title = commentItem.content;
            }
            // Registered on every pass so the listener follows the current model's content; a null
            // model observes nothing.
            updateRegistration(0, title);


            if (title != null) {
                // read commentItem.content.get()
                titleAvatar = title.get();
            }
        }
        // With a null model both commands are null and are passed to setOnClick as null.
        if ((dirtyFlags & 0x6L) != 0) {
            ClickBinder.setOnClick(this.avatar, closeCommand);
            ClickBinder.setOnClick(this.layout, jumpCommand);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // 0x7 includes every bit; for example a new model (0x2) refreshes the name as well as
            // the click handlers.
            TextBindingAdapter.setText(this.name, titleAvatar);
        }
    }

}
