/*
 * Supplies the AccessToken used as resolver parameters through a single getter.
 */
package com.bilibili.lib.media.resource;

import com.bilibili.lib.media.resolver.params.AccessToken;

public interface ParamsProvider {
    AccessToken getResolverParams();
}
