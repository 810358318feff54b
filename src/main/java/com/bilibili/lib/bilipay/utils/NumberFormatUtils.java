package com.bilibili.lib.bilipay.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Random;

/** Amounts as the payment screens read and show them. */
public final class NumberFormatUtils {
    private static final Random RANDOM = new Random();

    private NumberFormatUtils() {
    }

    /** A random number from min up to, not including, max. */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }

    /** Whether the text is a decimal amount (digits with at most one point). */
    public static boolean isValidAmount(String amount) {
        return amount != null && amount.matches("\\d+(\\.\\d+)?");
    }

    /** The amount with at most two decimals and no trailing zeros; zero shows as zeroText. */
    public static String formatCompactNumber(BigDecimal amount, String zeroText) {
        if (amount == null || amount.signum() == 0) {
            return zeroText;
        }
        return new DecimalFormat("0.##").format(amount);
    }
}
