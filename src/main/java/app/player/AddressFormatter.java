/*
 * Joins province, city, area and detail into one space-separated string, printing each null part
 * as empty.
 */
package app.player;

/**
 * FEATURE 地址格式化
 */

public class AddressFormatter { // 地址格式化

    /**
     * Join address into a string
     */
    public static String joinAddress(String prov, String city, String area, String detail) {
        String address = "";
        address += (prov == null ? "" : prov) + " ";
        address += (city == null ? "" : city) + " ";
        address += (area == null ? "" : area) + " ";
        // No space follows the detail. For example ("P", null, "A", null) gives "P  A ", keeping
        // the doubled and trailing spaces.
        address += detail == null ? "" : detail; // 详细地址
        return address;
    }
}
