/*
 * Interface with no methods; Config2 stores one, which the builder leaves null.
 */
package com.bilibili.fd_service;

public interface FreeDataNetworkHook {
}
