package com.bilibili.lib.brpc.model

/** The transport that a brpc call goes over: OkHttp HTTP/1.1, gRPC over HTTP/2, or gRPC falling back to OkHttp. */
enum class EngineType {
    OKHTTP_HTTP1_1,
    GRPC_HTTP2,
    FAILOVER
}
