/*
 * Registers the painting module's routes with the router base class across five schemes: action,
 * http, bilibili, https and activity. tableOf matches the scheme string and returns the table at
 * the matching array index. Each table's initRoutes fills parallel targets and paths arrays and
 * builds a segment tree whose nodes select a target by index. Many routes reuse the same few
 * screens: the "painting" and "pictureshow" prefixes lead to the same activities, and the http and
 * https tables are identical.
 */
package com.bilibili.lib.router;

import app.player.PaintingRouterInit;
import app.player.PictureAlbumCollectionFragment;
import app.player.PictureAlbumFragment;

import com.bilibili.bplus.painting.album.post.AlbumPostActivity;
import com.bilibili.bplus.painting.edit.PaintingEditActivity;
import com.bilibili.bplus.painting.edit.PaintingPermissionCheckActivity;
import com.bilibili.bplus.painting.home.ui.PaintingHomeActivity;

public final class ModulePainting extends Module {

  /**
   * There are five slots, in the order action, http, bilibili, https, activity. tableOf depends on
   * that order.
   */
  final RouteTable[] routeTables;

  public ModulePainting() {
    super("painting", -1, new PaintingRouterInit());
    routeTables = new RouteTable[5];
    routeTables[0] = new PaintingActionRouteTable();
    routeTables[1] = new PaintingHttpRouteTable();
    routeTables[2] = new PaintingBilibiliRouteTable();
    routeTables[3] = new PaintingHttpsRouteTable();
    routeTables[4] = new PaintingActivityRouteTable();
  }

  /**
   * A null scheme or any scheme not listed here gets null, so that URI has no table in this
   * module.
   */
  @Override protected RouteTable tableOf(String scheme) {
    if ("action".equals(scheme)) {
      return routeTables[0];
    }
    if ("http".equals(scheme)) {
      return routeTables[1];
    }
    if ("bilibili".equals(scheme)) {
      return routeTables[2];
    }
    if ("https".equals(scheme)) {
      return routeTables[3];
    }
    if ("activity".equals(scheme)) {
      return routeTables[4];
    }
    return null;
  }

  private static class PaintingActivityRouteTable extends UriRouteTable {
    public PaintingActivityRouteTable() {
      super("activity");
    }

    @Override protected final void initRoutes() {
      // There are eight routes over two top-level prefixes with four leaves each.
      targets = new Class[8];
      paths = new String[8];
      targets[0] = AlbumPostActivity.class;
      paths[0] = "painting/creative_center/";
      targets[1] = PaintingEditActivity.class;
      paths[1] = "painting/editor/";
      targets[2] = PaintingHomeActivity.class;
      paths[2] = "painting/home/";
      targets[3] = PaintingPermissionCheckActivity.class;
      paths[3] = "painting/permission/";
      // Indices 4 to 7 repeat the targets of 0 to 3 in the same order, so "pictureshow/..." opens
      // the same activity as the matching "painting/..." path.
      targets[4] = AlbumPostActivity.class;
      paths[4] = "pictureshow/creative_center/";
      targets[5] = PaintingEditActivity.class;
      paths[5] = "pictureshow/editor/";
      targets[6] = PaintingHomeActivity.class;
      paths[6] = "pictureshow/home/";
      targets[7] = PaintingPermissionCheckActivity.class;
      paths[7] = "pictureshow/permission/";
      // Path segment tree; the first argument indexes targets, -1 marks a segment without its own target.
      matcher.children = java.util.Arrays.asList(
              Matcher.of(-1, 0, "painting", Matcher.of(0, 0, "creative_center"), Matcher.of(1, 0, "editor"), Matcher.of(2, 0, "home"), Matcher.of(3, 0, "permission")),
              Matcher.of(-1, 0, "pictureshow", Matcher.of(4, 0, "creative_center"), Matcher.of(5, 0, "editor"), Matcher.of(6, 0, "home"), Matcher.of(7, 0, "permission"))
      );
    }
  }



  private static class PaintingHttpsRouteTable extends UriRouteTable {
    public PaintingHttpsRouteTable() {
      super("https");
    }

    @Override protected final void initRoutes() {
      // All five paths start with the host segment. The three publish paths share
      // PaintingEditActivity, and the two index paths share PaintingHomeActivity.
      targets = new Class[5];
      paths = new String[5];
      targets[0] = PaintingEditActivity.class;
      paths[0] = "h.bilibili.com/eden/publish/cos";
      targets[1] = PaintingEditActivity.class;
      paths[1] = "h.bilibili.com/eden/publish/daily";
      targets[2] = PaintingEditActivity.class;
      paths[2] = "h.bilibili.com/eden/publish/draw";
      targets[3] = PaintingHomeActivity.class;
      paths[3] = "h.bilibili.com/ywh/h5/index";
      targets[4] = PaintingHomeActivity.class;
      paths[4] = "h.bilibili.com/ywh/m/index";
      // Example: "h.bilibili.com/ywh/m/index" walks the host (-1), then ywh (-1), then m (-1),
      // then index (4), which selects PaintingHomeActivity. The two "index" leaves are told apart
      // only by their parents, h5 and m.
      matcher.children = java.util.Collections.singletonList(Matcher.of(-1, 0, "h.bilibili.com", Matcher.of(-1, 0, "eden", Matcher.of(-1, 0, "publish", Matcher.of(0, 0, "cos"), Matcher.of(1, 0, "daily"), Matcher.of(2, 0, "draw"))), Matcher.of(-1, 0, "ywh", Matcher.of(-1, 0, "h5", Matcher.of(3, 0, "index")), Matcher.of(-1, 0, "m", Matcher.of(4, 0, "index")))));
    }
  }



