package com.bilibili.comic;

/**
 * The comic home screen's second tab, the categories page (the "/classify" address that
 * ComicUriRouteHandler sends to this tab).
 */
public class ComicClassifyFragment extends ComicWebFragment {
    @Override
    protected String getBaseUrl() {
        return "https://manga.bilibili.com/m/classify";
    }
}
