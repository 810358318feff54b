/*
 * Fragment base that wires up a pull-to-refresh layout once the view exists: it finds the
 * SwipeRefreshLayout, makes this fragment its refresh listener and sets the spinner color from the
 * theme. Subclasses that override onViewCreated must call super before touching refreshLayout.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.bilibili.lib.ui.BaseFragment;

public abstract class SwipeRefreshFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout refreshLayout;

    @Override
    @CallSuper
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A layout without this id makes the next line throw NullPointerException.
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R2.IdRes2.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(
                ThemeUtils.getThemeColor(getContext(), R2.ColorRes2.theme_color_secondary));
    }
}
