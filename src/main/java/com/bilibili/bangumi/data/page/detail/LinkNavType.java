package com.bilibili.bangumi.data.page.detail;

/**
 * What the pay tip's link opens: nothing, the VIP purchase, the season's payment, or a web page.
 */
public enum LinkNavType {
    NULL, VIP, PAY, LINK
}
