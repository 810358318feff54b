/*
 * Registers the "im" module's URI routes in three tables keyed "activity", "action" and
 * "bilibili", which the constructor builds once and tableOf hands out by name. Each table's
 * initRoutes fills two parallel arrays, targets and paths, where slot i pairs a class with its
 * path, then builds a segment tree on matcher.children that mirrors those paths. In that tree,
 * nodes numbered -1 end no entry, and a leaf's number is the slot of the path ending there. For
 * example, "link/home/menu" passes link (-1) and home (-1) and ends at menu with slot 5,
 * CommunicationRouteHandler.
 */
package com.bilibili.lib.router;

import app.player.ClearRecordsHandler;
import app.player.ConversationRouteHandler;
import app.player.CommunicationRouteHandler;
import app.player.ShareRouteHandler;
import app.player.NotificationsRouteHandler;

import com.bilibili.bplus.im.base.IMUriBadgeActivity;
import com.bilibili.bplus.im.communication.HomeCommunicationActivity;
import com.bilibili.bplus.im.communication.MyGroupConversationActivity;
import com.bilibili.bplus.im.conversation.ConversationActivity;
import com.bilibili.bplus.im.detail.ChatGroupDetailActivity;
import com.bilibili.bplus.im.group.UpGroupBridgeActivity;
import com.bilibili.bplus.im.router.ImMessageAction;
import com.bilibili.bplus.im.router.UpperShownRequester;
import com.bilibili.bplus.im.setting.ChatSettingActivity;
import com.bilibili.bplus.im.setting.MessageTipItemActivity;
import com.bilibili.bplus.im.setting.MessagesSettingAction;

import java.util.Arrays;
import java.util.Collections;

public final class ModuleIm extends Module {
    /**
     * Slot positions are fixed by the constructor and by the ternary in tableOf: 0 is activity, 1
     * is action and 2 is bilibili. Adding a table means growing this array and extending both
     * places.
     */
    final RouteTable[] routeTables = new RouteTable[3];

    public ModuleIm() {
        super("im", -1, new ImMessageAction());
        routeTables[0] = new ImActivityRouteTable();
        routeTables[1] = new ImActionRouteTable();
        routeTables[2] = new ImBilibiliRouteTable();
    }

    /**
     * Each comparison puts the literal first in equals, so a null name yields null instead of
     * throwing; any unknown name also yields null.
     */
    @Override protected RouteTable tableOf(String name) {
        return "activity".equals(name) ? routeTables[0] : "action".equals(name) ? routeTables[1] : "bilibili".equals(name) ? routeTables[2] : null;
    }

    private static class ImBilibiliRouteTable extends UriRouteTable {
        public ImBilibiliRouteTable() {
            super("bilibili");
        }

        @Override protected final void initRoutes() {
            // This table holds one entry, the bare "im/" path. Its node carries slot 0 directly at
            // the top level with no -1 parent, unlike the other tables.
            this.targets = new Class[1];
            this.paths = new String[1];
            this.targets[0] = IMUriBadgeActivity.class;
            this.paths[0] = "im/";
            this.matcher.children = Collections.singletonList(Module.BaseRouteTable.Matcher.of(0, 0, "im"));
        }
    }

    private static class ImActionRouteTable extends UriRouteTable {
        public ImActionRouteTable() {
            super("action");
        }

