package com.mall.ui;

/**
 * Told of a link that the user picked on a mall page (a card, a banner, a menu entry), to open it.
 */
public interface TextSelectListener {

    void onTextSelected(String url);
}
