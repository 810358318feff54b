/*
 * Extends the pager's fragment factory with a callback for loaded author-space data.
 */
package tv.danmaku.bili.ui.author.pages;

import app.player.ItemPagerAdapter2;

import tv.danmaku.bili.ui.author.AuthorSpaceDataSource;

public interface SpaceLoadListener extends ItemPagerAdapter2.FragmentFactory {

    void onLoaded(AuthorSpaceDataSource entity2);

}
