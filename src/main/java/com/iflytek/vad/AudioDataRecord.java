/*
 * Writes a WAV file in place. The constructor fixes the path and the format and deletes any older
 * file at that path. startRecord opens a RandomAccessFile and writes the header, appendData
 * streams raw bytes after it and counts them, and endRecord seeks back to patch the sizes and
 * closes the file. The open writer and the byte count are shared state, so calls go startRecord,
 * then any number of appendData, then endRecord. Each file step is skipped while external storage
 * is not mounted.
 */
package com.iflytek.vad;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records PCM audio to /sdcard/vadaudio/<name>.wav. startRecord writes a 44-byte header with zero
 * sizes, appendData adds samples, and endRecord patches the two size fields.
 */
public class AudioDataRecord
{
  private short mBitSamples = 0;
  private short mChannels = 0;
  private String mFilePath = null;
  private RandomAccessFile mFileWriter = null;
  /**
   * Bytes of sample data appended since startRecord. Both header size fields are computed from it,
   * so it counts only bytes written after the 44-byte header.
   */
  private int mRecordFileSize = 0;
  private int mSampleRate = 0;

  public AudioDataRecord(String name, short channels, int sampleRate, short bitSamples)
  {
    if (name == null)
      throw new NullPointerException();
    this.mRecordFileSize = 0;
    // The directory is fixed and the name only picks the file, so name "a" gives
    // /sdcard/vadaudio/a.wav.
    this.mFilePath = ("/sdcard/vadaudio/" + name + ".wav");
    this.mChannels = channels;
    this.mSampleRate = sampleRate;
    this.mBitSamples = bitSamples;
    File file = new File(this.mFilePath);
    File parentDir = file.getParentFile();
    if (!parentDir.exists())
      parentDir.mkdirs();
    if (file.exists())
      file.delete();
  }

  private boolean isExternalStorageAvailable()
  {
    // Only the MEDIA_MOUNTED state passes, so a read-only mount or an absent card makes every
    // write step return without doing anything.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
      return true;
    return false;
  }

  private void refreshHead()
  {
    if ((this.mFileWriter == null) || (!isExternalStorageAvailable()))
      return;
    try
    {
      // With no samples the placeholder zero sizes already describe an empty data chunk, so the
      // file is closed as it is.
      if (this.mRecordFileSize == 0)
      {
        this.mFileWriter.close();
        return;
      }
      // patch the RIFF chunk size and the data chunk size of the WAV header
      this.mFileWriter.seek(4);
      // The RIFF size counts everything after this field, which is 36 header bytes plus the data;
      // 32000 data bytes give 32036. The value is byte-reversed because RandomAccessFile writes
      // big-endian and WAV is little-endian.
      this.mFileWriter.writeInt(Integer.reverseBytes(36 + this.mRecordFileSize));
      // Offset 40 holds the data chunk size, just before the first sample at offset 44.
      this.mFileWriter.seek(40);
      this.mFileWriter.writeInt(Integer.reverseBytes(this.mRecordFileSize));
      this.mFileWriter.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  private void writeHead()
  {
    if (!isExternalStorageAvailable())
      return;
    try
    {
      this.mFileWriter = new RandomAccessFile(this.mFilePath, "rw");
      // Truncates leftover content, so a restarted recording keeps no old samples past the new
      // header.
      this.mFileWriter.setLength(0L);
      this.mFileWriter.writeBytes("RIFF");
      this.mFileWriter.writeInt(0);
      this.mFileWriter.writeBytes("WAVE");
      this.mFileWriter.writeBytes("fmt ");
      this.mFileWriter.writeInt(Integer.reverseBytes(16));
      // Format tag 1 marks PCM.
      this.mFileWriter.writeShort(Short.reverseBytes((short) 1));
      this.mFileWriter.writeShort(Short.reverseBytes(this.mChannels));
      this.mFileWriter.writeInt(Integer.reverseBytes(this.mSampleRate));
      // Byte rate: 16000 Hz at 16 bits with 1 channel gives 16000*16*1/8 = 32000 bytes per second.
      this.mFileWriter.writeInt(Integer.reverseBytes(this.mSampleRate * this.mBitSamples * this.mChannels / 8));
      // Block align is the bytes per frame: 1 channel of 16 bits gives 2.
      this.mFileWriter.writeShort(Short.reverseBytes((short)(this.mChannels * this.mBitSamples / 8)));
      this.mFileWriter.writeShort(Short.reverseBytes(this.mBitSamples));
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

  public void appendData(byte[] data)
  {
    if ((this.mFileWriter == null) || (!isExternalStorageAvailable()))
      return;
    try
    {
      this.mFileWriter.write(data);
      // Added only after write returns, so a write that throws does not raise the sizes patched
      // into the header.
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
    // Later appendData calls do nothing until startRecord opens a new writer.
    this.mFileWriter = null;
  }

  public void startRecord()
  {
    // Each recording's header counts only its own samples.
    this.mRecordFileSize = 0;
    writeHead();
  }
}
