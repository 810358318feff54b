/*
 * Carries out the detail-page bridge callbacks by forwarding each one to a ColumnDetailActivity,
 * and uses the WebView only to send the bottom-bar height back to the page. onPageReady clears
 * both references. Of the forwarding methods, only copyToClipboard checks activity for null, and
 * setActivity can restore the activity but not the WebView.
 */
package com.bilibili.column.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.column.helper.ColumnEventBus;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.ui.detail.ColumnDetailActivity;
import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.lib.router.Router;

import tv.danmaku.android.log.BLog;

public class ColumnDetailWebCallback implements ColumnDetailJsHandler.ColumnDetailJsCallback {
	private ColumnDetailActivity activity;
	private WebView webView;
	/**
	 * Read only by setArticleSlideEnabled and set only through setArticleId. It is separate from
	 * the id that loadArticle pushes into the activity.
	 */
	private long articleId;

	public ColumnDetailWebCallback(ColumnDetailActivity activity, WebView webView) {
		this.webView = webView;
		this.activity = activity;
	}

	@Override
	public void onPageReady() {
		this.activity = null;
		this.webView = null;
	}

	@Override
	public boolean isAlive() {
		return activity == null || activity.isFinishing();
	}

	@Override
	public void showArticleList2() {
		activity.showReplyDialog();
	}

	@Override
	public void loadArticle(String articleId) {
		// A non-numeric id throws NumberFormatException here. This runs inside the posted task, so
		// the try in changeArticleByAction does not catch it.
		activity.setArticleId(Long.parseLong(articleId));
	}

	@Override
	public void openMusicCard() {
		// Opens a fixed route whatever the page sent.
		Router.getGlobal().withContext(activity).open("action://music/playoutside?id=111");
	}

	@Override
	public void setArticleSlideEnabled(String enable) {
		activity.setScrollEnabled(enable, getArticleId());
	}

	@Override
	public void showDynamicActionMenu2(String[] args) {
		activity.showMoreMenu(args);
	}

	@Override
	public void trackEvent(JSONObject params) {
		try {
			// Reads "logId" and the keys "0" to "4" as positional arguments. Missing keys arrive
			// as null, and any exception is logged.
			ColumnEventBus.track(params.getString("logId"), params.getString("0"), params.getString("1"), params.getString("2"), params.getString("3"), params.getString("4"));
		} catch (Exception e) {
			BLog.e(String.valueOf(e));
		}
	}

	@Override
	public void reportBottomViewHeight() {
		// Builds an object-literal string with an unquoted key from 44 dp converted to pixels, and
		// sends it as the only callback argument.
		String heightObject = "{height:" + ColumnUtils.dpToPx(activity, 44) + "}";
		ColumnJsCall.sendCallback(webView, new Object[]{heightObject});
	}

	@Override
	public void loadPictureCompletely2() {
		activity.sharePicture();
	}

	@Override
	public void replyToRootComment(int rpid, String nickname) {
		activity.setNickName(rpid, nickname);
	}

	@Override
	public void setReadOnly2(long articleId, boolean readOnly) {
		activity.setReadOnlyArticle(articleId, readOnly);
	}

	@Override
	public void setReplyRequestError2(long articleId, int errorCode) {
		activity.setForbiddenReplyArticle(articleId, errorCode);
	}

	@Override
	public void copyToClipboard(String cv) {
		if(activity!=null){
			ClipboardManager systemService = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
			if(systemService!=null){
				systemService.setPrimaryClip(ClipData.newPlainText("cv", cv));
			}
			// The event is posted even when no clipboard service was found. replaceAll strips
			// every "cv", so "cv12345" is tracked as "12345".
			ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.COPY_CV,cv.replaceAll("cv","")));
		}
	}

	public long getArticleId() {
		return articleId;
	}

	public void setArticleId(long articleId) {
		this.articleId = articleId;
	}

	public void setActivity(ColumnDetailActivity activity) {
		this.activity = activity;
	}
}
