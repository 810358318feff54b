package app.player;

import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner's events on one page: the positions shown and clicked, each with its link, kept until
 * report() sends them as InfoEyes records (event, page type, page id, position, link) and starts
 * over. The page type is the banner's page (3 a region's home) and the id its region.
 */
public final class BannerEventReporter {

    private final int pageType;
    private final int pageId;
    private final List<String[]> events = new ArrayList<>();

    private BannerEventReporter(int pageType, int pageId) {
        this.pageType = pageType;
        this.pageId = pageId;
    }

    public static BannerEventReporter create(int pageType, int pageId) {
        return new BannerEventReporter(pageType, pageId);
    }

    public void addExposure(int position, String url) {
        add("banner_show", position, url);
    }

    public void addClick(int position, String url) {
        add("banner_click", position, url);
    }

    private synchronized void add(String event, int position, String url) {
        events.add(new String[]{event, String.valueOf(pageType), String.valueOf(pageId), String.valueOf(position), url == null ? "" : url});
    }

    public void report() {
        List<String[]> sent;
        synchronized (this) {
            sent = new ArrayList<>(events);
            events.clear();
        }
        for (String[] event : sent) {
            InfoEyesManager.getInstance().report(false, "000225", event);
        }
    }
}
