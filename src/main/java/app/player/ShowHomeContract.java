/*
 * Pairs the show-home presenter with its view. The presenter reacts to an incoming Uri and exposes
 * the chosen tab index and the menu list, and the view renders tabs from two parallel lists of
 * URLs and titles.
 */
package app.player;

import android.net.Uri;

import com.mall.base.BaseView;
import com.mall.base.VisibilityState;
import com.mall.domain.show.bean.ShowHomeMenuBean;

import java.util.List;

public class ShowHomeContract {
    public interface ShowHomePresenter extends VisibilityState {

        void handleUri(Uri uri);

        int getTabIndex();

        List<ShowHomeMenuBean> getMenuList();
    }

    public interface ShowHomeView extends BaseView<ShowHomePresenter> {

        void showTabs(List<String> urls,List<String> titles );
    }
}
