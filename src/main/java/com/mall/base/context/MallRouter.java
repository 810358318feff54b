/*
 * Builds the mall's route table and the alias map that turns web paths into mall route paths.
 * initRouter calls registerRoutes, which adds pending routes to the shared route table from
 * MallContext; it then wraps that table in a RouterAdapter, starts asynchronous routing against
 * the global Router with the given host, and finally fills pathMap. The route keys come from
 * MallUrlBuilder.buildMallPath, so each is relative, like "mall/order/list". pathMap is static
 * shared state read through getPathMap, and it stays empty until initRouter has run. getBaseUrl
 * and isWebPath let callers tell whether a URL points at the in-app web container route.
 */
package com.mall.base.context;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import app.player.HybridRoute;
import app.player.HybridRouter;

import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.RouterAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallRouter {

    /**
     * Stays null until initRouter runs, and is replaced on each later call.
     */
    public static RouterAdapter router;

    /**
     * Keys are lower-case web paths with no extension, and values are mall route paths. Calling
     * initRouter again puts the same keys again, so HashMap overwrites them and no duplicates
     * appear.
     */
    private static Map<String, String> pathMap = new HashMap<>();

    /**
     * 初始化路由
     */
    public static void initRouter(@Nullable String host) {
        // Fixed to true, so every route registered with needLogin gets true for that flag.
        boolean isLogin = true;
        registerRoutes(isLogin);
        // Built after registerRoutes, so the route table passed in already holds the pending
        // routes added above.
        router = new RouterAdapter(MallContext.getInstance().getRouteTable(), MallContext.getInstance(), MallContext.getInstance().getHost());
        router.routeAsync(Router.getGlobal(), host);
        registerPathAliases();
    }

    private static void registerRoutes(boolean needLogin) {
        // setDefaultHost is called on the table shared with initRouter, and the returned
        // HybridRouter receives the routes. Each key is "mall/" plus the given path, so "web"
        // becomes "mall/web".
        HybridRouter hybridRouter = MallContext.getInstance().getRouteTable().setDefaultHost("com.mall.base.context.MallFragmentLoaderActivity");

        // Both branches register the same two paths with the same activity and a false flag. Only
        // the fragment class differs: the V2 classes are used when X5 is enabled.
        if (MallContext.getInstance().isX5Enabled()) {
            hybridRouter.addPendingRoutes(
                    Pair.create(MallUrlBuilder.buildMallPath("web"), new HybridRoute("com.mall.base.context.MallWebFragmentLoaderActivity", "com.mall.base.web.MallWebFragmentV2", false)),
                    Pair.create(MallUrlBuilder.buildMallPath("shop/detail/{shopId}"), new HybridRoute("com.mall.base.context.MallWebFragmentLoaderActivity", "com.mall.ui.shop.home.ShopWebFragmentV2", false))
            );
        } else {
            hybridRouter.addPendingRoutes(
                    Pair.create(MallUrlBuilder.buildMallPath("web"), new HybridRoute("com.mall.base.context.MallWebFragmentLoaderActivity", "com.mall.base.web.MallWebFragment", false)),
                    Pair.create(MallUrlBuilder.buildMallPath("shop/detail/{shopId}"), new HybridRoute("com.mall.base.context.MallWebFragmentLoaderActivity", "com.mall.ui.shop.home.ShopWebFragment", false))
            );
        }

        // Makes a second call on the same route table with the same default host, then adds the
        // remaining routes.
        HybridRouter layRouter = MallContext.getInstance().getRouteTable().setDefaultHost("com.mall.base.context.MallFragmentLoaderActivity");
        {
            // The three-argument HybridRoute takes an activity class, a fragment class or null,
            // and a boolean. The two-argument form takes one class name and the boolean. Routes
            // passing needLogin get true from initRouter. ar/boxscan passes the literal true, so
            // its flag stays true whatever registerRoutes receives. Braced segments such as
            // {orderId} stand in for a path segment.
            layRouter.addPendingRoutes(
                    Pair.create(MallUrlBuilder.buildMallPath("main"), new HybridRoute("com.mall.ui.mock.MainActivity", null, false)),
                    Pair.create(MallUrlBuilder.buildMallPath("show/home"), new HybridRoute("com.mall.base.context.MallWebFragmentLoaderActivity", "com.mall.ui.show.ShowToolBarFirstPagerFragment", false)),
                    Pair.create(MallUrlBuilder.buildMallPath("show/cos"), new HybridRoute("com.mall.ui.show.ShowCosNoAnimbLoadActivity", "com.mall.ui.show.ShowToolBarCosFragment", false)),
                    Pair.create(MallUrlBuilder.buildMallPath("order/create"), new HybridRoute("com.mall.ui.create.CreateOrderActivity", null, needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("order/confirmpresale"), new HybridRoute("com.mall.ui.create.CreateOrderActivity", null, needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("order/list"), new HybridRoute("com.mall.ui.order.list.OrderListTabFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("order/detail/{orderId}"), new HybridRoute("com.mall.ui.order.detail.OrderDetailFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("order/deliveryInfo/{orderId}"), new HybridRoute("com.mall.ui.base.NoAnimTransActivity", "com.mall.ui.order.express.ExpressDetailPopFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("takephoto"), new HybridRoute("com.mall.ui.base.NoAnimTransActivity", "com.mall.base.widget.photopicker.PhotoTakeFragment", false)),
                    Pair.create(MallUrlBuilder.buildMallPath("home"), new HybridRoute("com.mall.ui.home2.view.HomeFragmentV2", false)),
                    Pair.create(MallUrlBuilder.buildMallPath("calendar"), new HybridRoute("com.mall.ui.calendar.CalendarMainFragment", false)),
                    Pair.create(MallUrlBuilder.buildMallPath("search"), new HybridRoute("com.mall.ui.searchv2.SearchFragmentLoadActivity", null, false)),
                    Pair.create(MallUrlBuilder.buildMallPath("shop/search"), new HybridRoute("com.mall.ui.shop.search.ShopSearchFragment", false)),
                    Pair.create(MallUrlBuilder.buildMallPath("shop/category"), new HybridRoute("com.mall.ui.shop.category.ShopCategoryFragment", false)),
                    Pair.create(MallUrlBuilder.buildMallPath("mine"), new HybridRoute("com.mall.ui.mine.MineFragment", false)),

                    Pair.create(MallUrlBuilder.buildMallPath("ticket/list"), new HybridRoute("com.mall.ui.ticket.fragment.MallTicketUnexpireFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("ticket/alertdetail/{screenId}"), new HybridRoute("com.mall.ui.base.NoAnimTransActivity", "com.mall.ui.ticket.fragment.MallTicketDetailFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("qrcode/scan"), new HybridRoute("com.mall.ui.qrcode.fragment.QRCodeCaptureFragment", false)),
                    Pair.create(MallUrlBuilder.buildMallPath("qrcode/detail"), new HybridRoute("com.mall.ui.base.NoAnimTransActivity", "com.mall.ui.qrcode.fragment.VerifyTicketDetailFragment", false)),
                    Pair.create(MallUrlBuilder.buildMallPath("ticket/donation/{screenId，ticketId}"), new HybridRoute("com.mall.ui.base.NoAnimTransActivity", "com.mall.ui.ticket.fragment.MallTicketDonationFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("buyer/list"), new HybridRoute("com.mall.ui.buyer.list.BuyerListFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("buyer/edit"), new HybridRoute("com.mall.ui.buyer.edit.BuyerEditFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("address/list"), new HybridRoute("com.mall.ui.address.view.ReceivingAddressActivity", "com.mall.ui.address.view.list.AddressListFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("order/checklist"), new HybridRoute("com.mall.ui.order.check.OrderCheckActivity", "com.mall.ui.order.check.OrderCheckFragment", needLogin)),

                    //创单页路由
                    Pair.create(MallUrlBuilder.buildMallPath("submit/buyer"), new HybridRoute("com.mall.ui.create2.totalgoods2.TransAdjustSizeActivity", "com.mall.ui.create2.customer2.CustomerFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("submit/coupon"), new HybridRoute("com.mall.ui.base.NoAnimTransActivity", "com.mall.ui.create2.coupon.CouponFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("submit/invalid"), new HybridRoute("com.mall.ui.base.NoAnimTransActivity", "com.mall.ui.create2.specialgoods.SpecialGoodsFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("submit/seckill"), new HybridRoute("com.mall.ui.base.NoAnimTransActivity", "com.mall.ui.create2.seckill.SeckillFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("submit/address"), new HybridRoute("com.mall.ui.create2.totalgoods2.TransAdjustSizeActivity", "com.mall.ui.create2.address.OrderAddressFragment", needLogin)),
                    Pair.create(MallUrlBuilder.buildMallPath("blind/box"), new HybridRoute("com.mall.ui.blindbox.view.BlindBoxFragment", false)),
                    Pair.create(MallUrlBuilder.buildMallPath("ar/boxscan"), new HybridRoute("com.mall.ui.ar.ARDetectorFragment", true))

            );
        }
    }

    /**
     * Each alias value must be a route path registered above. The value "order/detail/{orderId}"
     * is treated specially by MallUrlResolver.toMallUrl, which fills the id from the orderId query
     * parameter.
     */
    private static void registerPathAliases() {

        pathMap.put("/", "home");
        pathMap.put("/index","home");
        pathMap.put("/calendar","calendar");
        pathMap.put("/orderlist","order/list");
        pathMap.put("/orderdetail","order/detail/{orderId}");
    }

    /**
     * Builds a new list on every call, so a caller that changes it does not affect later calls. It
     * holds only "/web".
     */
    public static List<String> getWebPaths(){
        List<String> paths = new ArrayList<String>();
        paths.add("/web");
        return paths;
    }

    public static String getBaseUrl() {
        return MallContext.getInstance().getRouteTable().getScheme() + "://" + MallContext.getInstance().getHost();
    }

    /**
     * Match is exact and case-sensitive. "/web/" and "/WEB" do not match, and a null or empty path
     * gives false.
     */
    public static boolean isWebPath(String path){
        if(TextUtils.isEmpty(path) || getWebPaths().size() == 0)
            return false;
        for (String item:getWebPaths()) {
            if(path.equals(item)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live static map, not a copy, so changes made by a caller change what toMallUrl
     * resolves.
     */
    public static Map<String, String> getPathMap() {
        return pathMap;
    }
}
