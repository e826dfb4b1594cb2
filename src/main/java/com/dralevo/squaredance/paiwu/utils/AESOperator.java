/*
 * Provides a lazily created, synchronized singleton whose decrypt method turns Base64 ciphertext
 * into UTF-8 text.
 */
package com.dralevo.squaredance.paiwu.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 解密（二维码地址里的舞队 id）：AES/CBC/PKCS5Padding，密文为 Base64，密钥与服务器生成二维码地址时所用的相同
 */
public class AESOperator {

    private static final String KEY = "paiwu2dcodekey16";
    private static final String IV = "paiwu2dcodeiv016";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static AESOperator instance;

    private AESOperator() {
    }

    public static synchronized AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    public String decrypt(String src) throws Exception {
        // Creating a new Cipher on every call means calls from different threads share no cipher
        // state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF8), "AES"), new IvParameterSpec(IV.getBytes(UTF8)));
        // Invalid Base64 throws IllegalArgumentException. A wrong key or damaged ciphertext
        // usually fails the padding check with BadPaddingException. Both exceptions reach the
        // caller.
        return new String(cipher.doFinal(Base64.decode(src, Base64.DEFAULT)), UTF8);
    }
}
