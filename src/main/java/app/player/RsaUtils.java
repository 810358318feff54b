/*
 * Loads an RSA public key from PEM-style text and encrypts strings with RSA/ECB/PKCS1Padding,
 * returning uppercase hex. encrypt splits the string into chunks whose encoded bytes fit one RSA
 * block, encrypts each chunk separately and concatenates the hex of each ciphertext. Read and
 * parse failures are rethrown as plain Exception with a message but without the cause.
 */
package app.player;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public final class RsaUtils {

    /**
     * 从InputStream获取公钥
     */
    public static RSAPublicKey readPublicKey(InputStream pulicKeyStream) throws Exception {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(pulicKeyStream));
            String readLine = null;
            StringBuilder stringBuilder = new StringBuilder();
            while ((readLine = br.readLine()) != null) {
                // Blank lines and lines starting with '-', such as the BEGIN and END markers, are
                // skipped, leaving only the Base64 body lines.
                if (readLine.isEmpty() || readLine.charAt(0) == '-') {
                    continue;
                } else {
                    stringBuilder.append(readLine);
                    stringBuilder.append('\r');
                }
            }
            return parsePublicKey(stringBuilder.toString());
        } catch (IOException e) {
            throw new Exception("公钥数据流读取错误");
        } catch (NullPointerException e) {
            // A null stream surfaces here when the reader is first used, and is reported as a
            // generic Exception.
            throw new Exception("公钥输入流为空");
        }
    }

    /**
     * 解析公钥
     */
    public static RSAPublicKey parsePublicKey(String pulicKey) throws Exception {
        try {
            // The decoded bytes must be an X.509 SubjectPublicKeyInfo; anything else ends in
            // InvalidKeySpecException.
            byte[] buffer = Base64.decode(pulicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }

    /**
     * 根据密钥长度分段加密，返回16进制字符串
     */
    public static String encrypt(String sourse, RSAPublicKey publicKey) throws Exception {
        int keySize = publicKey.getModulus().bitLength();
        //bitLength以bit为单位，除以8得到字节数；PKCS1填充至少占11字节，所以每块最多为 字节数-11
        int blockSize = (keySize / 8) - 11;
        String result = "";
        // For example, a 1024-bit key allows 128 - 11 = 117 bytes per chunk. A 300-byte ASCII
        // string then splits into 117, 117 and 66 bytes, and each ciphertext is 128 bytes, so the
        // result is 3 × 256 = 768 hex characters.
        String[] block = splitByBytes(sourse, blockSize);
        for (String subStr : block) {
            // getBytes uses the platform default charset, the same one splitByBytes measured with,
            // so each chunk fits its block.
            result += toHexString(rsaEncryptBlock(subStr.getBytes(), publicKey));
        }
        return result;
    }

    /**
     * 加密数据
     */
    public static byte[] rsaEncryptBlock(byte[] data, RSAPublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // A fresh Cipher is created for every block.
        return cipher.doFinal(data);
    }

    /**
     * Each nibble maps to '0'-'9' or 'A'-'F', high nibble first, so 0x3C gives "3C". The masks
     * keep negative bytes in range.
     */
    private static String toHexString(byte[] data) {
        char[] chars = new char[2 * data.length];
        for (int i = 0; i < data.length; ++i) {
            chars[2 * i] = (char) (((data[i] & 0xF0) >> 4) & 0xf);
            chars[2 * i] = (char) (chars[2 * i] > 9 ? 'A' + (chars[2 * i] - 10) : '0' + chars[2 * i]);
            chars[2 * i + 1] = (char) (data[i] & 0xf);
            chars[2 * i + 1] = (char) (chars[2 * i + 1] > 9 ? 'A' + (chars[2 * i + 1] - 10) : '0' + chars[2 * i + 1]);
        }
        return new String(chars);
    }

    /**
     * 将str按编码后的字节数分段，每段字节数不超过blockSize，不拆分单个字符
     */
    private static String[] splitByBytes(String str, int blockSize) {
        List<String> list = new ArrayList<>();
        int start = 0;
        int bytes = 0;
        int i = 0;
        while (i < str.length()) {
            // Steps by code point so a surrogate pair is measured and kept together. With
            // blockSize 4 and UTF-8, "ab中" gives "ab" (2 bytes) and then "中", because adding its 3
            // bytes would make 5.
            int next = i + Character.charCount(str.codePointAt(i));
            int len = str.substring(i, next).getBytes().length;
            // A chunk is closed just before the character that would overflow it. The i > start
            // check puts a single character larger than blockSize into its own chunk instead of
            // emitting an empty one.
            if (bytes + len > blockSize && i > start) {
                list.add(str.substring(start, i));
                start = i;
                bytes = 0;
            }
            bytes += len;
            i = next;
        }
        // An empty input yields no chunks, so encrypt returns an empty string.
        if (start < str.length()) {
            list.add(str.substring(start));
        }
        return list.toArray(new String[0]);
    }
}
