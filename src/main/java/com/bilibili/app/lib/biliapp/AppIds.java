/*
 * Holds three fixed int constants in a nested holder class, for other code to reference by field
 * name.
 */
package com.bilibili.app.lib.biliapp;

public final class AppIds {
    public static final class ResourceIds {
        public static final int app_name = 2131755494;
        public static final int _bili_app_process_registry = 2131755337;
        public static final int status_bar_notification_info_overflow = 2131763519;
    }
}
