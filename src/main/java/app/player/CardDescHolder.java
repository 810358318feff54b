/*
 * Abstract holder whose subclasses supply a CardDesc through getCardDesc.
 */
package app.player;

import com.bilibili.bplus.followingcard.api.entity.cardBean.CardDesc;

public abstract class CardDescHolder {
    public abstract CardDesc getCardDesc();
}
