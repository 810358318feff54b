/*
 * Lets a host ask a page to scroll its content back to the top.
 */
package com.bilibili.bplus.following.deal.ui;

public interface ScrollToTop {

    void scrollToTop();

}
