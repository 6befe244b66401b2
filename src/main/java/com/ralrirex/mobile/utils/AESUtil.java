package com.ralrirex.mobile.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据加解密：AES/CBC/PKCS5Padding，密文为Base64
 */
public class AESUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    // 服务器应答的密钥，与支付服务器约定
    private static final String ANSWER_KEY = "tfzPayAnswerK3y!";

    /**
     * 加密请求数据
     *
     * @param data 请求数据
     * @param key  请求地址末尾的16位随机串，同时作为向量
     */
    public static String encrypt(String data, String key) {
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, key, key, data.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    /**
     * 解密服务器应答 [data, iv]
     */
    public static String decrypt(String data, String iv) {
        return new String(crypt(Cipher.DECRYPT_MODE, ANSWER_KEY, iv, Base64.decode(data, Base64.NO_WRAP)), UTF_8);
    }

    private static byte[] crypt(int mode, String key, String iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(UTF_8), "AES"), new IvParameterSpec(iv.getBytes(UTF_8)));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException("AES failed", e);
        }
    }
}
