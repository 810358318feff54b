/*
 * Small helpers for the ad panel: a case-sensitive test for links ending in ".apk", and formatting
 * of a price given in cents.
 */
package com.bilibili.ad.adview.videodetail.panel.ugc;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class PanelUtils {

    public static boolean isApkUrl(@NonNull String url) {
        return url.endsWith(".apk");
    }

    /**
     * For example "1999" becomes 19.99, rounds half-up to "20.0" and is returned as "¥20.0"; a
     * non-numeric string throws NumberFormatException.
     */
    public static String formatPrice(String priceCent) {
        BigDecimal value = new BigDecimal(priceCent).divide(new BigDecimal("100"));
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return String.format("¥%s", decimalFormat.format(value));
    }

}
