/*
 * Registers the "authorspace" module, which answers only the "bilibili" host; tableOf returns null
 * for every other host. Its single route, "space/search", walks space (-1) then search (0) and
 * resolves to AuthorSpaceSearchActProxyForRouter.
 */
package com.bilibili.lib.router;

import com.bilibili.base.ModuleBootstrap;

import java.util.Collections;

public final class ModuleAuthorspace extends Module {
	final RouteTable[] routeTables;
	public ModuleAuthorspace() {
		super("authorspace", -1, (ModuleBootstrap) null);
		// With one table, slot 0 is the only index tableOf returns.
		routeTables = new RouteTable[1];
		routeTables[0] = new AuthorspaceBilibiliRouteTable();
	}

	@Override
	protected RouteTable tableOf(String host) {
		if ("bilibili".equals(host)) {
			return routeTables[0];
		}
		return null;
	}

	private static class AuthorspaceBilibiliRouteTable extends Module.UriRouteTable {
		public AuthorspaceBilibiliRouteTable() {
			super("bilibili");
		}

		@Override
		protected final void initRoutes() {
			targets = new Class[1];
			paths = new String[1];
			targets[0] = com.bilibili.app.authorspace.AuthorSpaceSearchActProxyForRouter.class;
			paths[0] = "space/search";
			matcher.children = Collections.singletonList(
				Matcher.of(-1, 0, "space",
					Matcher.of(0, 0, "search")));
		}
	}

}