        @Override protected final void initRoutes() {
            // Both arrays must be sized to the highest slot number used in the matcher tree plus
            // one; here that is slots 0 to 8.
            this.targets = new Class[9];
            this.paths = new String[9];
            this.targets[0] = ClearRecordsHandler.class;
            this.paths[0] = "im/clear-chat-record";
            this.targets[1] = ConversationRouteHandler.class;
            this.paths[1] = "im/conversation";
            this.targets[2] = ShareRouteHandler.class;
            this.paths[2] = "im/share-to-im";
            // This path starts with a capital "Im". The tree gives it its own "Im" branch,
            // separate from "im", holding upper (-1) and then shown (slot 3).
            this.targets[3] = UpperShownRequester.UpperShownChecker.class;
            this.paths[3] = "Im/upper/shown/";
            // Slots 4 and 7 repeat the targets of slots 1 and 2 under the "link" prefix, so
            // "im/conversation" and "link/conversation" lead to the same handler.
            this.targets[4] = ConversationRouteHandler.class;
            this.paths[4] = "link/conversation";
            this.targets[5] = CommunicationRouteHandler.class;
            this.paths[5] = "link/home/menu";
            this.targets[6] = MessagesSettingAction.class;
            this.paths[6] = "link/setting";
            this.targets[7] = ShareRouteHandler.class;
            this.paths[7] = "link/share-to-im";
            this.targets[8] = NotificationsRouteHandler.class;
            this.paths[8] = "link/upHelper";
            // The tree has three top-level branches: im with three leaves, Im with one nested
            // path, and link with five entries, where home is an inner -1 node above menu (slot
            // 5). Every number from 0 to 8 appears exactly once, matching the arrays.
            this.matcher.children = Arrays.asList(new Module.BaseRouteTable.Matcher[]{Module.BaseRouteTable.Matcher.of(-1, 0, "im", Module.BaseRouteTable.Matcher.of(0, 0, "clear-chat-record"), Module.BaseRouteTable.Matcher.of(1, 0, "conversation"), Module.BaseRouteTable.Matcher.of(2, 0, "share-to-im")), Module.BaseRouteTable.Matcher.of(-1, 0, "Im", Module.BaseRouteTable.Matcher.of(-1, 0, "upper", Module.BaseRouteTable.Matcher.of(3, 0, "shown"))), Module.BaseRouteTable.Matcher.of(-1, 0, "link", Module.BaseRouteTable.Matcher.of(4, 0, "conversation"), Module.BaseRouteTable.Matcher.of(-1, 0, "home", Module.BaseRouteTable.Matcher.of(5, 0, "menu")), Module.BaseRouteTable.Matcher.of(6, 0, "setting"), Module.BaseRouteTable.Matcher.of(7, 0, "share-to-im"), Module.BaseRouteTable.Matcher.of(8, 0, "upHelper"))});
        }
    }

    private static class ImActivityRouteTable extends UriRouteTable {
        public ImActivityRouteTable() {
            super("activity");
        }

        @Override protected final void initRoutes() {
            // Slots 0 to 5 sit under "im" and slots 6 to 11 under "link", so most targets are
            // reachable by both prefixes. Only MessageTipItemActivity (slot 1) and
            // HomeCommunicationActivity (slot 9) appear once.
            this.targets = new Class[12];
            this.paths = new String[12];
            this.targets[0] = ChatSettingActivity.class;
            this.paths[0] = "im/chatSetting";
            this.targets[1] = MessageTipItemActivity.class;
            this.paths[1] = "im/chatSetting/item";
            this.targets[2] = ConversationActivity.class;
            this.paths[2] = "im/conversation/";
            this.targets[3] = ChatGroupDetailActivity.class;
            this.paths[3] = "im/groupDetail";
            this.targets[4] = MyGroupConversationActivity.class;
            this.paths[4] = "im/my_group/";
            this.targets[5] = UpGroupBridgeActivity.class;
            this.paths[5] = "im/up_group/";
            this.targets[6] = ChatSettingActivity.class;
            this.paths[6] = "link/chatSetting";
            this.targets[7] = ConversationActivity.class;
            this.paths[7] = "link/conversation/";
            this.targets[8] = ChatGroupDetailActivity.class;
            this.paths[8] = "link/groupDetail";
            this.targets[9] = HomeCommunicationActivity.class;
            this.paths[9] = "link/im-home";
            this.targets[10] = MyGroupConversationActivity.class;
            this.paths[10] = "link/my_group/";
            this.targets[11] = UpGroupBridgeActivity.class;
            this.paths[11] = "link/up_group/";
            // Under im, "chatSetting" is both an entry (slot 0) and the parent of "item" (slot 1),
            // so a node can end a path and still have children. Under link, chatSetting has no
            // item child.
            this.matcher.children = Arrays.asList(new Module.BaseRouteTable.Matcher[]{Module.BaseRouteTable.Matcher.of(-1, 0, "im", Module.BaseRouteTable.Matcher.of(0, 0, "chatSetting", Module.BaseRouteTable.Matcher.of(1, 0, "item")), Module.BaseRouteTable.Matcher.of(2, 0, "conversation"), Module.BaseRouteTable.Matcher.of(3, 0, "groupDetail"), Module.BaseRouteTable.Matcher.of(4, 0, "my_group"), Module.BaseRouteTable.Matcher.of(5, 0, "up_group")), Module.BaseRouteTable.Matcher.of(-1, 0, "link", Module.BaseRouteTable.Matcher.of(6, 0, "chatSetting"), Module.BaseRouteTable.Matcher.of(7, 0, "conversation"), Module.BaseRouteTable.Matcher.of(8, 0, "groupDetail"), Module.BaseRouteTable.Matcher.of(9, 0, "im-home"), Module.BaseRouteTable.Matcher.of(10, 0, "my_group"), Module.BaseRouteTable.Matcher.of(11, 0, "up_group"))});
        }
    }
}
