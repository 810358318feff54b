package com.bilibili.lib.fasthybrid.container;

import android.content.pm.PackageManager;

/** The answer to a page's request for system permissions: granted when every one of them is. */
public class PermissionEvent extends PageEvent {
    private final String[] permissions;
    private final int[] grantResults;

    public PermissionEvent(int requestCode, String[] permissions, int[] grantResults) {
        super(requestCode);
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public boolean isSuccess() {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
