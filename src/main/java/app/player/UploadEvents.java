/*
 * Forwards upload failure and interruption events to InfoEyesManager's report call, sharing one
 * event code and "click" type, passing the caller's strings through unchanged.
 */
package app.player;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class UploadEvents {
    public static void reportUploadInterfaceFail(String message, String code, String status) {
        InfoEyesManager.getInstance().report(false, "000225", "upload_interface_fail", "click", message, code, status);
    }

    public static void reportUploadInterrupt(String lessResource, String totalSize) {
        InfoEyesManager.getInstance().report(false, "000225", "upload_interrupt", "click",lessResource,totalSize);
    }
}
