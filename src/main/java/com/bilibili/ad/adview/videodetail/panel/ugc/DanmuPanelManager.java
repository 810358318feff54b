/*
 * Builds three ad panels over one shared danmaku ad list. Each panel is assembled from three
 * sub-panels (a recycler list, a view pager and a web panel), and each sub-panel is given the
 * caller's ad listener and its own data adapter over the same list. Each panel also gets a URL
 * provider that reads the card's panel URL by position. loadData must run before the getters
 * return anything but null.
 */
package com.bilibili.ad.adview.videodetail.panel.ugc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.BottomSheetPanel;
import app.player.DanmakuAdListener;
import app.player.ErrorReporter2;
import app.player.LandscapePanel;
import app.player.LandscapeRecyclerPanel;
import app.player.LandscapeViewPagerPanel;
import app.player.LandscapeWebPanel;
import app.player.PortraitFullscreenRecyclerPanel;
import app.player.PortraitFullscreenViewPagerPanel;
import app.player.PortraitFullscreenWebPanel;
import app.player.PortraitRecyclerPanel;
import app.player.PortraitViewPagerPanel;
import app.player.PortraitWebPanel;
import app.player.VerticalFullscreenPanel;

import com.bilibili.ad.adview.videodetail.panel.model.Dm;

import java.util.List;

// this class works for managing ads in DmPanel
public class DanmuPanelManager {

    /**
     * Context passed to every sub-panel and panel constructed here.
     */
    private Context context;

    /**
     * Each panel stays null until loadData builds it, and keeps its old value if building fails
     * before its turn.
     */
    private BottomSheetPanel landscapeAdapter;
    private LandscapePanel fullscreenAdapter;
    private VerticalFullscreenPanel portraitAdapter;

    public DanmuPanelManager(Context context) {
        this.context = context;
    }

    public @Nullable
    BottomSheetPanel getLandscapeAdapter() {
        return landscapeAdapter;
    }

    public @Nullable
    LandscapePanel getFullscreenAdapter() {
        return fullscreenAdapter;
    }

    public @Nullable
    VerticalFullscreenPanel getPortraitAdapter() {
        return portraitAdapter;
    }

    /**
     * Panels are built in the order bottom-sheet, vertical fullscreen, landscape, and an exception
     * from any step is reported and stops the rest. For example, a failure in
     * createPortraitAdapter leaves portraitAdapter and fullscreenAdapter unassigned by this call,
     * while landscapeAdapter has already been replaced.
     */
    public void loadData(@NonNull List<Dm> data, DanmakuAdListener<Dm> listener) {

        try {
            landscapeAdapter = createLandscapeAdapter(data, listener);
            portraitAdapter = createPortraitAdapter(data, listener);
            fullscreenAdapter = createFullscreenAdapter(data, listener);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * The bottom-sheet panel is assembled from portrait sub-panels: the recycler list fills the
     * fullscreen slot, the view pager the thumb slot and the web panel the panel slot.
     */
    private BottomSheetPanel createLandscapeAdapter(@NonNull List<Dm> data, DanmakuAdListener<Dm> listener) {

        // Each sub-panel gets two setListener calls, one with the shared ad listener and one with
        // a data adapter built over the same list.
        PortraitRecyclerPanel<Dm> portraitRecyclerPanel = new PortraitRecyclerPanel<>(context, -1, 418);
        portraitRecyclerPanel.setListener(listener);
        portraitRecyclerPanel.setListener(new DmListAdapter(data));
        PortraitViewPagerPanel<Dm> portraitViewPagerPanel = new PortraitViewPagerPanel<>(context, -1, 418);
        portraitViewPagerPanel.setListener(listener);
        portraitViewPagerPanel.setListener(new DmPagerAdapter(data));
        PortraitWebPanel<Dm> portraitWebPanel = new PortraitWebPanel<>(context);
        portraitWebPanel.setListener(listener);
        portraitWebPanel.setListener(new DmWebPanelAdapter(data));
        BottomSheetPanel panel = new BottomSheetPanel(context, data);
        panel.setFullscreenHolder(portraitRecyclerPanel);
        panel.setThumbHolder(portraitViewPagerPanel);
        panel.setPanelHolder(portraitWebPanel);
        // Returns an empty string when the list, the item at pos or its card is null; pos must
        // still lie inside the list, since get throws for an out-of-range index.
        panel.setUrlProvider(pos -> {
            if (data == null || data.get(pos) == null || data.get(pos).getCard() == null) {
                return "";
            }
            return data.get(pos).getCard().danmuPanelUrl;
        });
        return panel;
    }

    /**
     * Same assembly as the bottom-sheet panel, using the portrait fullscreen sub-panels; here the
     * web panel also takes the -1, 418 constructor arguments.
     */
    private VerticalFullscreenPanel createPortraitAdapter(@NonNull List<Dm> data, DanmakuAdListener<Dm> listener) {
        PortraitFullscreenRecyclerPanel<Dm> recyclerAdapter = new PortraitFullscreenRecyclerPanel<>(context, -1, 418);
        recyclerAdapter.setListener(listener);
        recyclerAdapter.setListener(new DmListAdapter(data));
        PortraitFullscreenViewPagerPanel<Dm> pagerAdapter = new PortraitFullscreenViewPagerPanel<>(context, -1, 418);
        pagerAdapter.setListener(listener);
        pagerAdapter.setListener(new DmPagerAdapter(data));
        PortraitFullscreenWebPanel<Dm> webAdapter = new PortraitFullscreenWebPanel<>(context, -1, 418);
        webAdapter.setListener(listener);
        webAdapter.setListener(new DmWebPanelAdapter(data));
        VerticalFullscreenPanel panelAdapter = new VerticalFullscreenPanel(context, data);
        panelAdapter.setFullscreenHolder(recyclerAdapter);
        panelAdapter.setThumbHolder(pagerAdapter);
        panelAdapter.setPanelHolder(webAdapter);
        panelAdapter.setUrlProvider(pos -> {
            if (data == null || data.get(pos) == null || data.get(pos).getCard() == null) {
                return "";
            }
            return data.get(pos).getCard().danmuPanelUrl;
        });
        return panelAdapter;
    }

    /**
     * Same assembly again with the landscape sub-panels, whose numeric constructor arguments come
     * in the order 280, -1 rather than the portrait -1, 418.
     */
    private LandscapePanel createFullscreenAdapter(@NonNull List<Dm> data, DanmakuAdListener<Dm> listener) {
        LandscapeRecyclerPanel<Dm> recyclerAdapter = new LandscapeRecyclerPanel<>(context, 280, -1);
        recyclerAdapter.setListener(listener);
        recyclerAdapter.setListener(new DmListAdapter(data));
        LandscapeViewPagerPanel<Dm> pagerAdapter = new LandscapeViewPagerPanel<>(context, 280, -1);
        pagerAdapter.setListener(listener);
        pagerAdapter.setListener(new DmPagerAdapter(data));
        LandscapeWebPanel<Dm> webAdapter = new LandscapeWebPanel<>(context, 280, -1);
        webAdapter.setListener(listener);
        webAdapter.setListener(new DmWebPanelAdapter(data));
        LandscapePanel panel = new LandscapePanel(context, data);
        panel.setFullscreenHolder(recyclerAdapter);
        panel.setThumbHolder(pagerAdapter);
        panel.setPanelHolder(webAdapter);
        panel.setUrlProvider(pos -> {
            if (data == null || data.get(pos) == null || data.get(pos).getCard() == null) {
                return "";
            }
            return data.get(pos).getCard().danmuPanelUrl;
        });
        return panel;
    }
}
