package com.bilibili.lib.passport;

import com.alibaba.fastjson.annotation.JSONField;

/** The server's RSA public key (PEM) and the salt put before a password that it encrypts. */
public class AuthKey {
    @JSONField(name = "hash")
    public String hash;
    @JSONField(name = "key")
    public String key;

    /** The salted password, RSA-encrypted and Base64-encoded; the raw password when that fails. */
    public String encryptPassword(String rawPassword) {
        String publicKey = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        String encrypted = RsaEncryptor.encryptRsaBase64(hash + rawPassword, publicKey);
        return encrypted != null ? encrypted : rawPassword;
    }
}
