/*
 * Computes MD5 digests of a string or of a file's bytes and returns them as 32 lowercase hex
 * characters. Both methods use the same loop, which turns each digest byte into two characters
 * through hexDigits. Both return null on failure.
 */
package com.iflytek.util.security;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5Helper {
	private static final int BUFF_SIZE = 4096;

	/**
	 * 16进制字符列表
	 */
	private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 用MD5加密
	 * 
	 * @param inStr
	 *            输入字符串
	 * @return 加密后的字符串，16进制表示
	 */
	public final static String md5Encode(String inStr) {
		try {
			// 使用MD5创建MessageDigest对象
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the same text can hash differently
			// where that default differs.
			byte[] byteInput = inStr.getBytes();
			md5.update(byteInput);
			byte[] md = md5.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// 每个字节转为两个16进制字符
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			// Any exception, including a null inStr, yields null.
			return null;
		}
	}

	/**
	 * 用MD5加密文件内容
	 * 
	 * @return 加密后的字符串，16进制表示
	 */
	public final static String md5EncodeFile(File file) {
		try {
			byte[] byteInput = new byte[BUFF_SIZE];
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// A missing file throws an IOException, which is caught below and returns null.
			RandomAccessFile randomFile = new RandomAccessFile(file, "r");
			// An empty file returns null rather than the digest of no bytes.
			if (randomFile.length() <= 0) {
				randomFile.close();
				return null;
			}
			randomFile.seek(0);
			int readInt = 0;
			try {
				// read returns -1 at end of file. Only readInt bytes of the buffer are fresh on
				// each pass.
				while ((readInt = randomFile.read(byteInput)) > 0) {
					md5.update(byteInput, 0, readInt);
				}
			} finally {
				// The file is closed even if a read throws.
				randomFile.close();
			}
			byte[] md = md5.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// 每个字节转为两个16进制字符
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
