/*
 * Callback that BgmCategoryAdapter invokes with the tab of the tapped category item.
 */
package app.player;

import com.bilibili.studio.videoeditor.bgm.BgmTab;

public interface OnBgmClickListener {

    void onClick(BgmTab tab);
}
