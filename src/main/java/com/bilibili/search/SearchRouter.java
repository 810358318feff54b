/*
 * Static helpers that turn search-screen actions into calls on the global Router, passing
 * arguments as extras or in a Bundle. Most methods open a route string. transformUrl and
 * openConverge use call and take its return value, while openConvergePage calls a route the caller
 * gives and drops the result. openSearchPage also sets a reopen flag when it is invoked from
 * inside the search activity. The last three methods classify a Uri by its scheme, host or last
 * path segment.
 */
package com.bilibili.search;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bilibili.commons.StringUtils;
import com.bilibili.lib.router.Router;
import com.bilibili.search.main.BiliMainSearchActivity;
import com.bilibili.search.main.data.SearchPageStateModel;

public class SearchRouter {

  /**
   * Returns whatever the transform action returns, cast to String; a non-String result would fail
   * the cast.
   */
  public static String transformUrl(Context context, String url) {
    return (String) Router.getGlobal()
            .withContext(context)
            .withExtra("url", url)
            .call("action://main/free-data-service/search/url/transform");
  }

  public static void openVideo(Context context, long avid) {
    Router.getGlobal()
            .withContext(context)
            .withExtra("avid", avid)
            .withExtra("jumpFrom", String.valueOf(3))
            .open("bilibili://video/:avid/");
  }

  /**
   * Always restricts the resolver to the app's own uris (bili_only=1).
   */
  public static void openUri(@NonNull Context context, @NonNull Uri uri) {
    openUriWithFlag(context, uri, true);
  }

  public static void openUriWithFlag(@NonNull Context context, @NonNull Uri uri, boolean flag) {
    if (uri != null) {
      openUriResolver(context, uri.toString(), flag);
    }
  }

  public static void openSearch(Context context, String keyword, String jumpUri, String from) {
    openSearchPage(context, keyword, jumpUri, 0, from);
  }

  public static void openSearchWithFrom(Context context, String keyword, String fromSpmid) {
    openSearchPage(context, keyword, null, 0, fromSpmid);
  }

  public static void openSearchPage(Context context, String keyword, String jumpUri, int locateToType, String from) {
    // When the caller is already the search activity, its shared page-state model records a reopen
    // before the new search route opens.
    if (context instanceof BiliMainSearchActivity) {
      ViewModelProviders.of((FragmentActivity) context)
              .get(SearchPageStateModel.class)
              .getReopenState()
              .setValue(true);
    }

    Bundle bundle = new Bundle();
    bundle.putString("keyword", keyword);
    bundle.putString("from", from);
    bundle.putInt("locate_to_type", locateToType);
    // Blank or whitespace-only jump uris are stored as null, so the target sees no value rather
    // than an empty one.
    bundle.putString("jump_uri", StringUtils.isBlank((CharSequence) jumpUri) ? null : jumpUri);

    Router.getGlobal()
            .withContext(context)
            .withExtras(bundle)
            .open("bilibili://search");
  }

  public static void openUriResolver(@NonNull Context context, @NonNull String uri, boolean bilibiliUriOnly) {
    Bundle bundle = new Bundle();
    bundle.putString("uri", uri);
    bundle.putInt("bili_only", bilibiliUriOnly ? 1 : 0);

    Router.getGlobal()
            .withContext(context)
            .withExtras(bundle)
            .open("action://main/uri-resolver/");
  }

  /**
   * Routed through the fragment, so the result for requestCode comes back to that fragment.
   */
  public static void openSpaceFromFragment(Context context, Fragment fragment, int requestCode, long mid) {
    Router.getGlobal()
            .withFragment(fragment)
            .withExtra("mid", mid)
            .withRequestCode(requestCode)
            .open("bilibili://space/:mid/");
  }

  public static void openSpaceTab(Context context, long mid, String ltabType) {
    Router.getGlobal()
            .withContext(context)
            .withExtra("mid", mid)
            .withExtra("defaultTab", ltabType)
            .open("bilibili://space/:mid/");
  }

  public static void openSpace(Context context, long mid) {
    Router.getGlobal()
            .withContext(context)
            .withExtra("mid", mid)
            .open("bilibili://space/:mid/");
  }

  public static void openLogin(Context context) {
    Router
            .getGlobal()
            .withContext(context)
            .open("activity://main/login/");
  }

  /**
   * A room id that is not a valid int, such as "12a" or one too large, opens nothing and raises no
   * error.
   */
  public static void openLiveRoomByString(Context context, String roomId, int jumpFrom) {
    try {
      SearchRouter.openLiveRoom(context, Integer.parseInt(roomId), jumpFrom);
    } catch (NumberFormatException e) {
    }
  }

  public static void openLiveRoom(Context context, int roomId, int jumpFrom) {
    Router
            .getGlobal()
            .withContext(context)
            .withExtra("extra_room_id", roomId)
            .withExtra("extra_jump_from", jumpFrom)
            .open("activity://live/live-room");
  }

  public static void openTag(Context context, String tagName) {
    // tagName must be non-null. After trimming, an empty name opens nothing, and the topic-source
    // bundle is nested under the "extra" key.
    final String name = tagName.trim();
    Bundle bundle = new Bundle();
    bundle.putString("topicFrom", "search");
    if (!TextUtils.isEmpty(name)) {
      Router
              .getGlobal()
              .withContext(context)
              .withExtra("tagId", 0)
              .withExtra("name", name)
              .withExtra("extra", bundle)
              .open("bilibili://tag/:tagId/");
    }
  }

  public static void openConverge(Context context, @Nullable String convergeData) {
    Bundle bundle = new Bundle();
    bundle.putString("convergeData", convergeData);
    // Expects the call to return an Intent, which is started from the given context.
    Intent intent = (Intent)Router.getGlobal().withContext(context).withExtras(bundle).call("action://pegasus/converge_content/");
    context.startActivity(intent);
  }

  public static void openConvergePage(@NonNull Context context, @Nullable String convergeData, @NonNull String routerUri) {
    Bundle bundle = new Bundle();
    bundle.putString("convergeData", convergeData);
    Router.getGlobal().withContext(context).withExtras(bundle).call(routerUri);
  }

  public static Boolean isGameUri(Uri uri) {
    if (uri == null || uri.getScheme() == null) {
      return false;
    }

    switch (uri.getScheme()) {
      case "http":
      case "https":
        // Suffix match on the host, so subdomains of that domain count as game uris.
        return uri.getHost().endsWith("biligame.com");
      case "bilibili":
        return uri.getHost().equals("game_center");
    }
    return false;
  }

  public static Boolean isSearchUri(Uri uri) {
    return uri != null
            && "bilibili".equals(uri.getScheme())
            && "search".equals(uri.getHost());
  }

  /**
   * Matches on the last path segment only, so any path ending in that segment qualifies.
   */
  public static Boolean isStardustSearchUri(Uri uri) {
    return uri != null
            && "activity".equals(uri.getScheme())
            && "main".equals(uri.getHost())
            && "stardust-search".equals(uri.getLastPathSegment());
  }
}
