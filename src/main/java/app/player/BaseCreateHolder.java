/*
 * Abstract order-creation holder base that adds nothing to CreateOrderBase.
 */
package app.player;

import com.mall.ui.create.CreateOrderBase;

public abstract class BaseCreateHolder extends CreateOrderBase {

}
