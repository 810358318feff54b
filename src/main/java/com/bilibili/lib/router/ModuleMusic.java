/*
 * Registers the music and player module's routes with the router base class, with one route table
 * for each of four schemes: http, action, bilibili and https. tableOf matches the scheme string
 * and returns the table at the matching array index. Each table's initRoutes fills parallel
 * targets and paths arrays and builds a segment tree whose nodes select a target by index. The
 * http and https tables hold the same single route, so a playlist link opens the same player
 * activity under either scheme.
 */
package com.bilibili.lib.router;

import app.player.NullRouteHandler;
import app.player.AudioUrlRouteHandler;
import app.player.WifiPlayRouteHandler;
import app.player.QualityRouteHandler;
import app.player.ReportRouteHandler;
import app.player.ProcessInitializer;
import app.player.ContributionsRouteHandler;
import app.player.MenuRouteAction;
import app.player.AlbumRouteAction;
import app.player.UpSpaceRouteHandler;

import com.bilibili.multitypeplayer.ui.playlistdetail.MultiTypeListDetailActivity;
import com.bilibili.multitypeplayer.ui.playpage.MultiTypePlayerActivity;
import com.bilibili.music.app.base.router.IsPlayingAction;
import com.bilibili.music.app.base.router.MusicBehaviorAction;
import com.bilibili.music.app.base.router.MusicDispatchAction;
import com.bilibili.music.app.base.router.MusicHomeAction;
import com.bilibili.music.app.base.router.MusicSchemeAction;
import com.bilibili.music.app.base.router.OfflineManager;
import com.bilibili.music.app.base.router.PlayOfflineAllAction;
import com.bilibili.music.app.base.router.PlayerControlAction;

public final class ModuleMusic extends Module {

  /**
   * The slot order set in the constructor (http, action, bilibili, https) must stay in step with
   * the index each branch of tableOf returns.
   */
  final RouteTable[] routeTables;

  public ModuleMusic() {
    super("music", -1, new ProcessInitializer());
    routeTables = new RouteTable[4];
    routeTables[0] = new MusicHttpRouteTable();
    routeTables[1] = new MusicActionRouteTable();
    routeTables[2] = new MusicBilibiliRouteTable();
    routeTables[3] = new MusicHttpsRouteTable();
  }

  /**
   * A null scheme or one with no branch here, such as "activity", gets null.
   */
  @Override protected RouteTable tableOf(String scheme) {
    if ("http".equals(scheme)) {
      return routeTables[0];
    }
    if ("action".equals(scheme)) {
      return routeTables[1];
    }
    if ("bilibili".equals(scheme)) {
      return routeTables[2];
    }
    if ("https".equals(scheme)) {
      return routeTables[3];
    }
    return null;
  }

  private static class MusicHttpsRouteTable extends UriRouteTable {
    public MusicHttpsRouteTable() {
      super("https");
    }

    @Override protected final void initRoutes() {
      // The host name is treated as the first path segment, so "m.bilibili.com/playlist" becomes a
      // host node marked -1 with a "playlist" leaf at index 0.
      targets = new Class[1];
      paths = new String[1];
      targets[0] = MultiTypePlayerActivity.class;
      paths[0] = "m.bilibili.com/playlist";
      // Path segment tree; the first argument indexes targets, -1 marks a segment without its own target.
      matcher.children = java.util.Collections.singletonList(Matcher.of(-1, 0, "m.bilibili.com", Matcher.of(0, 0, "playlist")));
    }
  }



  private static class MusicBilibiliRouteTable extends UriRouteTable {
    public MusicBilibiliRouteTable() {
      super("bilibili");
    }

    @Override protected final void initRoutes() {
      // The favorite branch and the playlist branch hold two routes each, which makes four
      // targets.
      targets = new Class[4];
      paths = new String[4];
      targets[0] = MenuRouteAction.class;
      paths[0] = "music/favorite/album";
      targets[1] = AlbumRouteAction.class;
      paths[1] = "music/favorite/menu";
      targets[2] = MultiTypeListDetailActivity.class;
      // This path ends in a slash, but its tree leaf is just "detail" under "playlist".
      paths[2] = "music/playlist/detail/";
      targets[3] = MultiTypePlayerActivity.class;
      paths[3] = "music/playlist/playpage/";
      matcher.children = java.util.Collections.singletonList(Matcher.of(-1, 0, "music", Matcher.of(-1, 0, "favorite", Matcher.of(0, 0, "album"), Matcher.of(1, 0, "menu")), Matcher.of(-1, 0, "playlist", Matcher.of(2, 0, "detail"), Matcher.of(3, 0, "playpage"))));
    }
  }



