/*
 * Registers the mall module's routes with the router base class and holds one route table for each
 * URI scheme it serves: activity, action and bilibili. The constructor builds the tables in a
 * fixed order, and tableOf picks one of them by array index once it matches the scheme string.
 * Each table's initRoutes fills two parallel arrays, targets and paths, and a segment tree whose
 * nodes point into those arrays by index.
 */
package com.bilibili.lib.router;

import app.player.MineMenuRouteHandler;

import com.mall.base.RouteHandler;
import com.mall.base.context.MallDispatcherActivity;
import com.mall.base.context.MallModuleLoader;
import com.mall.ui.address.view.ReceivingAddressActivity;
import com.mall.ui.bplus.MallBplusWebFragmentLoadActivity;
import com.mall.ui.collect.MallCollectRouteHandler;
import com.mall.ui.home2.HomeFragmentRouteProvider;
import com.mall.ui.mock.MainActivity;
import com.mall.ui.shop.home.ShopHomeRouter;

public final class ModuleMall extends Module {

  /**
   * tableOf reads these slots by fixed position, so the order the constructor fills them in must
   * match the order of the scheme checks there.
   */
  final RouteTable[] routeTables;

  public ModuleMall() {
    super("mall", -1, new MallModuleLoader());
    routeTables = new RouteTable[3];
    routeTables[0] = new MallActivityRouteTable();
    routeTables[1] = new MallActionRouteTable();
    routeTables[2] = new MallBilibiliRouteTable();
  }

  /**
   * The scheme is compared by calling equals on each literal, so a null or unknown scheme such as
   * "https" fails every check and gets null instead of throwing.
   */
  @Override protected RouteTable tableOf(String scheme) {
    if ("activity".equals(scheme)) {
      return routeTables[0];
    }
    if ("action".equals(scheme)) {
      return routeTables[1];
    }
    if ("bilibili".equals(scheme)) {
      return routeTables[2];
    }
    return null;
  }

  private static class MallBilibiliRouteTable extends UriRouteTable {
    public MallBilibiliRouteTable() {
      super("bilibili");
    }

    @Override protected final void initRoutes() {
      // targets and paths are parallel arrays of the same length. Entry i of each describes one
      // route, and the tree below refers to that route by the index i.
      targets = new Class[4];
      paths = new String[4];
      targets[0] = MallDispatcherActivity.class;
      // Index 0 sits on the "mall" node itself, and that node also has children, so the bare first
      // segment and the deeper paths under it lead to different targets.
      paths[0] = "mall/";
      targets[1] = ReceivingAddressActivity.class;
      paths[1] = "mall/address/list";
      // Two paths share one handler class, but each still needs its own index in both arrays.
      targets[2] = MallCollectRouteHandler.class;
      paths[2] = "mall/favorite/goods";
      targets[3] = MallCollectRouteHandler.class;
      paths[3] = "mall/favorite/ticket";
      // Path segment tree; the first argument indexes targets, -1 marks a segment without its own target.
      matcher.children = java.util.Collections.singletonList(Matcher.of(0, 0, "mall", Matcher.of(-1, 0, "address", Matcher.of(1, 0, "list")), Matcher.of(-1, 0, "favorite", Matcher.of(2, 0, "goods"), Matcher.of(3, 0, "ticket"))));
    }
  }



  private static class MallActionRouteTable extends UriRouteTable {
    public MallActionRouteTable() {
      super("action");
    }

    @Override protected final void initRoutes() {
      targets = new Class[4];
      paths = new String[4];
      targets[0] = HomeFragmentRouteProvider.class;
      paths[0] = "mall/home";
      targets[1] = RouteHandler.class;
      paths[1] = "mall/resolve-uri";
      targets[2] = ShopHomeRouter.class;
      paths[2] = "mall/shop/home";
      targets[3] = MineMenuRouteHandler.class;
      paths[3] = "mine/home/menu";
      // There are two top-level branches, so paths that start with "mall" and paths that start
      // with "mine" are served by this one table. The nodes "mall", "shop", "mine" and "home"
      // carry -1, so those prefixes on their own have no target.
      matcher.children = java.util.Arrays.asList(
              Matcher.of(-1, 0, "mall", Matcher.of(0, 0, "home"), Matcher.of(1, 0, "resolve-uri"), Matcher.of(-1, 0, "shop", Matcher.of(2, 0, "home"))),
              Matcher.of(-1, 0, "mine", Matcher.of(-1, 0, "home", Matcher.of(3, 0, "menu")))
      );
    }
  }



  private static class MallActivityRouteTable extends UriRouteTable {
    public MallActivityRouteTable() {
      super("activity");
    }

    @Override protected final void initRoutes() {
      targets = new Class[2];
      paths = new String[2];
      targets[0] = MallBplusWebFragmentLoadActivity.class;
      paths[0] = "mall/bplus2mall";
      targets[1] = MainActivity.class;
      paths[1] = "mall/main";
      // Both leaves hang under a "mall" node marked -1, so only the two full paths resolve.
      matcher.children = java.util.Collections.singletonList(Matcher.of(-1, 0, "mall", Matcher.of(0, 0, "bplus2mall"), Matcher.of(1, 0, "main")));
    }
  }

}
