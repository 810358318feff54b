/*
 * Installs an asset package through the SDK package manager and turns the outcome into a package
 * id string, where an empty string means the install failed.
 */
package app.player;

import com.meicam.sdk.NvsAssetPackageManager;

import tv.danmaku.android.log.BLog;

public class AssetPackageInstallerImpl implements AssetPackageInstaller {
    private NvsAssetPackageManager packageManager;

    public AssetPackageInstallerImpl(NvsAssetPackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public String installPackage(String packagePath, String customId, int packageType) {
        // Stays empty unless the install code is accepted, which is how a failure reaches the
        // caller.
        String packageId = "";
        StringBuilder packageIdBuilder = new StringBuilder();
        // The manager writes the assigned id into the builder, and the builder is read only for
        // codes 0 and 2.
        int errorCode = packageManager.installAssetPackage(packagePath, customId,
                packageType, true, packageIdBuilder);
        // 0 和 2 都视为安装可用
        if (errorCode == 0 ||
                errorCode == 2) {
            packageId = packageIdBuilder.toString();
        } else {
            BLog.e("EditInstallPackageService", "failed installAssetPackage packagePath: " + packagePath);
        }
        return packageId;
    }
}
