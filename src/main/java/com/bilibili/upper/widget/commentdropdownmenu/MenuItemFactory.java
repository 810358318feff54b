/*
 * Builds the top-level filter menu items for the drop-down head; each item is named from a string
 * resource and always gets a non-null subMenuItems list. The time and order menus come filled with
 * fixed options, and the first option is preselected. The video, article and danmu menus start
 * with empty lists, while the page menu starts with one preselected option.
 */
package com.bilibili.upper.widget.commentdropdownmenu;

import android.content.Context;

import app.player.ResourceIds9;

import java.util.ArrayList;

public class MenuItemFactory {

    /**
     * The array order is the order of the sub-menu options, and index 0 becomes the preselected
     * entry.
     */
    private static final String[] TIME_OPTIONS = {"全部时间", "最近1天", "最近7天", "最近1年"};
    private static final String[] ORDER_OPTIONS = {"最近发布", "按点赞数", "按回复数"};


    /**
     * 创建日期过滤菜单数据
     */
    static DropDownMenuItem createTimeMenu(Context context) {
        DropDownMenuItem timeMenu = new DropDownMenuItem();
        timeMenu.name = context.getString(ResourceIds9.Strings.upper_all_time);
        if (timeMenu.subMenuItems == null) {
            timeMenu.subMenuItems = new ArrayList<>();
        }

        for(int i = 0; i < TIME_OPTIONS.length; i++) {
            DropDownMenuItem timeOption = new DropDownMenuItem();
            timeOption.name = TIME_OPTIONS[i];
            // Exactly one option starts selected: of the 4 time options only index 0 has isSelect
            // set to true.
            timeOption.isSelect = i == 0;
            timeMenu.subMenuItems.add(timeOption);
        }
        return timeMenu;
    }

    /**
     * 创建排序过滤菜单数据
     */
    static DropDownMenuItem createOrderMenu(Context context) {
        DropDownMenuItem sortMenu = new DropDownMenuItem();
        sortMenu.name = context.getString(ResourceIds9.Strings.upper_default_order);
        if (sortMenu.subMenuItems == null) {
            sortMenu.subMenuItems = new ArrayList<>();
        }

        for(int i = 0; i < ORDER_OPTIONS.length; i++) {
            DropDownMenuItem sortOption = new DropDownMenuItem();
            sortOption.name = ORDER_OPTIONS[i];
            sortOption.isSelect = i == 0;
            sortMenu.subMenuItems.add(sortOption);
        }
        return sortMenu;
    }

    /**
     * 创建视频过滤菜单数据
     */
    static DropDownMenuItem createAvMenu(Context context) {
        // An empty list is returned here, so the list is non-null but has no options until it is
        // filled from outside this factory.
        DropDownMenuItem avMenu = new DropDownMenuItem();
        avMenu.name = context.getString(ResourceIds9.Strings.upper_select_av);
        if (avMenu.subMenuItems == null) {
            avMenu.subMenuItems = new ArrayList<>();
        }
        return avMenu;
    }

    /**
     * 创建专栏过滤菜单数据
     */
    static DropDownMenuItem createArticleMenu(Context context) {
        DropDownMenuItem articleMenu = new DropDownMenuItem();
        articleMenu.name = context.getString(ResourceIds9.Strings.upper_select_article);
        if (articleMenu.subMenuItems == null) {
            articleMenu.subMenuItems = new ArrayList<>();
        }
        return articleMenu;
    }

    /**
     * 创建弹幕过滤菜单数据
     */
    static DropDownMenuItem createDanmuMenu(Context context) {
        DropDownMenuItem danmuMenu = new DropDownMenuItem();
        danmuMenu.name = context.getString(ResourceIds9.Strings.upper_select_danmu);
        if (danmuMenu.subMenuItems == null) {
            danmuMenu.subMenuItems = new ArrayList<>();
        }
        return danmuMenu;
    }

    /**
     * 创建分P过滤菜单数据
     */
    static DropDownMenuItem createPageMenu(Context context) {
        DropDownMenuItem pageMenu = new DropDownMenuItem();
        pageMenu.name = context.getString(ResourceIds9.Strings.upper_select_p);
        if (pageMenu.subMenuItems == null) {
            // The item was just created, so this branch always runs, and the menu always starts
            // with exactly one selected option.
            pageMenu.subMenuItems = new ArrayList<>();
            DropDownMenuItem pageOption = new DropDownMenuItem();
            pageOption.name = "全部分P";
            pageOption.isSelect = true;
            pageMenu.subMenuItems.add(pageOption);
        }
        return pageMenu;
    }
}
