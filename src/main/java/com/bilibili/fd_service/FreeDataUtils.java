/*
 * Static helpers used by the free-data classes: a phone-number shape check, a mapping from a
 * stored card type to an order type, and Context normalisation. getOrderType reads UnicomStorage
 * first and falls back to TelecomStorage only when the unicom service is inactive.
 */
package com.bilibili.fd_service;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.TelecomStorage;
import app.player.UnicomStorage;

import com.bilibili.commons.StringUtils;

public class FreeDataUtils {

    /**
     * True only for 11 characters that start with "1" and are all numeric, for example
     * "12345678901"; null, empty or "1234567890a" gives false.
     */
    public static boolean isPhoneNumber(String str){
        if (!TextUtils.isEmpty(str) && str.length() == 11) {
            if (str.startsWith("1")) {
                return StringUtils.isNumeric((CharSequence)str);
            }
        }
        return false;
    }

    @Nullable
    public static FreeDataCondition.OrderType getOrderType(Context context) {
        // Stays null when neither service is active or when the type is empty or unknown.
        FreeDataCondition.OrderType orderType = null;
        if (UnicomStorage.isServiceActive(context)) {
            String type = UnicomStorage.getCardType(context);

            //如果卡类型为空, 则最多再拿 3 次
            int getRetry = 0;
            int maxRetry = 3;
            // Re-reads up to 3 more times while the value is empty, so there are at most 4 reads
            // in all.
            while (getRetry < maxRetry && TextUtils.isEmpty(type)) {
                type = UnicomStorage.getCardType(context);
                getRetry++;
            }

            if (!TextUtils.isEmpty(type)) {
                // Codes do not map in numeric order: "1" gives U_CARD_66, "2" gives U_CARD_22 and
                // "3" gives U_CARD_33; "4" gives U_PKG and anything else leaves null.
                switch (type) {
                    case "1":
                        orderType = FreeDataCondition.OrderType.U_CARD_66;
                        break;
                    case "2":
                        orderType = FreeDataCondition.OrderType.U_CARD_22;
                        break;
                    case "3":
                        orderType = FreeDataCondition.OrderType.U_CARD_33;
                        break;
                    case "4":
                        orderType = FreeDataCondition.OrderType.U_PKG;
                        break;
                }
            }
        } else if (TelecomStorage.isActivated(context)) {
            String type = TelecomStorage.getCardType(context);

            //如果卡类型为空, 则最多再拿 3 次
            int getRetry = 0;
            int maxRetry = 3;
            while (getRetry < maxRetry && TextUtils.isEmpty(type)) {
                type = TelecomStorage.getCardType(context);
                getRetry++;
            }

            if (!TextUtils.isEmpty(type)) {
                // Only "1", "2" and "3" give T_CARD; any other code leaves null.
                switch (type) {
                    case "1":
                    case "2":
                    case "3":
                        orderType = FreeDataCondition.OrderType.T_CARD;
                        break;
                }
            }
        }
        return orderType;
    }

    /**
     * Applications and Services come back unchanged, so a Service is returned as itself rather
     * than as its application context; any other context is replaced by getApplicationContext.
     */
    public static Context getAppContext(@NonNull Context context) {
        if (context instanceof Application) {
            return context;
        }

        if (context instanceof Service) {
            return context;
        }
        return context.getApplicationContext();
    }
}
