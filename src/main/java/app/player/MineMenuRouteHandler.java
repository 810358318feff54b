package app.player;

import com.mall.base.context.MallUrlBuilder;

/**
 * The mall home's "mine" top-menu entry (action://mine/home/menu, HomeMenuItems): choosing it opens
 * the mall's own page of the user (the mall route table's mine page).
 */
public class MineMenuRouteHandler extends MenuBadgeAction {
    @Override
    protected String getPageUri() {
        return MallUrlBuilder.buildMallUrl("mine");
    }
}
