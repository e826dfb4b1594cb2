package com.dralevo.squaredance.paiwu.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 解密（AES/CBC/PKCS5Padding，Base64 文本）：舞队二维码里的群组 id 用服务器同一把密钥加密
 */
public class AESOperator {

    private static final String KEY = "paiwu.dance.qr16";
    private static final String IV = "0392039203920300";

    private static AESOperator instance;

    private AESOperator() {
    }

    public static AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    public String decrypt(String sSrc) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("ASCII"), "AES"), new IvParameterSpec(IV.getBytes("ASCII")));
        byte[] original = cipher.doFinal(Base64.decode(sSrc, Base64.DEFAULT));
        return new String(original, "UTF-8");
    }
}