  private static class PaintingBilibiliRouteTable extends UriRouteTable {
    public PaintingBilibiliRouteTable() {
      super("bilibili");
    }

    @Override protected final void initRoutes() {
      // There are six routes. Two of them are single-segment paths that sit at the top of the
      // tree.
      targets = new Class[6];
      paths = new String[6];
      targets[0] = PaintingHomeActivity.class;
      paths[0] = "albumarea/";
      targets[1] = PaintingEditActivity.class;
      paths[1] = "albumpublish/";
      targets[2] = PaintingEditActivity.class;
      // The paths entry includes a query string, but the tree holds only the segment "cos" for
      // index 2. The same holds for "draw" at index 4.
      paths[2] = "pictureshow/cos?jumpfrom=0";
      targets[3] = AlbumPostActivity.class;
      paths[3] = "pictureshow/creative_center";
      targets[4] = PaintingEditActivity.class;
      paths[4] = "pictureshow/draw?jumpfrom=0";
      // The target is a factory class nested in the fragment class, not the fragment itself.
      targets[5] = PictureAlbumCollectionFragment.FragmentRouteFactory.class;
      paths[5] = "pictureshow/favorite";
      // "albumarea" and "albumpublish" are top-level leaves with their own indices. "pictureshow"
      // is marked -1, so it only leads on to its four children.
      matcher.children = java.util.Arrays.asList(
              Matcher.of(0, 0, "albumarea"),
              Matcher.of(1, 0, "albumpublish"),
              Matcher.of(-1, 0, "pictureshow", Matcher.of(2, 0, "cos"), Matcher.of(3, 0, "creative_center"), Matcher.of(4, 0, "draw"), Matcher.of(5, 0, "favorite"))
      );
    }
  }



  private static class PaintingHttpRouteTable extends UriRouteTable {
    public PaintingHttpRouteTable() {
      super("http");
    }

    @Override protected final void initRoutes() {
      // These entries and the tree match the https table exactly, so the same links open the same
      // screens over plain http. Any change must be made in both tables.
      targets = new Class[5];
      paths = new String[5];
      targets[0] = PaintingEditActivity.class;
      paths[0] = "h.bilibili.com/eden/publish/cos";
      targets[1] = PaintingEditActivity.class;
      paths[1] = "h.bilibili.com/eden/publish/daily";
      targets[2] = PaintingEditActivity.class;
      paths[2] = "h.bilibili.com/eden/publish/draw";
      targets[3] = PaintingHomeActivity.class;
      paths[3] = "h.bilibili.com/ywh/h5/index";
      targets[4] = PaintingHomeActivity.class;
      paths[4] = "h.bilibili.com/ywh/m/index";
      matcher.children = java.util.Collections.singletonList(Matcher.of(-1, 0, "h.bilibili.com", Matcher.of(-1, 0, "eden", Matcher.of(-1, 0, "publish", Matcher.of(0, 0, "cos"), Matcher.of(1, 0, "daily"), Matcher.of(2, 0, "draw"))), Matcher.of(-1, 0, "ywh", Matcher.of(-1, 0, "h5", Matcher.of(3, 0, "index")), Matcher.of(-1, 0, "m", Matcher.of(4, 0, "index")))));
    }
  }



  private static class PaintingActionRouteTable extends UriRouteTable {
    public PaintingActionRouteTable() {
      super("action");
    }

    @Override protected final void initRoutes() {
      // The two prefixes map to the same provider class at separate indices 0 and 1.
      targets = new Class[2];
      paths = new String[2];
      targets[0] = PictureAlbumFragment.PictureAlbumProvider.class;
      paths[0] = "painting/picalbum-fragment/";
      targets[1] = PictureAlbumFragment.PictureAlbumProvider.class;
      paths[1] = "pictureshow/picalbum-fragment/";
      // Each prefix node carries -1, so only the full "picalbum-fragment" paths resolve.
      matcher.children = java.util.Arrays.asList(
              Matcher.of(-1, 0, "painting", Matcher.of(0, 0, "picalbum-fragment")),
              Matcher.of(-1, 0, "pictureshow", Matcher.of(1, 0, "picalbum-fragment"))
      );
    }
  }

}
