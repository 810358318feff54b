/*
 * A single callback through which a view shows a short toast message.
 */
package com.mall.base;

public interface MessageView {

    void showToast(String msg);
}
