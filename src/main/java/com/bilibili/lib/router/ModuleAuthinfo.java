/*
 * Registers the "authinfo" module's routes and passes null for the module's bootstrap argument.
 * tableOf picks a table by URI host, "activity" or "bilibili", and returns null otherwise. Both
 * tables route "auth/launch" to AuthTransferActivity, so the same screen opens from either host.
 */
package com.bilibili.lib.router;

import java.util.Arrays;
import java.util.Collections;

import com.bilibili.base.ModuleBootstrap;

public final class ModuleAuthinfo extends Module {
	final RouteTable[] routeTables;
	public ModuleAuthinfo() {
		super("authinfo", -1, (ModuleBootstrap) null);
		routeTables = new RouteTable[2];
		routeTables[0] = new AuthinfoActivityRouteTable();
		routeTables[1] = new AuthinfoBilibiliRouteTable();
	}

	@Override
	protected RouteTable tableOf(String host) {
		if ("activity".equals(host)) {
			return routeTables[0];
		} else if ("bilibili".equals(host)) {
			return routeTables[1];
		}
		return null;
	}

	private static class AuthinfoBilibiliRouteTable extends Module.UriRouteTable {
		public AuthinfoBilibiliRouteTable() {
			super("bilibili");
		}

		@Override
		protected final void initRoutes() {
			targets = new Class[2];
			paths = new String[2];
			targets[0] = tv.danmaku.bili.router.AuthTransferActivity.class;
			paths[0] = "auth/launch";
			targets[1] = tv.danmaku.bili.ui.reply.AuthReplyActivity.class;
			paths[1] = "auth.zhima";
			// "auth.zhima" is one segment containing a dot. It therefore sits as a top-level node
			// beside "auth" rather than under it, with slot 1 pointing at AuthReplyActivity.
			matcher.children = Arrays.asList(
				Matcher.of(-1, 0, "auth",
					Matcher.of(0, 0, "launch")),
				Matcher.of(1, 0, "auth.zhima"));
		}
	}

	private static class AuthinfoActivityRouteTable extends Module.UriRouteTable {
		public AuthinfoActivityRouteTable() {
			super("activity");
		}

		@Override
		protected final void initRoutes() {
			targets = new Class[1];
			paths = new String[1];
			targets[0] = tv.danmaku.bili.router.AuthTransferActivity.class;
			paths[0] = "auth/launch";
			matcher.children = Collections.singletonList(
				Matcher.of(-1, 0, "auth",
					Matcher.of(0, 0, "launch")));
		}
	}

}
