/*
 * Carries the non-zero errno and the user-facing showMsg from a failed payment response.
 */
package com.bilibili.lib.bilipay.domain.api;

public class PaymentApiException extends Exception{
    public long code;
    public String showMsg;

    public PaymentApiException(long code, String showMsg){
        this.code = code;
        this.showMsg = showMsg;
    }
}
