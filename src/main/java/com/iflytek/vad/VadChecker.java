/*
 * Static Java front for a native voice activity detector loaded from the vad-jni library.
 * initialize stores a native handle in the shared hVadHandle and sets defaults, checkVAD passes
 * audio so native code can fill the VadData, and reset and uninitialize act on that same handle. A
 * zero handle means not initialized. reset and the begin/end setters check for it, while checkVAD,
 * setParam and uninitialize pass it on unchecked.
 */
package com.iflytek.vad;

public class VadChecker
{
  private static final String TAG = "ViaFly_VadChecker";
  static int hVadHandle = 0;

  static
  {
    System.loadLibrary("vad-jni");
  }

  public static int checkVAD(byte[] data, int length, VadData vadData)
  {
    return native_appendData(hVadHandle, data, length, vadData);
  }

  public static boolean initialize()
  {
    hVadHandle = native_initialize();
    if (hVadHandle != 0)
    {
      // Defaults are set only when a handle was obtained: parameter 0 gets 3000 and parameter 2
      // gets 1500, the same ids that setBeginPointParam and setEndPointParam change.
      native_setParam(hVadHandle, 0, 3000);
      native_setParam(hVadHandle, 2, 1500);
    }
    if (hVadHandle != 0)
      return true;
    return false;
  }

  public static boolean isInitialized()
  {
    return hVadHandle != 0;
  }

  public static native int native_appendData(int handle, byte[] data, int length, VadData vadData);

  public static native int native_initialize();

  public static native void native_reset(int handle);

  public static native int native_setParam(int handle, int param, int value);

  public static native void native_uninitialize(int handle);

  public static void reset()
  {
    if (hVadHandle == 0)
      return;
    native_reset(hVadHandle);
  }

  public static int setBeginPointParam(int value)
  {
    if (hVadHandle != 0)
      return native_setParam(hVadHandle, 0, value);
    // Without a handle it returns -1 and makes no native call.
    return -1;
  }

  public static int setEndPointParam(int value)
  {
    if (hVadHandle != 0)
      return native_setParam(hVadHandle, 2, value);
    return -1;
  }

  public static int setParam(int param, int value)
  {
    return native_setParam(hVadHandle, param, value);
  }

  public static void uninitialize()
  {
    native_uninitialize(hVadHandle);
    // Cleared after the native call, so isInitialized reports false and the guarded methods stop
    // calling native code.
    hVadHandle = 0;
  }
}
