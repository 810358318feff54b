/*
 * Decides whether a condition built by FreeDataController allows a given service or order. Service
 * checks compare the id, ignoring case, against a fixed list and need the condition's service type
 * to be UNICOM or TElECOM. Order checks look only at the order type and accept T_CARD or any of
 * the three U_CARD values.
 */
package app.player;

import com.bilibili.fd_service.FreeDataCondition;
import com.bilibili.fd_service.FreeDataManager;

final class FreeDataConditionMatcher {

    /**
     * All eight recognised ids use the same test, and any other id, including null, returns false.
     * Example: "BILI-PLAYER" with serviceType UNICOM returns true, while "bili-player" with a null
     * serviceType returns false.
     */
    static boolean matchesService(String serviceId, FreeDataCondition condition) {
        boolean matches = false;
        if ("bangumi-player".equalsIgnoreCase(serviceId)) {
            if (isUnicomService(condition.serviceType) || isTelecomService(condition.serviceType)) {
                matches = true;
            }
        } else if ("bili-player".equalsIgnoreCase(serviceId)) {
            if (isUnicomService(condition.serviceType) || isTelecomService(condition.serviceType)) {
                matches = true;
            }
        } else if ("video-download".equalsIgnoreCase(serviceId)) {
            if (isUnicomService(condition.serviceType) || isTelecomService(condition.serviceType)) {
                matches = true;
            }
        } else if ("live-clipvideo".equalsIgnoreCase(serviceId)) {
            if (isUnicomService(condition.serviceType) || isTelecomService(condition.serviceType)) {
                matches = true;
            }
        } else if ("live-round".equalsIgnoreCase(serviceId)) {
            if (isUnicomService(condition.serviceType) || isTelecomService(condition.serviceType)) {
                matches = true;
            }
        } else if ("live-watch".equalsIgnoreCase(serviceId)) {
            if (isUnicomService(condition.serviceType) || isTelecomService(condition.serviceType)) {
                matches = true;
            }
        } else if ("bili-music".equalsIgnoreCase(serviceId)) {
            if (isUnicomService(condition.serviceType) || isTelecomService(condition.serviceType)) {
                matches = true;
            }
        } else if ("following".equalsIgnoreCase(serviceId)) {
            if (isUnicomService(condition.serviceType) || isTelecomService(condition.serviceType)) {
                matches = true;
            }
        }
        return matches;
    }

    static boolean matchesOrderTypeForScene(String scene, FreeDataCondition condition) {
        // The scene string does not affect the result. With orderType U_CARD_33 this returns true;
        // with a null orderType it returns false.
        return isUnicomCardType(condition.orderType) || isTCardType(condition.orderType);
    }

    static boolean matchesOrderTypeForCode(int orderCode, FreeDataCondition condition) {
        // As with scenes, the outcome depends only on condition.orderType, so every order code
        // gets the same answer for a given condition.
        return isUnicomCardType(condition.orderType) || isTCardType(condition.orderType);
    }

    private static boolean isTCardType(FreeDataCondition.OrderType orderType) {
        return orderType == FreeDataCondition.OrderType.T_CARD;
    }

    private static boolean isUnicomCardType(FreeDataCondition.OrderType orderType) {
        return orderType == FreeDataCondition.OrderType.U_CARD_22
                || orderType == FreeDataCondition.OrderType.U_CARD_33
                || orderType == FreeDataCondition.OrderType.U_CARD_66;
    }

    private static boolean isTelecomService(FreeDataManager.ServiceType type) {
        return type == FreeDataManager.ServiceType.TElECOM;
    }

    private static boolean isUnicomService(FreeDataManager.ServiceType type) {
        return type == FreeDataManager.ServiceType.UNICOM;
    }
}
