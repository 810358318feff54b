/*
 * Empty subclass that inherits the main search activity unchanged.
 */
package com.bilibili.search;

import com.bilibili.search.main.BiliMainSearchActivity;

public class BiliMainSearchActivityProxyForRouter extends BiliMainSearchActivity {
}
