package app.player;

import com.bilibili.upper.manuscript.bean.MenuBean;

/** A tap on one entry of a manuscript's menu sheet. */
public interface ItemClickListener3 {
    void onItemClick(MenuBean menu);
}
