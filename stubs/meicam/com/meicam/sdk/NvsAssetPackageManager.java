package com.meicam.sdk;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in (see NvsObject): installs effect, sticker, theme and transition packages. A package's id
 * is its file name without the extension; a package that is installed again answers
 * ALREADY_INSTALLED; a missing file answers NOT_FOUND.
 */
public class NvsAssetPackageManager {
    public static final int ASSET_PACKAGE_TYPE_VIDEOFX = 0;
    public static final int ASSET_PACKAGE_TYPE_VIDEOTRANSITION = 1;
    public static final int ASSET_PACKAGE_TYPE_CAPTIONSTYLE = 2;
    public static final int ASSET_PACKAGE_TYPE_ANIMATEDSTICKER = 3;
    public static final int ASSET_PACKAGE_TYPE_THEME = 4;

    public static final int ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR = 0;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NAME = 1;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED = 2;
    public static final int ASSET_PACKAGE_MANAGER_ERROR_NOT_FOUND = 3;

    private final Set<String> installed = new HashSet<>();

    public int installAssetPackage(String path, String licensePath, int type, boolean synchronous, StringBuilder packageId) {
        if (path == null || !new File(path).isFile()) return ASSET_PACKAGE_MANAGER_ERROR_NOT_FOUND;
        String name = new File(path).getName();
        int dot = name.indexOf('.');
        String id = dot > 0 ? name.substring(0, dot) : name;
        if (id.isEmpty()) return ASSET_PACKAGE_MANAGER_ERROR_NAME;
        if (packageId != null) {
            packageId.setLength(0);
            packageId.append(id);
        }
        return installed.add(id) ? ASSET_PACKAGE_MANAGER_ERROR_NO_ERROR : ASSET_PACKAGE_MANAGER_ERROR_ALREADY_INSTALLED;
    }

    boolean isInstalled(String packageId) {
        return installed.contains(packageId);
    }
}
