/*
 * Abstract ActionHandler base that adds a protected selectedIndex, starting at zero.
 */
package com.mall.ui.create;

import com.mall.ui.ActionHandler;

public abstract class CreateOrderBase extends ActionHandler {
    protected int selectedIndex = 0;

}
