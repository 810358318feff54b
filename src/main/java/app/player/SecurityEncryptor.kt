/*
 * Encrypts a payload with a fresh AES key on each call and wraps that key with the RSA public key
 * read from the app's assets. Any failure, thrown or blank, collapses to a pair of empty strings.
 */
package app.player

import com.bilibili.base.BiliContext
import tv.danmaku.android.log.BLog

object SecurityEncryptor {
    /** @return (encKey, encData)，失败时均返回空字符串 */
    fun encrypt(plain: ByteArray): Pair<String, String> {
        return try {
            val pk = RsaUtils.readPublicKey(
                BiliContext.application!!.assets.open("rsa_public_key.pem")
            )
            val aesKey = AesUtils.generateHexKey()
            val encKey = RsaUtils.encrypt(aesKey, pk)
            val encData = AesUtils.encryptToHex(plain, aesKey)
            if (encKey.isNullOrBlank() || encData.isNullOrBlank()) {
                Pair("", "")
            } else {
                Pair(encKey, encData)
            }
        } catch (e: Exception) {
            // Any Exception is caught here, including a NullPointerException when no application
            // is set, so callers only see the empty pair.
            BLog.e("biliid.security", e)
            Pair("", "")
        }
    }
}
