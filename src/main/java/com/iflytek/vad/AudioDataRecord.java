package com.iflytek.vad;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records PCM audio to /sdcard/vadaudio/<name>.wav. startRecord writes a 44-byte header with zero
 * sizes, appendDate adds samples, and endRecord patches the two size fields.
 */
public class AudioDataRecord
{
  private short mBitSamples = 0;
  private short mChannels = 0;
  private String mFilePath = null;
  private RandomAccessFile mFileWriter = null;
  private int mRecordFileSize = 0;
  private int mSampleRate = 0;

  public AudioDataRecord(String name, short channels, int sampleRate, short bitSamples)
  {
    if (name == null)
      throw new NullPointerException();
    this.mRecordFileSize = 0;
    this.mFilePath = ("/sdcard/vadaudio/" + name + ".wav");
    this.mChannels = channels;
    this.mSampleRate = sampleRate;
    this.mBitSamples = bitSamples;
    File file = new File(this.mFilePath);
    File parentDir = file.getParentFile();
    if (!parentDir.exists())
      parentDir.mkdirs();
    // Any earlier recording with the same name is removed, so each instance starts from an empty
    // file.
    if (file.exists())
      file.delete();
  }

  private boolean isExternalStorageAvailabl()
  {
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      return true;
    return false;
  }

  private void refreshHead()
  {
    if ((this.mFileWriter == null) || (!isExternalStorageAvailabl()))
      return;
    try
    {
      // With no data appended, both size fields in the header stay zero.
      if (this.mRecordFileSize == 0)
      {
        this.mFileWriter.close();
        return;
      }
      // patch the RIFF chunk size and the data chunk size of the WAV header
      this.mFileWriter.seek(4);
      RandomAccessFile riffSizeWriter = this.mFileWriter;
      int i = this.mRecordFileSize;
      int j = Integer.reverseBytes(36 + i);
      riffSizeWriter.writeInt(j);
      // Offset 40 is the data chunk's size field, the last 4 bytes of the 44-byte header.
      this.mFileWriter.seek(40);
      RandomAccessFile dataSizeWriter = this.mFileWriter;
      int k = Integer.reverseBytes(this.mRecordFileSize);
      dataSizeWriter.writeInt(k);
      this.mFileWriter.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  private void writeHead()
  {
    if (!isExternalStorageAvailabl())
      return;
    try
    {
      this.mFileWriter = new RandomAccessFile(this.mFilePath, "rw");
      // Truncates the file so a restarted recording does not keep old trailing samples.
      this.mFileWriter.setLength(0L);
      this.mFileWriter.writeBytes("RIFF");
      this.mFileWriter.writeInt(0);
      this.mFileWriter.writeBytes("WAVE");
      this.mFileWriter.writeBytes("fmt ");
      this.mFileWriter.writeInt(Integer.reverseBytes(16));
      this.mFileWriter.writeShort(Short.reverseBytes((short) 1));
      RandomAccessFile channelsWriter = this.mFileWriter;
      int i = this.mChannels;
      short s1 = Short.reverseBytes((short)i);
      channelsWriter.writeShort(s1);
      RandomAccessFile sampleRateWriter = this.mFileWriter;
      int j = Integer.reverseBytes(this.mSampleRate);
      sampleRateWriter.writeInt(j);
      RandomAccessFile byteRateWriter = this.mFileWriter;
      // Byte rate is computed with int arithmetic, multiplying before dividing, e.g. 16000 * 16 *
      // 1 / 8 = 32000.
      int k = Integer.reverseBytes(this.mSampleRate * this.mBitSamples * this.mChannels / 8);
      byteRateWriter.writeInt(k);
      RandomAccessFile blockAlignWriter = this.mFileWriter;
      // Block align is the bytes per frame, e.g. 1 channel * 16 bits / 8 = 2.
      int m = Short.reverseBytes((short)(this.mChannels * this.mBitSamples / 8));
      blockAlignWriter.writeShort(m);
      RandomAccessFile bitSamplesWriter = this.mFileWriter;
      int n = this.mBitSamples;
      short s2 = Short.reverseBytes((short)n);
      bitSamplesWriter.writeShort(s2);
      this.mFileWriter.writeBytes("data");
      this.mFileWriter.writeInt(0);
      return;
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void appendDate(byte[] data)
  {
    // This is a no-op before startRecord, after endRecord, or while external storage is not
    // mounted.
    if ((this.mFileWriter == null) || (!isExternalStorageAvailabl()))
      return;
    try
    {
      this.mFileWriter.write(data);
      // The size grows only after a write returns normally, and it feeds the header patch in
      // refreshHead.
      this.mRecordFileSize += data.length;
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void endRecord()
  {
    refreshHead();
    // Later appendDate calls do nothing until startRecord opens a new writer.
    this.mFileWriter = null;
  }

  public void startRecord()
  {
    // Each recording's header counts only its own samples.
    this.mRecordFileSize = 0;
    writeHead();
  }
}
