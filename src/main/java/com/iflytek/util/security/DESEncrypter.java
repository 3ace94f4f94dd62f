/*
 * Single DES encryption and decryption of byte arrays in ECB mode with PKCS7 padding, using a key
 * the caller passes in. Each call creates its own Cipher, so no instance is shared and no locking
 * is needed. A null or empty key is logged at debug level and returns null. Each listed checked
 * crypto exception is logged through Logging and also returns null.
 */
package com.iflytek.util.security;

import com.iflytek.util.log.Logging;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密
 */
public class DESEncrypter {
	
	private static final String TAG = "DESEncrypter";
	
	static final String Algorithm = "DES/ECB/PKCS7Padding"; // 定义 DES 加密算法

	/**
	 * 解密方法
	 * 
	 * @param buff
	 *            经加密的内容
	 * @param key
	 *            密钥
	 * @return 解密后的内容
	 */
	public static byte[] desDecrypt(byte[] buff, byte[] key) {
		try {
			// Here the key check sits inside the try, while desEncrypt checks before it. Both
			// return null before any Cipher is made.
			if (key == null || key.length == 0) {
				Logging.d(TAG, "Decrypt key is empty");
				return null;
			}
			// 实例化密钥
			SecretKeySpec secretKey = new SecretKeySpec(key, Algorithm);

			// 初始化解密实例
			Cipher cipher = Cipher.getInstance(Algorithm);
			// A key too short for DES makes init throw InvalidKeyException, which is handled
			// below.
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			// 解密
			return cipher.doFinal(buff);
		} catch (NoSuchAlgorithmException e) {
			// Logging.e writes only while logging is enabled, so with it off these failures leave
			// no trace.
			Logging.e(TAG, "", e);
		} catch (NoSuchPaddingException e) {
			Logging.e(TAG, "", e);
		} catch (InvalidKeyException e) {
			Logging.e(TAG, "", e);
		} catch (IllegalBlockSizeException e) {
			Logging.e(TAG, "", e);
		} catch (BadPaddingException e) {
			Logging.e(TAG, "", e);
		}
		// Reached only after a caught exception; success returns from inside the try.
		return null;
	}

	/**
	 * 加密方法
	 * 
	 * @param buff
	 *            要加密的内容
	 * @param key
	 *            密钥
	 * @return 加密后的内容
	 */
	public static byte[] desEncrypt(byte[] buff, byte[] key) {
		if (key == null || key.length == 0) {
			Logging.d(TAG, "Encrypt key is empty");
			return null;
		}
		// 实例化密钥
		SecretKeySpec secretKey = new SecretKeySpec(key, Algorithm);
		try {
			// 初始化加密实例
			Cipher cipher = Cipher.getInstance(Algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// 加密
			return cipher.doFinal(buff);
		} catch (NoSuchAlgorithmException e) {
			Logging.e(TAG, "", e);
		} catch (NoSuchPaddingException e) {
			Logging.e(TAG, "", e);
		} catch (InvalidKeyException e) {
			Logging.e(TAG, "", e);
		} catch (IllegalBlockSizeException e) {
			Logging.e(TAG, "", e);
		} catch (BadPaddingException e) {
			Logging.e(TAG, "", e);
		}
		return null;
	}
}
