/*
 * Callback for opening a chosen suggestion URI or running a text search.
 */
package com.bilibili.column.ui.search;

import android.net.Uri;

public interface SearchCallback {

    void openUri(String query, Uri uri);

    void search(String query);
}
