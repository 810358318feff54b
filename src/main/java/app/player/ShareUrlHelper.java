/*
 * Adds share tracking query parameters to share URLs and reads them back. addShareParams asks
 * ShareSupportChecker which bundle key to rewrite. appendTrackingParams maps the medium to a
 * share_source value, then rebuilds the URL with empty parameters dropped and four tracking
 * parameters added where absent. parseTrackingInfo returns them only when all four are present.
 */
package app.player;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.api.ClientIdStore;
import com.bilibili.lib.sharewrapper.ShareSupportChecker;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ShareUrlHelper {

	/**
	 * Keys are the medium names callers pass in and values become share_source; an unlisted medium
	 * leaves the URL unchanged.
	 */
	private static final Map<String, String> mediumNames = new HashMap<String, String> ();

	static {
		mediumNames.put("SINA", "weibo");
		mediumNames.put("WEIXIN", "weixin");
		mediumNames.put("WEIXIN_MONMENT", "weixin_moments");
		mediumNames.put("QQ", "qq");
		mediumNames.put("QZONE", "qzone");
		mediumNames.put("COPY", "copy_link");
		mediumNames.put("biliDynamic", "bili_dynamic");
		mediumNames.put("biliIm", "bili_message");
		mediumNames.put("GENERIC", "more");
	}

	public static void addShareParams(String shareStyle, Bundle shareParams) {
		// A style that is both supported and third-party updates only share_content_url.
		if (ShareSupportChecker.isSupported(shareStyle)) {
			applyShareUrl(shareStyle, shareParams);
		} else if (ShareSupportChecker.isThirdPartyChannel(shareStyle)) {
			applyTargetUrl(shareStyle, shareParams);
		}
	}

	public static void applyShareUrl(String medium, Bundle bundle) {
		String contentUrl = bundle.getString("share_content_url");
		bundle.putString("share_content_url", appendTrackingParams(medium, contentUrl));
	}

	public static void applyTargetUrl(String medium, Bundle bundle) {
		String targetUrl = bundle.getString("params_target_url");
		bundle.putString("params_target_url", appendTrackingParams(medium, targetUrl));
	}

	@Nullable
	public static String appendTrackingParams(String medium, String url) {
		String result;

		if (TextUtils.isEmpty(url)) {
			result = null;
		} else {
			String shareSource = mapMediumName(medium);

			if (TextUtils.isEmpty(shareSource)) {
				result = url;
			} else {
				String bbid = ClientIdStore.getClientId();

				// Without a client id, no parameters are added at all, not even those that do not
				// depend on it.
				if (TextUtils.isEmpty(bbid)) {
					result = url;
				} else {
					// For example, medium QQ and a query "a=1&b=" become
					// "a=1&share_medium=android&share_source=qq&bbid=" followed by the client id,
					// then "&ts=" and the current millis.
					Uri uri = Uri.parse(url);
					Uri.Builder builder = copyNonEmptyParams(uri);

					// Presence is checked on the original uri, so an existing non-empty value is
					// kept and an empty one is replaced.
					appendIfAbsent(uri, builder, "share_medium", "android");
					appendIfAbsent(uri, builder, "share_source", shareSource);
					appendIfAbsent(uri, builder, "bbid", bbid);
					appendIfAbsent(uri, builder, "ts", String.valueOf(System.currentTimeMillis()));

					result = builder.build().toString();
				}
			}
		}

		return result;
	}

	@Nullable
	public static ShareTrackingInfo parseTrackingInfo(String url) {
		ShareTrackingInfo result = null;

		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			String shareMedium = uri.getQueryParameter("share_medium");

			if (!TextUtils.isEmpty(shareMedium)) {
				String shareSource = uri.getQueryParameter("share_source");

				if (!TextUtils.isEmpty(shareSource)) {
					String bbid = uri.getQueryParameter("bbid");

					if (!TextUtils.isEmpty(bbid)) {
						String timestamp = uri.getQueryParameter("ts");

						// If any of the four parameters is missing or empty, the result is null
						// rather than a partial one.
						if (!TextUtils.isEmpty(timestamp)) {
							result = new ShareTrackingInfo(shareMedium, shareSource, bbid, timestamp);
						}
					}
				}
			}
		}

		return result;
	}

	@Nullable
	private static String mapMediumName(String medium) {
		return mediumNames.get(medium);
	}

	private static Uri.Builder copyNonEmptyParams(Uri url) {
		Uri.Builder result = url.buildUpon();
		Set<String> paramNames = url.getQueryParameterNames();
		String paramValue;

		// Clearing the query first means a parameter with an empty value disappears, and for a
		// repeated name only its first value is kept.
		result.clearQuery();

		for (String name : paramNames) {
			paramValue = url.getQueryParameter(name);
			if (!TextUtils.isEmpty(paramValue)) {
				result.appendQueryParameter(name, paramValue);
			}
		}

		return result;
	}

	private static void appendIfAbsent(Uri oldUrl, Uri.Builder newUrlBuilder, String paramName, String paramValue) {
		String old = oldUrl.getQueryParameter(paramName);

		if (TextUtils.isEmpty(old)) {
			newUrlBuilder.appendQueryParameter(paramName, paramValue);
		}
	}

	public static final class ShareTrackingInfo {

		/** 分享渠道 */
		public final String medium;

		/** 分享类型 */
		public final String source;

		/** bilibili 用户的后台 ID */
		public final String bbid;

		/** 分享的时间 */
		public final String timestamp;

		public ShareTrackingInfo(String medium, String source, String bbid, String timestamp) {
			this.medium = medium;
			this.source = source;
			this.bbid = bbid;
			this.timestamp = timestamp;
		}
	}
}
