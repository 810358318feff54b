/*
 * Adds platform=android_link after the parent's parameters, so it replaces any inherited platform
 * entry.
 */
package app.player;

import java.util.Map;

public class AndroidPlatformParams extends ImSignInterceptor {

    private static final String PLATFORM_VALUE = "android_link";

    @Override
    protected void addParams(Map<String, String> params) {
        super.addParams(params);
        params.put("platform", PLATFORM_VALUE);
    }

}
