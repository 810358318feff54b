/*
 * Base fragment that sets up a subclass's toolbar once the activity exists. It sets the title from
 * getTitleRes, or clears it when that returns 0. A navigation icon is added unless showsNavigation
 * returns false. Subclasses supply the toolbar through getToolbar, which must be non-null when
 * onActivityCreated runs.
 */
package tv.danmaku.bili.ui.main2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import app.player.ColorSwitchable;

import com.bilibili.lib.ui.BaseFragment;

import tv.danmaku.bili.AppResources;

public abstract class ToolbarBaseFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * 0 means no title.
     */
    protected int getTitleRes() {
        return 0;
    }


    /**
     * 显示 触发式 导航菜单
     */
    protected boolean showsNavigation() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Toolbar toolbar = getToolbar();
        if (getTitleRes() == 0) {
            toolbar.setTitle(null);
        } else {
            toolbar.setTitle(getTitleRes());
        }

        if (showsNavigation()) {
            toolbar.setNavigationIcon(AppResources.AppDrawable.ic_navigation_drawer);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    // On a navigation click, a ColorSwitchable activity gets refresh; any other
                    // activity treats the click as a back press.
                    if(activity instanceof ColorSwitchable) {
                        ((ColorSwitchable)activity).refresh();
                    } else
                        activity.onBackPressed();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    protected abstract Toolbar getToolbar();
}
