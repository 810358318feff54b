/*
 * Registers account screens and actions for the module "accountUi" in three URI route tables, one
 * for each scheme: activity, action and bilibili. Each table's `initRoutes` fills `targets` and
 * `paths` at matching positions and builds a matcher tree. The first level of that tree is the URI
 * authority, and its leaf indexes point into those arrays.
 */
package com.bilibili.lib.router;

import app.player.BindPhoneActivity;
import com.bilibili.base.ModuleBootstrap;
import tv.danmaku.bili.utils.LoginHelper;

import java.util.Arrays;
import java.util.Collections;

import tv.danmaku.bili.ui.account.register.RegisterSuccessActivity;
import tv.danmaku.bili.ui.login.LoginActivity;

public final class ModuleAccountUi extends com.bilibili.lib.router.Module {

    /**
     * Fixed slots, filled in the constructor, that `tableOf` returns by key.
     */
    final RouteTable[] routeTables = new RouteTable[3];

    public ModuleAccountUi() {
        // The cast selects the `ModuleBootstrap` constructor, since a bare null would fit both
        // constructors; no bootstrap is passed.
        super("accountUi", DEFAULT_VERSION, (ModuleBootstrap) null);
        routeTables[0]  = new ActivityRouteTable();
        routeTables[1]  = new ActionRouteTable();
        routeTables[2]  = new BilibiliRouteTable();
    }

    @Override
    protected RouteTable tableOf(String path) {
        if ("activity".equals(path)) {
            return routeTables[0];
        }
        if ("action".equals(path)) {
            return routeTables[1];
        }
        if ("bilibili".equals(path)) {
            return routeTables[2];
        }
        return null;
    }

    private static class ActivityRouteTable extends UriRouteTable {
        public ActivityRouteTable() {
            super("activity");
        }

        @Override
        final protected void initRoutes() {
            targets = new Class[2];
            paths = new String[2];
            targets[0] = LoginActivity.class;
            paths[0] = "main/login/";
            targets[1] = RegisterSuccessActivity.class;
            paths[1] = "register/success";
            matcher.children = Arrays.asList(
                    Matcher.of(-1, 0, "main",
                            Matcher.of(0, 0, "login")
                    ),
                    Matcher.of(-1, 0, "register",
                            Matcher.of(1, 0, "success")
                    )
            );
        }
    }

    private static class ActionRouteTable extends UriRouteTable {
        public ActionRouteTable() {
            super("action");
        }

        @Override
        final protected void initRoutes() {
            targets = new Class[2];
            paths = new String[2];
            targets[0] = LoginHelper.LogoutRouteHandler.class;
            paths[0] = "main/auth-status-error";
            targets[1] = BindPhoneActivity.class;
            paths[1] = "main/bind-phone";
            // Both actions share the authority "main" and differ only in the last segment.
            matcher.children = Collections.singletonList(
                    Matcher.of(-1, 0, "main",
                            Matcher.of(0, 0, "auth-status-error"),
                            Matcher.of(1, 0, "bind-phone")
                    )
            );
        }
    }

    private static class BilibiliRouteTable extends UriRouteTable {
        public BilibiliRouteTable() {
            super("bilibili");
        }

        @Override
        final protected void initRoutes() {
            targets = new Class[3];
            paths = new String[3];
            targets[0] = LoginActivity.class;
            paths[0] = "login";
            targets[1] = BindPhoneActivity.class;
            paths[1] = "user_center/auth/bind_phone";
            targets[2] = BindPhoneActivity.class;
            paths[2] = "user_center/auth/binding_phone";
            matcher.children = Arrays.asList(
                    Matcher.of(0, 0, "login"),
                    Matcher.of(-1, 0, "user_center",
                            Matcher.of(-1, 0, "auth",
                                    Matcher.of(1, 0, "bind_phone"),
                                    Matcher.of(2, 0, "binding_phone")
                            )
                    )
            );
        }
    }
}
