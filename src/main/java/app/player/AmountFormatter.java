package app.player;

import java.math.BigDecimal;

/** B-coin amounts: kept to two decimals, shown without trailing zeros (9.50 shows as 9.5, 6.0 as 6). */
public final class AmountFormatter {

    private AmountFormatter() {
    }

    public static double round(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String format(String amount) {
        return new BigDecimal(amount).stripTrailingZeros().toPlainString();
    }
}
