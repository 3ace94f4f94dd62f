/*
 * Supplies byte ranges of the speech resource file to the synthesizer. It reads from the app asset
 * when that can be opened at construction, and otherwise from the same-named file under the given
 * directory. The source is chosen once, by mReadAssertFlag. Both readers keep their stream or file
 * open between calls until close.
 */
package com.iflytek.business.speech.tts.impl;

import android.content.Context;

import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class TtsResource {
	private static final String TAG = "SPEECH_TtsResManager";
	private static final String RESOURCE_FILE = "Resource.mp3";
	private Context mContext;
	private RandomAccessFile mAccessFile;
	private InputStream mAssertInputStream;
	private String mResFilePath;
	private boolean mReadAssertFlag = false;

	public TtsResource(Context context, String filePath) {
		mContext = context;
		mResFilePath = filePath;
		// A trailing separator lets the file path be built as the directory plus the file name.
		if (!mResFilePath.endsWith(File.separator)) {
			mResFilePath = mResFilePath + File.separator;
		}

		if (mAssertInputStream == null) {
			try {
				// 读取 assert 资源文件
				mAssertInputStream = mContext.getResources().getAssets().open(RESOURCE_FILE);
				mReadAssertFlag = true;
			} catch (IOException e) {
				e.printStackTrace();
				mReadAssertFlag = false;
			}
		}
	}

	/**
	 * 从 Asset 目录里读取发音资源文件数据
	 * 
	 * @param offset
	 *            读取资源的偏移位置
	 * @param count
	 *            读取资源的字节数
	 * @return 资源字节数组
	 */
	private byte[] readResFromAssert(int offset, int count) {
		// The buffer is always count bytes long; any bytes not read, including after an
		// IOException, stay zero.
		byte[] value = new byte[count];

			try {
				if (mAssertInputStream == null) {
					mAssertInputStream = mContext.getResources().getAssets()
							.open(RESOURCE_FILE);
				}
				
				// Calling reset before skip makes offset count from the position reset returns to,
				// not from the end of the previous read.
				mAssertInputStream.reset();
				mAssertInputStream.skip(offset);
				mAssertInputStream.read(value, 0, count);
			} catch (IOException e) {
				e.printStackTrace();
			}

		return value;
	}

	/**
	 * 从外存里读取发音资源文件数据
	 * 
	 * @param offset
	 *            读取资源的偏移位置
	 * @param count
	 *            读取资源的字节数
	 * @param destDir
	 *            外存中资源文件主目录
	 * @return 资源字节数组
	 */
	private byte[] readResFromData(int offset, int count, String destDir) {

		byte[] value = new byte[count];
		if (destDir == null) {
			Logging.d(TAG, "destDir is null");
			return value;
		}

		// 首次读文件时创建文件描述符，便于后续读取文件
		try {
			// The file is opened on the first read and reused by later reads until close.
			if (mAccessFile == null) {
				mAccessFile = new RandomAccessFile(destDir + RESOURCE_FILE,
						"r");
			}

			mAccessFile.seek(offset);
			mAccessFile.read(value, 0, count);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return value;
	}

	public void close() {
		try {
			if (mAssertInputStream != null) {
				mAssertInputStream.close();
			}
			if (mAccessFile != null) {
				mAccessFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Clearing both fields lets a later read reopen its source lazily.
		mAssertInputStream = null;
		mAccessFile = null;
	}

	public byte[] readResource(int offset, int count) {
		if (mReadAssertFlag == true) {
			return readResFromAssert(offset, count);
		} else {
			return readResFromData(offset, count, mResFilePath);
		}
	}
}
