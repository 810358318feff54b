package app.player;

/**
 * The offline downloads entry of the home page's top menu: choosing it opens the download list.
 */
public class DownloadListHomeMenuAction extends MenuBadgeAction {
    @Override
    protected String getPageUri() {
        return "activity://main/download-list";
    }
}
