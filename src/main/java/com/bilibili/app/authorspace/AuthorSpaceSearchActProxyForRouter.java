/*
 * Empty subclass that inherits all behavior from AuthorSpaceSearchAct unchanged.
 */
package com.bilibili.app.authorspace;

import com.bilibili.app.authorspace.authorspace.view.AuthorSpaceSearchAct;

public class AuthorSpaceSearchActProxyForRouter extends AuthorSpaceSearchAct {
}
