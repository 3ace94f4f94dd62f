/*
 * Keeps two debug WAV logs, the original input and the sent audio, in static state shared by all
 * callers. open creates both files with the same timestamp suffix and reserves a zeroed 44-byte
 * header in each. The write methods append bytes and count them per file, and close rewinds each
 * file, writes the real header from its count and closes it. The format is fixed at one channel
 * and 16 bits; only the sample rate comes from open.
 */
package com.iflytek.vad;

import com.iflytek.util.log.Logging;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Optional debug logs of the original input audio and the audio sent, as two timestamped WAV
 * files. Every public method returns at once unless setVadLogOpen(true) was called, but close
 * still closes files that are open.
 */
public class VadFileLog
{
  public static final short FORMAT_ALAW = 6;
  public static final short FORMAT_PCM = 1;
  public static final short FORMAT_ULAW = 7;
  private static final String TAG = "SPEECH_VadFileLog";
  private static short mBitsPerSample = 16;
  private static boolean mIsLogOpen = false;
  private static short mNumChannels = 1;
  private static RandomAccessFile mOriginalFile;
  /**
   * Bytes of sample data written to the original file since open; close writes it into the header
   * as the data size.
   */
  private static int mOriginalFileBytes;
  private static int mSampleRate = 16000;
  private static RandomAccessFile mSentFile;
  private static int mSentFileBytes;
  /**
   * Bytes reserved by open and then overwritten by writeHeader, which must emit exactly this many
   * so no samples are overwritten.
   */
  private static int nHeadLen = 44;

  public static void close()
  {
    // Files opened while logging was on are closed even if it was turned off since.
    if (!mIsLogOpen && mOriginalFile == null && mSentFile == null)
      return;
    if (mOriginalFile != null)
    {
      try
      {
        // Rewinds over the reserved zero bytes. writeHeader writes exactly 44 bytes, so the
        // samples after it stay intact.
        mOriginalFile.seek(0L);
        writeHeader(mOriginalFile, mOriginalFileBytes);
        mOriginalFile.close();
      }
      catch (IOException e)
      {
        Logging.e(TAG, e.toString());
      }
      finally
      {
        // Cleared even when the header write fails, so a second close does nothing for this file.
        mOriginalFile = null;
      }
    }
    // Handled on its own, so a failure on the original file does not stop the sent file from being
    // finished.
    if (mSentFile != null)
    {
      try
      {
        mSentFile.seek(0L);
        writeHeader(mSentFile, mSentFileBytes);
        mSentFile.close();
        return;
      }
      catch (IOException e)
      {
        Logging.e(TAG, e.toString());
        return;
      }
      finally
      {
        mSentFile = null;
      }
    }
  }

  private static String getDateTime()
  {
    // Second resolution: two opens in the same second reopen the same file names.
    return new SimpleDateFormat("_yyyyMMdd_HHmmss").format(new Date());
  }

  public static void open(int sampleRate)
  {
    if (!mIsLogOpen)
      return;
    // Counters restart so each session's headers count only that session's samples.
    mOriginalFileBytes = 0;
    mSentFileBytes = 0;
    mSampleRate = sampleRate;
    String dateTime = getDateTime();
    try
    {
      mOriginalFile = new RandomAccessFile("/sdcard/vad_original" + dateTime + ".wav", "rw");
      // reserve room for the header written on close
      byte[] originalHeader = new byte[nHeadLen];
      mOriginalFile.write(originalHeader, 0, nHeadLen);
    }
    catch (FileNotFoundException e)
    {
      Logging.e(TAG, e.toString());
    }
    catch (IOException e)
    {
      Logging.e(TAG, e.toString());
    }
    // Tried even if the original file failed, so either log can exist without the other.
    try
    {
      mSentFile = new RandomAccessFile("/sdcard/vad_sent" + dateTime + ".wav", "rw");
      byte[] sentHeader = new byte[nHeadLen];
      mSentFile.write(sentHeader, 0, nHeadLen);
      return;
    }
    catch (FileNotFoundException e)
    {
      Logging.e(TAG, e.toString());
    }
    catch (IOException e)
    {
      Logging.e(TAG, e.toString());
    }
  }

  public static void setVadLogOpen(boolean isLogOpen)
  {
    // Only gates later calls: turning it on opens no files and turning it off closes none.
    mIsLogOpen = isLogOpen;
  }

