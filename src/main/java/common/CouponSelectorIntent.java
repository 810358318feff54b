package common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.player.VipCouponSelector;

/**
 * The intent that opens the coupon selector with the buy panel's extras (the package id, the
 * "don't use a coupon" choice and the current coupon).
 */
public final class CouponSelectorIntent {
    private CouponSelectorIntent() {
    }

    public static Intent createIntent(Context context, Bundle extras) {
        return new Intent(context, VipCouponSelector.class).putExtras(extras);
    }
}
