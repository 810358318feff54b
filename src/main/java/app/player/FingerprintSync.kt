/*
 * Encodes device data, encrypts it and posts it together with the current access key.
 */
package app.player

import android.support.annotation.WorkerThread
import com.bilibili.lib.biliid.internal.fingerprint.sync.http.FingerprintHttpClient
import com.bilibili.lib.biliid.utils.BiliIdManager

object FingerprintSync {

    /**
     * 编码 → 加密 → 上传
     * 加密结果为空时不上传
     */
    @WorkerThread
    fun upload(buvidLocal: String, raw: Data, cb: (String) -> Unit) {
        // If requireInstance() yields null, !! throws before any encoding happens.
        val ak = BiliIdManager.requireInstance()!!.getAccessKey()
        val (encKey, encData) = SecurityEncryptor.encrypt(DeviceInfoEncoder.encode(buvidLocal, raw))
        // The encryptor returns two empty strings on failure, so a failed encryption skips the
        // post, and this method never calls cb.
        if (encKey.isNotBlank() && encData.isNotBlank()) {
            FingerprintHttpClient.postFingerprint(ak, encKey, encData, cb)
        }
    }
}
