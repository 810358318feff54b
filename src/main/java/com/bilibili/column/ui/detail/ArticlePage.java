package com.bilibili.column.ui.detail;

import android.view.ViewGroup;

import com.bilibili.column.web.ColumnWebView;

/**
 * 专栏详情页左右滑动页面的Model类
 */
public class ArticlePage {

    public ViewGroup container;
    public ColumnWebView webView;
    public ColumnDetailPresenter bridge;
    public CommentDetailPresenter shareHelper;

    /**
     * Side pages start at 0 until updateSlide assigns a positive id.
     */
    public long articleId;
    public long lastSelectedTime;
    public String source;
    public int sourceType;
    /**
     * Stays false until updateSlide gets a positive id. onScrollEdge reads this flag.
     */
    public boolean hasContent = false;
    public boolean loaded = false;
    public boolean loadPending = false;
    /** Whether the pager may swipe away from this page (the page's script sets it). */
    public boolean scrollEnabled = true;
    /** The slide-show event is reported once per page. */
    public boolean slideReported = false;

    public ArticlePage(long articleId, long lastSelectedTime, String source, int sourceType) {
        this.articleId = articleId;
        this.lastSelectedTime = lastSelectedTime;
        this.source = source;
        this.sourceType = sourceType;
    }
}