  private static class MusicActionRouteTable extends UriRouteTable {
    public MusicActionRouteTable() {
      super("action");
    }

    @Override protected final void initRoutes() {
      // There are fifteen routes, and each index from 0 to 14 appears exactly once in the tree
      // below. Adding a route means growing both arrays and adding a leaf with the new index.
      targets = new Class[15];
      paths = new String[15];
      targets[0] = NullRouteHandler.class;
      paths[0] = "multitype-player/audio/bugly";
      targets[1] = ReportRouteHandler.class;
      paths[1] = "multitype-player/audio/sentinel";
      targets[2] = AudioUrlRouteHandler.class;
      paths[2] = "multitype-player/audio/url";
      targets[3] = WifiPlayRouteHandler.class;
      paths[3] = "multitype-player/audio/wifi";
      targets[4] = QualityRouteHandler.class;
      paths[4] = "multitype-player/quality/change";
      targets[5] = ContributionsRouteHandler.class;
      paths[5] = "music/contributions";
      targets[6] = MusicHomeAction.class;
      paths[6] = "music/home/v2";
      targets[7] = PlayOfflineAllAction.class;
      paths[7] = "music/offline/playall";
      targets[8] = IsPlayingAction.class;
      paths[8] = "music/playerstate";
      targets[9] = MusicDispatchAction.class;
      paths[9] = "music/playoutside";
      targets[10] = PlayerControlAction.class;
      paths[10] = "music/playstop";
      targets[11] = MusicSchemeAction.class;
      paths[11] = "music/resolve-uri/";
      targets[12] = UpSpaceRouteHandler.class;
      paths[12] = "music/space/page";
      targets[13] = MusicBehaviorAction.class;
      paths[13] = "music/usercenter/playall";
      // The target is a class nested inside OfflineManager, not OfflineManager itself.
      targets[14] = OfflineManager.OfflineManagerAction.class;
      paths[14] = "offline/audio-manager";
      // Example: "music/offline/playall" walks music (-1), then offline (-1), then playall (7),
      // which selects targets[7], PlayOfflineAllAction. The top-level "offline" node is a separate
      // branch, so "offline/audio-manager" reaches index 14 and does not clash with music/offline.
      // Leaves such as "playerstate" sit directly under "music".
      matcher.children = java.util.Arrays.asList(
              Matcher.of(-1, 0, "multitype-player", Matcher.of(-1, 0, "audio", Matcher.of(0, 0, "bugly"), Matcher.of(1, 0, "sentinel"), Matcher.of(2, 0, "url"), Matcher.of(3, 0, "wifi")), Matcher.of(-1, 0, "quality", Matcher.of(4, 0, "change"))),
              Matcher.of(-1, 0, "music", Matcher.of(5, 0, "contributions"), Matcher.of(-1, 0, "home", Matcher.of(6, 0, "v2")), Matcher.of(-1, 0, "offline", Matcher.of(7, 0, "playall")), Matcher.of(8, 0, "playerstate"), Matcher.of(9, 0, "playoutside"), Matcher.of(10, 0, "playstop"), Matcher.of(11, 0, "resolve-uri"), Matcher.of(-1, 0, "space", Matcher.of(12, 0, "page")), Matcher.of(-1, 0, "usercenter", Matcher.of(13, 0, "playall"))),
              Matcher.of(-1, 0, "offline", Matcher.of(14, 0, "audio-manager"))
      );
    }
  }



  private static class MusicHttpRouteTable extends UriRouteTable {
    public MusicHttpRouteTable() {
      super("http");
    }

    @Override protected final void initRoutes() {
      // This table repeats the https table entry for entry, so a change to the playlist route has
      // to be made in both.
      targets = new Class[1];
      paths = new String[1];
      targets[0] = MultiTypePlayerActivity.class;
      paths[0] = "m.bilibili.com/playlist";
      matcher.children = java.util.Collections.singletonList(Matcher.of(-1, 0, "m.bilibili.com", Matcher.of(0, 0, "playlist")));
    }
  }

}
