/*
 * Base class for a placeholder screen: the constructor inflates the subclass's layout into the
 * given ViewStub, and bindContent fills it.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewStub;

/**
 * 占位页面的view协议+基本实现
 */
public abstract class PlaceHolderView {
    private final View inflatedView;

    public PlaceHolderView(@NonNull ViewStub viewStub) {
        // getLayoutId runs from the constructor, before subclass fields are initialized, so it
        // must return a constant. Inflating replaces the stub in its parent, so each stub can back
        // only one view.
        viewStub.setLayoutResource(getLayoutId());
        inflatedView = viewStub.inflate();
    }

    /**
     * @return 已经填充的view
     */
    public View getView() {
        return inflatedView;
    }

    /**
     * 绑定内容
     */
    public abstract void bindContent(Drawable drawable, CharSequence text, View.OnClickListener onClickListener);

    @LayoutRes
    protected abstract int getLayoutId();
}
