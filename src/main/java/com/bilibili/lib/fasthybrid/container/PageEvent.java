package com.bilibili.lib.fasthybrid.container;

/** What a page that started a screen for a request code hears back. */
public class PageEvent {
    private final int requestCode;

    public PageEvent(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
