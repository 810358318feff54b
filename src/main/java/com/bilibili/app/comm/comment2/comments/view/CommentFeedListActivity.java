/*
 * Opens a comment list for one card. Extras are parsed first, and a deep link with scheme bilibili
 * and host comment is used when they do not identify a card. Validity needs a positive oid, type
 * and cardId; commentId is carried along but not checked. The router's builder produces an
 * argument Bundle, cardId is added to it, and CommentListFragment4 is created from it on a fresh
 * start.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.player.AppResources2;
import app.player.CommentRouter;
import app.player.FollowingRouter;
import app.player.ToastHelper;
import com.bilibili.lib.ui.BaseToolbarActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentFeedListActivity extends BaseToolbarActivity {

	/**
	 * Needs four numeric segments, the last four being taken because of the greedy leading .*; for
	 * example, /1/100/200/300 gives type 1, oid 100, commentId 200, cardId 300. A path with only
	 * three segments does not match.
	 */
	private static final Pattern PATH_PATTERN = Pattern.compile(".*/(\\d+)/(\\d+)/(\\d+)/(\\d+).*");
	private long cardId;
	private String disableInputDesc;
	private boolean disableInput;
	private String from;
	private Bundle manuscriptInfo;
	private String enterUri;
	private long oid;
	private int type;
	private int subType;
	private int scene;
	private int dynamicType;
	private int followingType;
	private long commentId;
	private long anchor;
	private long extraIntentId;
	private long upperId;
	private String upperDesc;
	private boolean isBlocked;
	private boolean isShowFloor;
	private boolean webIsFullScreen;
	private boolean isAssistant;
	private boolean isShowUpFlag;
	private boolean isReadOnly;
	private boolean syncFollowing;
	private boolean showEnter;
	private boolean floatInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FollowingRouter.launchInit(this);
		super.onCreate(savedInstanceState);
		setContentView(AppResources2.LayoutIds.bili_app_activity_with_toolbar);
		initToolbar();
		showBackButton();
		parseIntent(getIntent());
		if (!isValid()) {
			// The third value shown is cardId because cardId, not commentId, decides validity
			// here.
			ToastHelper.showShort(this, String.format("invalid params, [%d,%d,%d]", oid, type, cardId));
			finish();
		} else {
			// Skipped after recreation, since the fragment manager restores the fragment added
			// earlier.
			if (savedInstanceState == null) {
				Bundle bundle = new CommentRouter.Builder()
							.setCommentId(commentId)
							.setShowEnter(showEnter)
							.setAnchor(anchor)
							.setExtraIntentId(extraIntentId)
							.setEnterUri(enterUri)
							.setOid(oid)
							.setType(type)
							.setDynamicType(dynamicType)
							.setFollowingType(followingType)
							.setSubType(subType)
							.setUpperId(upperId)
							.setSyncFollowing(syncFollowing)
							.setAssistant(isAssistant)
							.setBlocked(isBlocked)
							.setShowFloor(isShowFloor)
							.setShowUpFlag(isShowUpFlag)
							.setReadOnly(isReadOnly)
							.setWebFullScreen(webIsFullScreen)
							.setUpperDesc(upperDesc)
							.setFrom(from)
							.setFloatInput(floatInput)
							.setDisableInput(disableInput)
							.setDisableInputDesc(disableInputDesc)
							.setTitle(title)
							.setManuscriptInfo(manuscriptInfo)
							.setScene(scene)
							.build();
				// The builder chain has no card setter, so cardId is put into the built Bundle
				// directly before it goes to CommentListFragment4.newInstance.
				bundle.putLong("cardId", cardId);
				CommentListFragment4 fragment = CommentListFragment4.newInstance(bundle);
				getSupportFragmentManager()
					.beginTransaction()
					.add(AppResources2.Id.content_layout, fragment)
					.commit();
			}
		}
	}

	private void parseIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// String.valueOf accepts Long, Integer or numeric String extras. An absent key turns
			// into "null", fails parsing and becomes -1, while missing extras leave 0; both fail
			// isValid.
			oid = parseLongOr(String.valueOf(bundle.get("oid")), -1L);
			commentId = parseLongOr(String.valueOf(bundle.get("commentId")), -1L);
			cardId = parseLongOr(String.valueOf(bundle.get("cardId")), -1L);
			anchor = parseLongOr(String.valueOf(bundle.get("anchor")), -1L);
			extraIntentId = parseLongOr(String.valueOf(bundle.get("extraIntentId")), -1L);
			upperId = parseLongOr(String.valueOf(bundle.get("upperId")), -1L);
		}
		// Int extras only: a missing key or a value of another type falls back to -1.
		type = intent.getIntExtra("type",  -1);
		subType = intent.getIntExtra("subType",  -1);
		scene = intent.getIntExtra("scene",  -1);
		dynamicType = intent.getIntExtra("dynamicType",  -1);
		followingType = intent.getIntExtra("followingType",  -1);
		enterUri = intent.getStringExtra("enterUri");
		upperDesc = intent.getStringExtra("upperDesc");
		// Int-encoded flags: 1 is true, any other int is false, and a missing or non-int extra
		// takes the default.
		isBlocked = getBoolExtra(intent,"isBlocked", false);
		isShowFloor = getBoolExtra(intent,"isShowFloor", true);
		isShowUpFlag = getBoolExtra(intent,"isShowUpFlag", false);
		isReadOnly = getBoolExtra(intent,"isReadOnly", false);
		webIsFullScreen = getBoolExtra(intent, "webIsFullScreen", true);
		isAssistant = getBoolExtra(intent, "isAssistant", false);
		syncFollowing = getBoolExtra(intent,"syncFollowing", false);
		showEnter = getBoolExtra(intent,"showEnter", false);
		floatInput = getBoolExtra(intent,"floatInput", true);
		disableInput = getBoolExtra(intent,"disableInput", false);
		disableInputDesc = intent.getStringExtra("disableInputDesc");
		title = intent.getStringExtra("title");
		from = intent.getStringExtra("from");
		manuscriptInfo = intent.getBundleExtra("manuscript_info");
		if (TextUtils.isEmpty(title))
			title = getString(AppResources2.StringResources.comment_detail_title);
		String action = intent.getAction();
		// When the extras give a positive cardId, oid and type, the URI is ignored even if
		// commentId is -1.
		if (!isValid() && Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if (uri != null) {
				String scheme = uri.getScheme();
				String host = uri.getHost();
				if ("bilibili".equals(scheme) && "comment".equals(host)) {
					parseUri(uri);
				}
			}
		}
	}

	/**
	 * The path supplies the four ids and the query supplies every option except isShowUpFlag and
	 * manuscriptInfo, which keep their extras' values. A path that does not match leaves the ids
	 * from the extras in place.
	 */
	private void parseUri(Uri uri) {
		String path = uri.getPath();
		Matcher matcher = PATH_PATTERN.matcher(path);
		while (matcher.find()) {
			type = parseInt(matcher.group(1));
			oid = parseLong(matcher.group(2));
			commentId = parseLong(matcher.group(3));
			cardId = parseLong(matcher.group(4));
		}
		subType = getIntParam(uri, "subType");
		scene = getIntParam(uri, "scene");
		dynamicType = getIntParam(uri, "dynamicType");
		followingType = getIntParam(uri, "followingType");
		anchor = getLongParam(uri, "anchor");
		extraIntentId = getLongParam(uri, "extraIntentId");
		enterUri = uri.getQueryParameter("enterUri");
		upperId = getLongParam(uri, "upperId");
		upperDesc = uri.getQueryParameter("upperDesc");
		isBlocked = getBoolParam(uri, "isBlocked");
		isShowFloor = getBoolParamOr(uri, "isShowFloor", true);
		isReadOnly = getBoolParam(uri, "isReadOnly");
		webIsFullScreen = getBoolParamOr(uri, "webIsFullScreen", true);
		isAssistant = getBoolParam(uri, "isAssistant");
		syncFollowing = getBoolParam(uri, "syncFollowing");
		showEnter = getBoolParam(uri, "showEnter");
		floatInput = getBoolParamOr(uri, "floatInput", true);
		disableInput = getBoolParamOr(uri, "disableInput", false);
		disableInputDesc = uri.getQueryParameter("disableInputDesc");
		title = uri.getQueryParameter("title");
		if (TextUtils.isEmpty(title))
			title = getString(AppResources2.StringResources.comment_detail_title);
		from = uri.getQueryParameter("from");
	}

	private long getLongParam(Uri uri, String key) {
		return getLongParamOr(uri, key,  -1L);
	}

	/**
	 * Empty or absent parameters skip parsing; unparsable text, for example upperId=x, also ends
	 * at the default.
	 */
	private long getLongParamOr(Uri uri, String key, long defaultValue) {
		String value = uri.getQueryParameter(key);
		if (!TextUtils.isEmpty(value)) {
			return parseLongOr(value, defaultValue);
		}
		return defaultValue;
	}

	private int getIntParam(Uri uri, String key) {
		return getIntParamOr(uri, key, -1);
	}

	private int getIntParamOr(Uri uri, String key, int defaultValue) {
		String value = uri.getQueryParameter(key);
		if (!TextUtils.isEmpty(value)) {
			return parseIntOr(value, defaultValue);
		}
		return defaultValue;
	}

	private boolean getBoolParam(Uri uri, String key) {
		return getBoolParamOr(uri, key, false);
	}

	/**
	 * "1" means true and other numbers mean false; a missing or non-numeric value such as "yes"
	 * gives the default.
	 */
	private boolean getBoolParamOr(Uri uri, String key, boolean defaultValue) {
		return getIntParamOr(uri, key, defaultValue ? 1 : 0) == 1;
	}

	private boolean getBoolExtra(Intent intent, String key, boolean defValue) {
		return intent.getIntExtra(key, defValue ? 1 : 0) == 1;
	}

	private long parseLong(String value) {
		return parseLongOr(value, -1L);
	}

	/**
	 * Null, non-numeric and overflowing text all throw NumberFormatException, so each returns the
	 * default.
	 */
	private long parseLongOr(String value, long defaultValue) {
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
		}
		return defaultValue;
	}

	private int parseInt(String value) {
		return parseIntOr(value, -1);
	}

	/**
	 * Values beyond int range, for example "2147483648", are caught here and give the default.
	 */
	private int parseIntOr(String value, int defaultValue) {
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
		}
		return defaultValue;
	}

	/**
	 * Zero and the -1 default both fail; for example, cardId 0 rejects an otherwise complete link.
	 */
	private boolean isValid() {
		return oid > 0 && type > 0 && cardId > 0;
	}

	private String title;
}
