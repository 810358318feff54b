package com.bilibili.ad.adview.imax;

/**
 * Declares a single onClose callback for an IMax page's host.
 */
public interface ImaxHost {
    void onClose();
}
