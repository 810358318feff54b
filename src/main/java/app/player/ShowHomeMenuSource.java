/*
 * Supplies the menu entries that the show-home presenter returns from getMenuList.
 */
package app.player;

import com.mall.domain.show.bean.ShowHomeMenuBean;

import java.util.List;

public interface ShowHomeMenuSource {

    List<ShowHomeMenuBean> getMenus();
}
