/*
 * Chooses which order fragment to host by reading the launching URI's query parameters. It writes
 * that class name into the intent's "_fragment" extra, and only then hands over to the loader
 * superclass. A parsable "params" JSON decides by its sourceType; otherwise orderId, cartOrderType
 * and subStatus decide.
 */
package com.mall.ui.create;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import app.player.FormatUtils;

import com.alibaba.fastjson.JSON;
import com.mall.base.context.MallFragmentLoaderActivity;
import com.mall.domain.create.submit.CartParamsInfo;

public class CreateOrderActivity extends MallFragmentLoaderActivity {
    private CartParamsInfo cartParams;
    private long orderId;
    private int cartOrderType;
    private int subStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Portrait is locked only below Android O; on O and later the orientation is left as it
        // is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(getIntent() != null) {
            String classToLoad = null;
            if(getIntent() != null && getIntent().getData() != null) {
                Uri data = getIntent().getData();
                String paramsStr = data.getQueryParameter("params");
                try {
                    // The value is URL-decoded before JSON parsing; any parse exception leaves
                    // cartParams null, so the order-id path is taken.
                    cartParams = JSON.parseObject(Uri.decode(paramsStr), CartParamsInfo.class);
                } catch (Exception e) {
                    cartParams = null;
                }
                orderId = FormatUtils.parseLong(data.getQueryParameter("orderId"));
                cartOrderType = FormatUtils.parseInt(data.getQueryParameter("cartOrderType"));
                subStatus = FormatUtils.parseInt(data.getQueryParameter("subStatus"));
            }
            // Without params, orderId 5 with cartOrderType 2, or type 3 with subStatus 3, loads
            // OrderSubmitFragmentV2. Type 3 with another subStatus loads PreSaleFragmentV2. Any
            // other type, or an orderId not above zero, finishes. With params, sourceType 2 or 3
            // means presale and anything else means plain submit.
            if(cartParams == null) {
                if(orderId > 0) {
                    if(cartOrderType == 2 || (cartOrderType == 3 && subStatus == 3)) {
                        classToLoad = "com.mall.ui.create2.OrderSubmitFragmentV2";
                    } else if(cartOrderType == 3) {
                        classToLoad = "com.mall.ui.create2.PreSaleFragmentV2";
                    } else {
                        // finish() does not end this method: the intent still receives a null
                        // "_fragment" and super.onCreate still runs.
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                if (cartParams.sourceType == 2 || cartParams.sourceType == 3) {
                    classToLoad = "com.mall.ui.create2.PreSaleFragmentV2";
                } else {
                    classToLoad = "com.mall.ui.create2.OrderSubmitFragmentV2";
                }

            }
            // The extra is written before super.onCreate, so the chosen class is already in the
            // intent when the superclass runs.
            Intent intent = getIntent();
            intent.putExtra("_fragment", classToLoad);
            setIntent(intent);
        }
        super.onCreate(savedInstanceState);
    }
}
