/*
 * Base for share messages that fastjson parses, holding an optional extra block whose contents
 * switch on two features: scanning a QR code and saving an image. The enable checks read the
 * parsed extra fields, and getSaveImage gives the image URL only when saving is enabled.
 * Subclasses supply isValid.
 */
package tv.danmaku.bili.router.actions.share.protocol.msg;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public abstract class ExtraShareMsg implements ShareMsgValidator {

    @Keep
    public static class Extra {
        @JSONField(name = "scan_qrcode")
        public ScanQrCode scanQrCode;

        @JSONField(name = "save_image")
        public SaveImage saveImage;

        public Extra() {
        }
    }

    @Keep
    public static class ScanQrCode {
    }

    @Keep
    public static class SaveImage {
        @JSONField(name = "image_url")
        public String imageUrl;
    }

    @JSONField(name = "extra")
    public Extra extra;

    public boolean hasExtra() {
        return (extra != null);
    }

    public boolean enableQrCode() {
        return (hasExtra() && extra.scanQrCode != null);
    }

    public boolean enableSaveImage() {
        // Saving needs a non-empty image_url, so an empty save_image object alone leaves it off.
        return (hasExtra() && extra.saveImage != null && !TextUtils.isEmpty(extra.saveImage.imageUrl));
    }

    public boolean showActionMenu() {
        // enableSaveImage already checks hasExtra, so the menu shows exactly when saving is
        // enabled. A scan_qrcode block has no effect on it.
        return (hasExtra() && enableSaveImage());
    }

    public ExtraShareMsg() {
    }

    public String getSaveImage() {
        return enableSaveImage() ? extra.saveImage.imageUrl : null;
    }
}
