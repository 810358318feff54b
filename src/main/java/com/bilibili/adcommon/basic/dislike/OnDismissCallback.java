/*
 * Lets the dislike dialog tell its opener that it closed.
 */
package com.bilibili.adcommon.basic.dislike;

interface OnDismissCallback {

    void onDismiss();
}
