/*
 * Menu detail response: the menu's own fields plus its songs, parsed by fastjson from
 * menusRespones and songsList. Both fields start as empty objects, so getters return non-null
 * values until a setter or the parser stores null.
 */
package com.bilibili.music.app.domain.menus;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.music.app.base.BaseNetBean;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.ArrayList;
import java.util.List;

@Keep
public class MenuDetailPage extends BaseNetBean {

    @JSONField(name = "menusRespones")
    private MenuListPage.Menu menusRespones = new MenuListPage.Menu();
    @JSONField(name = "songsList")
    private List<SongDetail> songsList = new ArrayList<>();

    public List<SongDetail> getSongsList() {
        return songsList;
    }

    public void setSongsList(List<SongDetail> songsList) {
        this.songsList = songsList;
    }

    public MenuListPage.Menu getMenusRespones() {
        return menusRespones;
    }

    public void setMenusRespones(MenuListPage.Menu menusRespones) {
        this.menusRespones = menusRespones;
    }
}
