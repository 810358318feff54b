/*
 * Supplies the mobile manga site as the base URL for the shared comic web fragment.
 */
package com.bilibili.comic;

public class ComicMobileWebFragment extends ComicWebFragment {
    @Override
    protected String getBaseUrl() {
        return "https://manga.bilibili.com/m";
    }
}