  private static void writeHeader(RandomAccessFile file, int dataBytes)
    throws IOException
  {
    int i = 0;
    while (i < "RIFF".length())
    {
      file.write("RIFF".charAt(i));
      i++;
    }
    int riffSize = dataBytes + 36;
    // RandomAccessFile.write(int) keeps only the low 8 bits, so shifts of 0, 8, 16 and 24 emit the
    // int little-endian; 32036 gives bytes 0x24 0x7D 0x00 0x00.
    file.write(riffSize >> 0);
    file.write(riffSize >> 8);
    file.write(riffSize >> 16);
    file.write(riffSize >> 24);
    int k = 0;
    while (k < "WAVE".length())
    {
      file.write("WAVE".charAt(k));
      k++;
    }
    int m = 0;
    while (m < "fmt ".length())
    {
      file.write("fmt ".charAt(m));
      m++;
    }
    // fmt chunk size 16, then format tag 1 for PCM, each written byte by byte in little-endian
    // order.
    file.write(16);
    file.write(0);
    file.write(0);
    file.write(0);
    file.write(1);
    file.write(0);
    file.write(mNumChannels >> 0);
    file.write(mNumChannels >> 8);
    file.write(mSampleRate >> 0);
    file.write(mSampleRate >> 8);
    file.write(mSampleRate >> 16);
    file.write(mSampleRate >> 24);
    // With the defaults, 1 * 16000 * 16 / 8 = 32000 bytes per second; the rate is whatever open
    // last set.
    int byteRate = mNumChannels * mSampleRate * mBitsPerSample / 8;
    file.write(byteRate >> 0);
    file.write(byteRate >> 8);
    file.write(byteRate >> 16);
    file.write(byteRate >> 24);
    // Bytes per frame: 1 * 16 / 8 = 2.
    short blockAlign = (short)(mNumChannels * mBitsPerSample / 8);
    file.write(blockAlign >> 0);
    file.write(blockAlign >> 8);
    file.write(mBitsPerSample >> 0);
    file.write(mBitsPerSample >> 8);
    int p = 0;
    while (p < "data".length())
    {
      file.write("data".charAt(p));
      p++;
    }
    // The data size is the count passed in, so a session with no writes gets a header that
    // declares an empty data chunk.
    file.write(dataBytes >> 0);
    file.write(dataBytes >> 8);
    file.write(dataBytes >> 16);
    file.write(dataBytes >> 24);
  }

  private static void writeId(RandomAccessFile file, String id)
    throws IOException
  {
    // Each char is written as its low byte, which keeps ASCII chunk ids such as "RIFF" at one byte
    // per letter.
    int i = 0;
    while (i < id.length())
    {
      file.write(id.charAt(i));
      i++;
    }
  }

  private static void writeInt(RandomAccessFile file, int value)
    throws IOException
  {
    // Same little-endian byte split as writeHeader uses for its 4-byte fields.
    file.write(value >> 0);
    file.write(value >> 8);
    file.write(value >> 16);
    file.write(value >> 24);
  }

  public static void writeOriginalData(byte[] data)
  {
    if (!mIsLogOpen)
      return;
    // A null array or a file that open did not create falls through to the error log rather than
    // throwing.
    if ((mOriginalFile != null) && (data != null))
    {
      int length = data.length;
      try
      {
        mOriginalFile.write(data, 0, length);
        // Counted only after the write returns, so the header matches the bytes that actually
        // reached the file.
        mOriginalFileBytes += length;
        return;
      }
      catch (IOException e)
      {
        Logging.e(TAG, e.toString());
        return;
      }
    }
    Logging.e(TAG, " writeOriginalData file is null");
  }

  private static void writeShort(RandomAccessFile file, short value)
    throws IOException
  {
    // Two low-order bytes, least significant first, matching the WAV 16-bit fields.
    file.write(value >> 0);
    file.write(value >> 8);
  }

  public static void writeVadSent(byte[] data)
  {
    if (!mIsLogOpen)
      return;
    // Same rules as writeOriginalData, applied to the sent file and its own counter.
    if ((mSentFile != null) && (data != null))
    {
      int length = data.length;
      try
      {
        mSentFile.write(data, 0, length);
        mSentFileBytes += length;
        return;
      }
      catch (IOException e)
      {
        Logging.e(TAG, e.toString());
        return;
      }
    }
    Logging.e(TAG, " writeSentData file is null");
  }
}
