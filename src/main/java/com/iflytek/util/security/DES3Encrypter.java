/*
 * Encrypts and decrypts byte arrays with triple DES, picking the key by index from a table of ten
 * 24-byte keys. One Cipher is created once in the static block and shared by both methods. Both
 * methods are static synchronized, so they lock on the class and one call's init and doFinal never
 * interleave with another call's. Failures are printed and give a null result.
 */
package com.iflytek.util.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DES3Encrypter {
    /**
     * 算法
     */
    static final String Algorithm = "DESede/ECB /PKCS5Padding"; // 定义 DES3 加密算法
    /**
     * 加密类实例
     */
    static Cipher cipher = null;

    static {
        try {
            // If lookup fails, the exception is only printed and cipher stays null.
            cipher = Cipher.getInstance(Algorithm);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 密钥表（占位，10 个 24 字节密钥）
     */
    private static byte[][] KEY = new byte[10][24];

    /**
     * index must be 0 to 9. Since the key is built inside the try, any exception here, including
     * an out-of-range index, yields null.
     */
    public static synchronized byte[] decrypt(byte[] buff, int index) {
        try {
            // 实例化密钥
            SecretKeySpec key = new SecretKeySpec(KEY[index], Algorithm);
            // 初始化解密实例
            cipher.init(Cipher.DECRYPT_MODE, key);
            // 解密
            return cipher.doFinal(buff);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密方法
     * 
     * @param buff
     *            要加密的内容
     * @param index
     *            密钥序号
     * @return 加密后的内容
     */
    public static synchronized byte[] encrypt(byte[] buff, int index) {
        // 实例化密钥
        SecretKeySpec key = new SecretKeySpec(KEY[index], Algorithm);
        // The key is built before this try, so an out-of-range index throws to the caller instead
        // of returning null.
        try {
            // 初始化加密实例
            cipher.init(Cipher.ENCRYPT_MODE, key);
        }
        catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        try {
            // 加密
            return cipher.doFinal(buff);
        }
        catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
