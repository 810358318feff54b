/*
 * Mutable holder filled by the manager's condition getters; any field a getter does not set stays
 * null or false.
 */
package com.bilibili.fd_service;

public class FreeDataCondition {
    public enum OrderType {
        U_CARD_22,
        U_CARD_33,
        U_CARD_66,
        U_PKG,
        C_PKG,
        T_CARD
    }

    public OrderType orderType;
    public FreeDataManager.ServiceType serviceType;
    public boolean enabled;
}
