package app.player;

/**
 * The game center entry of the home page's top menu: choosing it opens the game center.
 */
public class GameCenterHomeMenuAction extends MenuBadgeAction {
    @Override
    protected String getPageUri() {
        return "activity://biligame/home/";
    }
}
