package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the X5 web engine SDK's (Tencent TBS) view interface; only its hit test result is
 * used, which the stand-in WebView fills from the system WebView's.
 */
public interface IX5WebViewBase {
    class HitTestResult {
        private final int type;
        private final String extra;

        public HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }
}
