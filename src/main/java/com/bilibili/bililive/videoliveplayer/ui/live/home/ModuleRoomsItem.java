package com.bilibili.bililive.videoliveplayer.ui.live.home;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage;

/**
 * The head row of a paged room module (its title and refresh button): loading while a refresh of
 * its rooms runs; tianMa when the server has more rooms for it than the pages shown.
 */
public class ModuleRoomsItem {
    public final NorraRiaHomePage.ModuleRooms module;
    public boolean loading;
    private boolean tianMa;

    public ModuleRoomsItem(NorraRiaHomePage.ModuleRooms module) {
        this.module = module;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isTianMa() {
        return tianMa;
    }

    public void setTianMa(boolean tianMa) {
        this.tianMa = tianMa;
    }
}
