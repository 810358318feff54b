/*
 * Declares the game-center module's routes for the activity and action schemes. Unlike the other
 * modules here, routeTables holds the activity table at index 0 and the action table at index 1,
 * and tableOf mirrors that order. Each table pairs paths with target classes by slot and builds a
 * Matcher tree whose leaf indices point back at those slots.
 */
package com.bilibili.lib.router;

import app.player.BiligameHomeResolveAction;
import app.player.GameDetailResolveAction;
import app.player.LifecycleBroadcastBase;

import com.bilibili.biligame.ui.GameCenterHomeActivity;
import com.bilibili.biligame.ui.attention.GameDynamicActivity;
import com.bilibili.biligame.web.GameDetailIntentAction;
import com.bilibili.biligame.web.GamePendingIntentAction;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleBiligame extends Module {
    final RouteTable[] routeTables = new RouteTable[2];

    public ModuleBiligame() {
        // The third constructor argument is a new LifecycleBroadcastBase instance. ModuleBangumi,
        // ModuleBiliEnv, ModuleBiliwallet, ModuleBplus and ModuleCharge all pass null here
        // instead.
        super("biligame", -1, new LifecycleBroadcastBase());
        routeTables[0] = new ActivityRouteTable();
        routeTables[1] = new ActionRouteTable();
    }

    @Override
    protected RouteTable tableOf(String scheme) {
        return "activity".equals(scheme) ? routeTables[0] :
                "action".equals(scheme) ? routeTables[1] : null;

    }

    private static class ActionRouteTable extends UriRouteTable {
        public ActionRouteTable() {
            super("action");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[4];
            paths = new String[4];
            targets[0] = GameDetailIntentAction.class;
            paths[0] = "biligame/detail";
            targets[1] = GameDetailResolveAction.class;
            paths[1] = "biligame/game_detail";
            targets[2] = BiligameHomeResolveAction.class;
            paths[2] = "biligame/home_resolve";
            targets[3] = GamePendingIntentAction.class;
            // Slot 3 sits one level deeper, at biligame/notification/pending-intent, with
            // "notification" as a -1 node beside the three direct leaves.
            paths[3] = "biligame/notification/pending-intent";
            // matcher
            matcher.children = Collections.singletonList(Matcher.of(-1, 0, "biligame", Matcher.of(0, 0, "detail"), Matcher.of(1, 0, "game_detail"), Matcher.of(2, 0, "home_resolve"), Matcher.of(-1, 0, "notification", Matcher.of(3, 0, "pending-intent"))));
        }
    }

    private static class ActivityRouteTable extends UriRouteTable {
        public ActivityRouteTable() {
            super("activity");
        }

        @Override
        protected final void initRoutes() {
            targets = new Class[2];
            paths = new String[2];
            targets[0] = GameCenterHomeActivity.class;
            paths[0] = "biligame/home/";
            targets[1] = GameDynamicActivity.class;
            // The activity table has two top-level branches, "biligame" and "game_center", so its
            // matcher uses Arrays.asList for the root children instead of a singleton list.
            paths[1] = "game_center/game_dynamic";
            // matcher
            matcher.children = Arrays.asList(Matcher.of(-1, 0, "biligame", Matcher.of(0, 0, "home")), Matcher.of(-1, 0, "game_center", Matcher.of(1, 0, "game_dynamic")));
        }
    }
}
