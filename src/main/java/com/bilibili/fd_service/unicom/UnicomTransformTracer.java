/*
 * Callback for watching URL transforms. One hook is keyed by the transform kind and the other by
 * whether an external path did the transform. NO_OP ignores both for callers that need no tracing.
 */
package com.bilibili.fd_service.unicom;

import com.bilibili.fd_service.FreeDataResult;

public interface UnicomTransformTracer {

    enum TransformType {
        TYPE_VIDEO,
        TYPE_FILE,
        TYPE_LIVE
    }

    UnicomTransformTracer NO_OP = new UnicomTransformTracer() {
        @Override
        public void onTransformedByType(TransformType type, int reason, String url, FreeDataResult result) {

        }

        @Override
        public void onTransformed(int reason, String url, boolean byExternal, FreeDataResult result) {

        }
    };

    void onTransformedByType(TransformType type, int reason, String url, FreeDataResult result);

    void onTransformed(int reason, String url, boolean byExternal, FreeDataResult result);
}
