/*
 * Classifies backend return codes, treating a fixed set of five codes as success and every other
 * value as failure.
 */
package com.bilibili.lib.mod.exception;

import android.support.annotation.RestrictTo;

/**
 * 资源组件化异常码.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ModErrorCodes {
    /**
     * 后台返回以下几种情况均以成功处理: 200, 201, 202, 214, 216
     *
     * @param code 返回码
     * @return 是否是成功的情况
     */
    public static boolean isSuccessCode(int code) {
        return code == 200 ||
               code == 201 ||
               code == 202 ||
               code == 216 ||
               code == 214;
    }
}
