package com.bilibili.bangumi.data.page.detail;

/**
 * What the pay tip's main entry opens: nothing, the VIP purchase, the season's payment, or the
 * pay-per-view ("pili") purchase.
 */
public enum PrimaryNavType {
    NULL, VIP, PAY, PILI
}
