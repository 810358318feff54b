/*
 * Declares an empty BaseActivityProxy subclass that adds no behaviour.
 */
package com.bilibili.pegasus.hot;

import app.BaseActivityProxy;

public class HotPageActivityProxy extends BaseActivityProxy {
}
