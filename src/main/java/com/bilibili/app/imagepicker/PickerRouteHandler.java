/*
 * Turns a router request into an Intent for PickerActivity: act delegates to createIntent, which
 * builds a PickerConfig whose mode comes from the request extras and passes it to BoxingPicker.
 */
package com.bilibili.app.imagepicker;

import android.content.Intent;
import android.os.Bundle;

import app.player.BoxingPicker;

import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class PickerRouteHandler implements Action {
    @Override
    public Object act(RouteRequest2 routeRequest) {
        return createIntent(routeRequest);
    }

    public Intent createIntent(RouteRequest2 routeRequest) {
        PickerConfig config = new PickerConfig(parseMode(routeRequest.extras));
        return BoxingPicker.of(config).withIntent(routeRequest.context, PickerActivity.class).build();
    }

    private PickerConfig.Mode parseMode(Bundle extras) {
        // The mode extra is read as a PickerConfig.Mode ordinal. A missing key defaults to
        // SINGLE_IMG, and any value matching neither VIDEO nor MULTI_IMG, e.g. 42, also ends as
        // SINGLE_IMG.
        int mode = extras.getInt("mode", PickerConfig.Mode.SINGLE_IMG.ordinal());
        if (mode == PickerConfig.Mode.VIDEO.ordinal()) {
            return PickerConfig.Mode.VIDEO;
        }
        else if (mode == PickerConfig.Mode.MULTI_IMG.ordinal()) {
            return PickerConfig.Mode.MULTI_IMG;
        }

        return PickerConfig.Mode.SINGLE_IMG;
    }
}
