package com.bilibili.opd.app.bizcommon.context;

import android.content.Context;
import android.content.Intent;

/**
 * Returning false lets the intent continue on its normal path.
 */
public interface IntentInterceptor {
    /**
    * @param intent 待处理的intent
    * @param requestCode 请求码
    * @param context 当前的Context
    * @return 返回true表示已拦截该intent
    * */
    boolean handleIntent(Intent intent, int requestCode, Context context);
}
