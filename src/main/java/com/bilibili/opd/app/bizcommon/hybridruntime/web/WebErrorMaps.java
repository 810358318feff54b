/*
 * Turns the kinds of web view error into flat String maps with errorType, code and desc keys, and
 * toErrorMap converts the first recognisable item of a mixed list. Each converter fills keys only
 * where its input allows.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceError;

import app.player.NotchUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * webView相关错误到Map的转化工具类
 */

public class WebErrorMaps {

    /**
     * 标准错误转Map
     */
    public static Map<String,String> errorToMap(WebViewError error){
        Map<String,String> errorMap = new HashMap<>(8);
        // A null error gives an empty map, without even an errorType key, unlike the other
        // converters.
        if(error != null){
            errorMap.put("errorType",error.getType().getName());
            errorMap.put("code",error.getCode());
            errorMap.put("desc",error.getDescription());
        }
        return errorMap;
    }

    /**
     * 资源请求转Map
     */
    public static Map<String,String> resourceErrorToMap(WebResourceError error){
        Map errorMap = new HashMap<>(8);
        errorMap.put("errorType", WebViewError.Type.WEB_ERROR_RESOURCE.getName());
        // WebResourceError's getters need API 23 (M); below that, or for a null error, only
        // errorType is set. The "" + concatenation turns a null description into the text null.
        if(error != null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            errorMap.put("code",String.valueOf(error.getErrorCode()));
            errorMap.put("desc",""+error.getDescription());
        }
        return errorMap;
    }

    /**
     * ssl错误转Map
     */
    public static Map<String,String> sslErrorToMap(SslError error){
        Map<String,String> errorMap = new HashMap<>(8);
        errorMap.put("errorType",WebViewError.Type.WEB_ERROR_SSL.getName());
        if(error != null){
            errorMap.put("desc",error.toString());
        }
        return errorMap;
    }

    /**
     * 控制台消息Map
     */
    public static Map<String,String> consoleMessageToMap(ConsoleMessage consoleMessage){
        Map<String,String> errorMap = new HashMap<>(16);
        errorMap.put("errorType",WebViewError.Type.WEB_ERROR_CONSOLE.getName());
        // desc is filled only for ERROR-level messages, so other levels yield just the errorType
        // entry.
        if(consoleMessage != null
                && consoleMessage.messageLevel() != null
                && consoleMessage.messageLevel()== ConsoleMessage.MessageLevel.ERROR){
            errorMap.put("desc",consoleMessage.message());
        }
        return errorMap;
    }

    public static Map<String,String> toErrorMap(@Nullable List errors){
        if(errors != null){
            //第一个可识别的错误
            for (Object error : errors) {
                if( error instanceof SslError){
                    return sslErrorToMap((SslError) error);
                }else if(error instanceof WebViewError){
                    return errorToMap((WebViewError) error);
                }else if(error instanceof ConsoleMessage){
                    return consoleMessageToMap((ConsoleMessage) error);
                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && error instanceof WebResourceError){
                    return resourceErrorToMap((WebResourceError) error);
                }
            }
        }

        return null;
    }
}
