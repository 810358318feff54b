package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine SDK's (Tencent TBS) resource error, read from the system one. */
public interface WebResourceError {
    int getErrorCode();

    CharSequence getDescription();
}
