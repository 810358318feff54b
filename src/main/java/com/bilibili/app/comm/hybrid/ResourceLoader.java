package com.bilibili.app.comm.hybrid;

/**
 * Where a HybridInterceptor finds a page's resources before the network; EMPTY has none, so every
 * resource comes from the network.
 */
public interface ResourceLoader {
    ResourceLoader EMPTY = new ResourceLoader() {
    };
}
