package com.bilibili.lib.infoeyes.v2;

/**
 * The test channel's and realtime config's form of V2BatchBuilder: the same lines, not gzipped,
 * so the server and the log show them as sent.
 */
public class V2DebugBatchBuilder extends V2BatchBuilder {
    @Override
    protected boolean compressed() {
        return false;
    }
}
