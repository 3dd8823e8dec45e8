package cn.telvenia.zdstob.util;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密，用于登录、改密时加密密码
 */
public class RsaUtil {

    /**
     * Reads a PEM "-----BEGIN PUBLIC KEY-----" key (X.509 SubjectPublicKeyInfo). The header and
     * footer lines are skipped and the Base64 body is decoded. The stream is closed afterwards.
     */
    public static PublicKey loadPublicKey(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("-----")) {
                    continue;
                }
                sb.append(line.trim());
            }
        } finally {
            reader.close();
        }
        byte[] keyBytes = Base64.decode(sb.toString(), Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    /**
     * PKCS#1 v1.5 padding, so with a 1024-bit key the data may be at most 117 bytes. The result is
     * standard Base64 on one line.
     */
    public static String encrypt(byte[] data, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
