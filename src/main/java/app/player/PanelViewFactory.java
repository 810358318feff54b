/*
 * Declares the hook that inflates a panel's outermost view from a LayoutInflater and an optional
 * parent; a null result is allowed.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface PanelViewFactory {

    /**
     * 创建 PanelView
     * @return 弹窗最外层 view
     */
    @Nullable
    View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup root);

}
